/*
 * Tags an ExportResultModel with a notice id and an integer data type.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class ExportResultNoticeModel(
    val mNoticeId: String,
    val mDataType: Int,
    val mResultModel: ExportResultModel
): Serializable
