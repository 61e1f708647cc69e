package com.obnevio.websocket.bean

/** Close codes and reasons the app uses for its web socket. */
object WebSocketStatus {
    object CODE {
        const val NORMAL_CLOSE = 1000
    }

    object TIP {
        const val NORMAL_CLOSE = "normal close"
    }
}
