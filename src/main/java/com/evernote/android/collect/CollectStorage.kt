/*
 * Reads and clears Collect's blocked flag in the private "collect_settings" preferences; create
 * opens them through the application context.
 */
package com.evernote.android.collect

import android.content.Context
import android.content.SharedPreferences

/**
 * Collect's stored settings: whether Collect is blocked and since when (milliseconds).
 */
class CollectStorage(private val prefs: SharedPreferences) {

    fun isBlocked(): Boolean = prefs.getBoolean(KEY_BLOCKED, false)

    /**
     * Gives 0 when no time is stored, as after unblock.
     */
    fun blockedSince(): Long = prefs.getLong(KEY_BLOCKED_SINCE, 0L)

    fun unblock() {
        // Removes the time rather than zeroing it, so blockedSince falls back to 0; apply writes
        // the change in the background.
        prefs.edit().putBoolean(KEY_BLOCKED, false).remove(KEY_BLOCKED_SINCE).apply()
    }

    companion object {
        private const val PREFS_NAME = "collect_settings"
        private const val KEY_BLOCKED = "blocked"
        private const val KEY_BLOCKED_SINCE = "blocked_since"

        @JvmStatic
        fun create(context: Context): CollectStorage =
            CollectStorage(context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE))
    }
}
