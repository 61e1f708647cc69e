package com.obnevio.websocket.bean

/** RxBus event: the co-space [spaceId] was left, deleted or unshared ([type]); it is already removed locally. */
class WebSocketVelviTraBean {
    var type: Int = 0
    var spaceId: String = ""

    companion object {
        val REMOVE_MEMBER = 1
        val DELETE_SPACE = 2
        val STOP_SHARE_SPACE = 3
    }
}
