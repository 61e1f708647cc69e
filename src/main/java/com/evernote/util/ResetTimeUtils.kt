package com.evernote.util

import android.content.Context
import android.text.format.DateUtils
import com.evernote.client.AbstractAccount
import com.evernote.client.AppAccountInfo

/** Figures about the account's monthly upload quota and the time it next resets. */
object ResetTimeUtils {

    private const val DAY_MS = 24L * 60 * 60 * 1000

    /** Percent of this cycle's upload limit the account has used (read as a share of the limit, not a count of items). */
    @JvmStatic
    fun getUsedCount(account: AbstractAccount): Int {
        val info = account.info()
        val limit = info.uploadLimit
        return if (limit > 0) (info.uploaded * 100 / limit).toInt() else 0
    }

    /** Upload quota left in this cycle, in whole megabytes (the unit the quota is shown in elsewhere). */
    @JvmStatic
    fun getRemainingQuota(account: AbstractAccount): Int {
        val info = account.info()
        return ((info.uploadLimit - info.uploaded).coerceAtLeast(0) / (1024 * 1024)).toInt()
    }

    /** Whole days until the quota resets; 0 on the reset day (or once the time has passed). */
    @JvmStatic
    fun getDaysUntilReset(account: AbstractAccount): Int {
        val left = account.info().quotaResetTime - System.currentTimeMillis()
        return (left / DAY_MS).coerceAtLeast(0).toInt()
    }

    /** The date and time the quota resets, in the user's locale. */
    @JvmStatic
    fun getResetTimeText(context: Context, info: AppAccountInfo): String {
        return DateUtils.formatDateTime(
            context, info.quotaResetTime,
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
        )
    }
}
