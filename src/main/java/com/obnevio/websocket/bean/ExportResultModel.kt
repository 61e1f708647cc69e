/*
 * Immutable, Serializable export result holding quota cost, reset days, membership flags and a
 * count of unexported notes.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class ExportResultModel(
    val yxServiceLevel: Int,
    val isYXSuperVip: Boolean,
    val quotaResetDays: Int,
    val costQuota: Int,
    val notExportToYXNoteNum: Int
): Serializable
