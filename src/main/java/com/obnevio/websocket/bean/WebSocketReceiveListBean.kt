package com.obnevio.websocket.bean

import androidx.annotation.Keep

/** The server's page of stored messages: a status [code] and, in [data], the [Data.records]. */
@Keep
class WebSocketReceiveListBean {
    var code: Int = 0
    var message: String? = null
    var data: Data = Data()

    fun isSuccess(): Boolean = code == 200

    @Keep
    class Data {
        var total: Int = 0
        var records: List<WebSocketReceiveBean>? = null
    }
}
