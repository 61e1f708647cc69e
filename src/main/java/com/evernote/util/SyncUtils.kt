package com.evernote.util

import android.content.Context
import com.evernote.PreferenceHelper
import com.evernote.client.AbstractAccount
import com.evernote.client.SyncService

/**
 * Starts syncs when a screen of an account comes up, and counts the sessions that other apps
 * open with this one (by their package name).
 */
class SyncUtils private constructor() {

    private var context: Context? = null

    /** Called once at app start; from then on [Holder.instance] gives this instance. */
    fun init(context: Context) {
        this.context = context.applicationContext
        Holder.instance = this
    }

    /** Queues a foreground sync of the account at once. */
    fun requestSync(account: AbstractAccount?) {
        SyncService.requestSync(context, SyncService.SyncOptions(account, false, SyncService.SyncMode.FOREGROUND, false), "requestSync")
    }

    fun onAccountResumed(account: AbstractAccount?) {
        syncIfDue(account)
    }

    fun onAccountChanged(account: AbstractAccount?) {
        syncIfDue(account)
    }

    fun syncOnResume(account: AbstractAccount?) {
        syncIfDue(account)
    }

    /** Syncs the account in the foreground when its sync timer says its next run ("Personal", as the sync schedules it) is due. */
    private fun syncIfDue(account: AbstractAccount?) {
        if (account == null || !account.isValid()) {
            return
        }
        val scheduler = ServiceLocator.foregroundSync()
        if (scheduler.isTimeToSync(account, "Personal")) {
            scheduler.scheduleForegroundSync(account)
        }
    }

    /** Adds one to the count of sessions the app of [packageName] opened. */
    fun updateSessionCount(packageName: String) {
        val prefs = PreferenceHelper.getPackagePreferences(context ?: return)
        val key = SESSION_COUNT_PREFIX + packageName
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply()
    }

    /** The initialized instance, or null before the app start called init. */
    object Holder {
        @JvmField
        var instance: SyncUtils? = null
    }

    companion object {
        private const val SESSION_COUNT_PREFIX = "session_count_"

        private val INSTANCE = SyncUtils()

        @JvmStatic
        fun getInstance(): SyncUtils = INSTANCE
    }
}
