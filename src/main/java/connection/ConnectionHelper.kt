package connection

import com.obnevio.websocket.service.WebSocketService

/** Whether the message socket of [service] is open: told when it opens, closes or fails. */
class ConnectionHelper(private val service: WebSocketService) {

    @Volatile
    var isConnected = false
        private set

    fun onConnected() {
        isConnected = true
    }

    fun onDisconnected() {
        isConnected = false
    }
}
