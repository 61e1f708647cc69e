package com.obnevio.websocket.bean

/** RxBus event: the co-space [spaceId] was left, deleted or unshared ([type]); it is already removed locally. */
class WebSocketVelviTraBean {
    var type: Int = 0
    var spaceId: String = ""

    /** The customData kinds of space notices: their own, apart from the collector's (1-3) and the exports' (4-7). */
    companion object {
        val REMOVE_MEMBER = 8
        val DELETE_SPACE = 9
        val STOP_SHARE_SPACE = 10
    }
}
