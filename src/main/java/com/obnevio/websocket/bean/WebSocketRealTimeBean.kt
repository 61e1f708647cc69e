package com.obnevio.websocket.bean

import androidx.annotation.Keep

import java.io.Serializable

import velvitra.VelviTraSyncManager

/**
 * Open so it can be subclassed; the name byteArray holds a VelviTraSyncManager.
 */
@Keep
open class WebSocketRealTimeBean (
    val byteArray: VelviTraSyncManager
) : Serializable
