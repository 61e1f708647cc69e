package com.obnevio.websocket.bean

/** RxBus event: the unread message badge changed; [badgeCount] is the number to show. */
class WebSocketBadgeBean {
    var badgeCount: Int = 0
}
