/*
 * Reacts to a websocket message by starting a sync for types "1", "2" and "5", passing a reason
 * string prefixed with the object's class name; null beans and other types do nothing.
 */
package app.sync

import com.obnevio.websocket.bean.WebSocketReceiveBean
import sync2.SyncBase

object SyncStarter : SyncBase() {

    private val TAG = javaClass.simpleName

    fun onReceive(bean: WebSocketReceiveBean?) {
        if (bean == null) {
            return
        }
        when (bean.type) {
            "1" -> {
                startSync("$TAG startSyncForProfile")
            }
            "2" -> {
                startSync("$TAG startSyncForVelviTra")
            }
            "5" -> {
                startSync("$TAG startSyncForTranscription")
            }
        }
    }
}
