package oemstate

import android.content.SharedPreferences
import com.evernote.PreferenceHelper

/**
 * When the OEM engine may ask its server again: after the refresh rate (minutes, set by the last response)
 * has passed since the last refresh finished. Kept in the "OEMEngineClock" preference file.
 */
class OEMEngineClock private constructor() {

    private val prefs: SharedPreferences get() = PreferenceHelper.getFilePreferences(FILE)

    fun canRefresh(): Boolean {
        val last = prefs.getLong(KEY_LAST_REFRESH, 0L)
        val rateMinutes = prefs.getInt(KEY_RATE_MINUTES, DEFAULT_RATE_MINUTES)
        return System.currentTimeMillis() - last >= rateMinutes * 60_000L
    }

    fun onRefreshFinished() {
        prefs.edit().putLong(KEY_LAST_REFRESH, System.currentTimeMillis()).apply()
    }

    fun setRefreshRateMinutes(minutes: Int) {
        prefs.edit().putInt(KEY_RATE_MINUTES, minutes).apply()
    }

    /** Forgets the last refresh, so the next one may run at once; [reason] says who asked. */
    fun resetWithReason(reason: String) {
        prefs.edit().remove(KEY_LAST_REFRESH).apply()
    }

    companion object {
        private const val FILE = "OEMEngineClock"
        private const val KEY_LAST_REFRESH = "LastRefreshTime"
        private const val KEY_RATE_MINUTES = "RefreshRateMinutes"
        const val DEFAULT_RATE_MINUTES = 24 * 60
        private val INSTANCE = OEMEngineClock()

        @JvmStatic
        fun getInstance(): OEMEngineClock = INSTANCE
    }
}
