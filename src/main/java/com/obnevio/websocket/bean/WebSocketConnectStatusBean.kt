/*
 * Reports a connection outcome as a code, data, message and a mutable status flag.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class WebSocketConnectStatusBean (
    val code: Int,
    val data: String,
    val message: String,
    var status: Boolean
): Serializable {

    /**
     * Status defaults to false whenever code, data and message are given.
     */
    constructor(
        code: Int,
        data: String,
        message: String
    ) : this(code, data, message, status = false)

    /**
     * The status-only form fills code with -1 and data and message with empty strings.
     */
    constructor(
        status: Boolean
    ) : this(-1, "", "", status)
}
