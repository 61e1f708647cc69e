package com.obnevio.websocket.bean

/** RxBus event asking the web socket service to close its connection. */
class WebSocketCloseBean
