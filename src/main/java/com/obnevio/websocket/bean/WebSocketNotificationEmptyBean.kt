package com.obnevio.websocket.bean

/** RxBus event: a new message was stored, so message lists should reload. */
class WebSocketNotificationEmptyBean
