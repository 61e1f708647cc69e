/*
 * Models a received websocket message as an id, a type string and a nested Data payload. The show
 * checks in Data read msgType and agree together: msgType "1" with agree "0", "1" or "2" selects
 * operation, agreed or refused, and msgType "2" selects view detail.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
open class WebSocketReceiveBean : Serializable {
    var id: String = ""
    var type = ""
    /**
     * Starts as an empty Data, so its fields can be read without a null check.
     */
    var data = Data()

    class Data : Serializable {
        var clientActionType = 0
        var isRead = false
        var read = 0
        // The only nullable field, and it stays null unless assigned.
        var subType: Int? = null
        var msgType = ""
        var receiverId = ""
        var title = ""
        var content = ""
        var time = ""
        var agree = ""
        var guid = ""
        var url = ""
        var senderId = ""
        var shard = ""
        var customData = ""

        // Any msgType other than "1" makes all three agree checks false, and an agree value
        // outside "0" to "2" matches none of them.
        fun showOperation(): Boolean {
            return msgType == "1" && agree == "0"
        }

        fun showAgreed(): Boolean {
            return msgType == "1" && agree == "1"
        }

        fun showRefused(): Boolean {
            return msgType == "1" && agree == "2"
        }

        fun showViewDetail(): Boolean {
            return msgType == "2"
        }
    }

    companion object {
        const val NOTICE_TYPE_NONE = 0
        const val NOTICE_TYPE_AGREE = 1
        const val NOTICE_TYPE_FOLLOW = 2
        const val NOTICE_TYPE_SAVE = 3
        const val NOTICE_TYPE_QUOTA_EXCEED_ELDAREN = 4
        const val NOTICE_TYPE_SIZE_EXCEED_ELDAREN = 5
        const val NOTICE_TYPE_QUOTA_EXCEED_YXNOTE = 6
        const val NOTICE_TYPE_SIZE_EXCEED_YXNOTE = 7
    }

}
