package com.evernote.messages

import com.evernote.client.AppAccountInfo

/** The account's upload quota in the current cycle, as the quota cards read it. */
class QuotaInfo(info: AppAccountInfo) {
    val uploadLimit: Long = info.uploadLimit
    val uploadedBytes: Long = info.uploaded
    /** When the cycle ends and the quota resets; 0 or less when unknown. */
    val cycleEndTime: Long = info.quotaResetTime

    /** Share of the cycle's upload limit used, in whole percent. */
    fun getPercentUsed(): Int = if (uploadLimit > 0) (uploadedBytes * 100 / uploadLimit).toInt() else 0

    /** The quota's value: [getPercentUsed]. */
    val value: Int
        get() = getPercentUsed()

    fun isOverQuota(info: AppAccountInfo): Boolean = info.uploadLimit > 0 && info.uploaded >= info.uploadLimit

    /** Near is read as the 75 percent the near-quota cards are turned on at. */
    fun isNearQuota(info: AppAccountInfo): Boolean =
        info.uploadLimit > 0 && info.uploaded * 100 / info.uploadLimit >= 75
}
