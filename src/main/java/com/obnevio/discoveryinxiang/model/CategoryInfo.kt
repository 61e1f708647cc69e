/*
 * Gson-mapped category that decides whether its reminder shows by comparing the server start time
 * with a per-user value saved in preferences.
 */
package com.obnevio.discoveryinxiang.model

import android.text.TextUtils
import androidx.annotation.Keep
import com.evernote.PreferenceHelper
import com.evernote.util.ServiceLocator
import com.google.gson.annotations.SerializedName

@Keep
data class CategoryInfo(@SerializedName("id") val id: Int,
                        @SerializedName("name") val name: String,
                        @SerializedName("reminderStatus") val reminderStatus: Int,
                        @SerializedName("reminderStartTime")val reminderStartTime: String) {
    var hasTrace = false

    // Shown while no start time was saved and it is at most 30 days old, or when the saved start time differs.
    fun getShowReminder(): Boolean {
        // Long division truncates, so a reminder 30.9 days old counts as 30 days and still shows.
        val oneDay = 86400000
        if (reminderStatus != 1) return false
        // The preference key is userId, an underscore, then the category id, for example "7_3".
        val savedReminder = PreferenceHelper.getString(ServiceLocator.accountManager().getAccount().userId
                .toString() + "_" + id, "")
        // Throws NumberFormatException if reminderStartTime is not numeric.
        val diff = System.currentTimeMillis() - reminderStartTime.toLong()
        return reminderStatus == 1 && (TextUtils.isEmpty(savedReminder)
                && diff / oneDay <= 30 || !TextUtils.isEmpty(savedReminder) && !TextUtils.equals(savedReminder, reminderStartTime))
    }
}
