/*
 * Pairs a numeric type and sender details with an optional, mutable collection name and export
 * result.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep

@Keep
data class CustomData(
    val type: Int,
    val fromUserAvatar: String,
    val fromUsername: String,

    var collectionName:String? = null,
    var exportMsg: ExportResultModel? = null
)
