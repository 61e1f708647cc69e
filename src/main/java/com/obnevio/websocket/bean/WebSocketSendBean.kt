package com.obnevio.websocket.bean

import androidx.annotation.Keep

/**
 * A message sent to the web socket server: a reply to a received message (same [id] and [type])
 * carrying its data, with [WebSocketReceiveBean.Data.clientActionType] saying what the client did.
 */
@Keep
class WebSocketSendBean {
    var id: String = ""
    var type: String = ""
    var data: WebSocketReceiveBean.Data = WebSocketReceiveBean.Data()

    companion object {
        /** A copy of the received data, so the reply can be changed without changing the stored message. */
        @JvmStatic
        fun receiveDataToSendData(data: WebSocketReceiveBean.Data): WebSocketReceiveBean.Data {
            val copy = WebSocketReceiveBean.Data()
            copy.clientActionType = data.clientActionType
            copy.isRead = data.isRead
            copy.read = data.read
            copy.subType = data.subType
            copy.msgType = data.msgType
            copy.receiverId = data.receiverId
            copy.title = data.title
            copy.content = data.content
            copy.time = data.time
            copy.agree = data.agree
            copy.guid = data.guid
            copy.url = data.url
            copy.senderId = data.senderId
            copy.shard = data.shard
            copy.customData = data.customData
            return copy
        }
    }
}
