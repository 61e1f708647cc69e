package com.obnevio.websocket.bean

import androidx.annotation.Keep

import java.io.Serializable

import okio.ByteString

/**
 * Open so it can be subclassed; the name byteArray holds a ByteString.
 */
@Keep
open class WebSocketRealTimeBean (
    val byteArray: ByteString
) : Serializable
