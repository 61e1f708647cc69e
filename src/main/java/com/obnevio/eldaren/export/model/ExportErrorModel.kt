/*
 * Serializable value holding service level, super-VIP flag, quota reset days and quota cost.
 */
package com.obnevio.eldaren.export.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ExportErrorModel constructor(
        val yxServiceLevel: Int,
        val isYXSuperVip: Boolean,
        val quotaResetDays: Int,
        val costQuota: Int) : Serializable
