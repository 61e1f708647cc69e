package com.evernote.note.composer

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.net.Uri
import com.evernote.Evernote
import com.evernote.client.AbstractAccount
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import logging.TaggedLogger

/**
 * Google Drive links in notes. Drive and Docs addresses are not clipped as web pages. An account is linked to Drive
 * through a Google account of the device: [getAuthToken] asks that account for a Drive token and keeps its name.
 */
object DriveLinker {

    private val LOGGER = TaggedLogger.forClass(DriveLinker::class.java)

    private val DRIVE_HOSTS = setOf("drive.google.com", "docs.google.com")

    private const val GOOGLE_ACCOUNT_TYPE = "com.google"
    private const val DRIVE_SCOPE = "oauth2:https://www.googleapis.com/auth/drive"
    private const val PREFS_NAME = "drive_link"

    /** What linking gave: the Google account asked and its Drive token, or the error that stopped it. */
    class DriveLinkResult(@JvmField val accountName: String?, @JvmField val authToken: String?, @JvmField val error: Exception?)

    /** Gets the result of [getAuthToken], on a worker thread. */
    interface DriveLinkCallback {
        fun onResult(result: DriveLinkResult)

        /** The analytics category the linking is counted under; null: it is not counted. */
        fun getCategory(): String?
    }

    /** Whether [text] is the address of a Google Drive file or document. */
    @JvmStatic
    fun isDriveLink(text: String?): Boolean {
        if (text.isNullOrBlank()) return false
        val host = Uri.parse(text.trim()).host ?: return false
        return host.lowercase() in DRIVE_HOSTS
    }

    /** The Google account that [account] is linked to Drive with, or null when it is not linked. */
    @JvmStatic
    fun getAccountName(account: AbstractAccount): String? = prefs().getString(account.userId.toString(), null)

    /**
     * Asks the Google account linked to [account] (else the device's first one) for a Drive token, on a worker
     * thread. With [interactive] the user is asked over [activity] to allow it when needed; with [renew] the token
     * the device holds is dropped first, so a new one is issued. A token links that Google account to [account].
     */
    @JvmStatic
    fun getAuthToken(activity: Activity, account: AbstractAccount, interactive: Boolean, renew: Boolean, callback: DriveLinkCallback) {
        Thread {
            val result = requestToken(activity, account, interactive, renew)
            callback.getCategory()?.let { Tracker.trackEvent(it, "google_drive", if (result.authToken != null) "linked" else "link_failed") }
            callback.onResult(result)
        }.start()
    }

    /** Tells the user that Drive could not be linked. */
    @JvmStatic
    fun handleFailedResult(result: DriveLinkResult) {
        LOGGER.errorWithThrowable("Drive not linked for " + result.accountName, result.error)
        ToastUtils.show(R.string.try_again)
    }

    private fun requestToken(activity: Activity, account: AbstractAccount, interactive: Boolean, renew: Boolean): DriveLinkResult {
        val manager = AccountManager.get(activity)
        val accounts = manager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)
        val linked = getAccountName(account)
        val google = accounts.firstOrNull { it.name == linked } ?: accounts.firstOrNull()
            ?: return DriveLinkResult(null, null, IllegalStateException("No Google account on the device"))
        return try {
            var token = fetchToken(manager, google, activity, interactive)
            if (renew && token != null) {
                manager.invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token)
                token = fetchToken(manager, google, activity, interactive)
            }
            if (token != null) {
                prefs().edit().putString(account.userId.toString(), google.name).apply()
            }
            DriveLinkResult(google.name, token, null)
        } catch (e: Exception) {
            DriveLinkResult(google.name, null, e)
        }
    }

    private fun fetchToken(manager: AccountManager, google: android.accounts.Account, activity: Activity, interactive: Boolean): String? {
        val future = if (interactive) {
            manager.getAuthToken(google, DRIVE_SCOPE, null, activity, null, null)
        } else {
            manager.getAuthToken(google, DRIVE_SCOPE, null, false, null, null)
        }
        return future.result.getString(AccountManager.KEY_AUTHTOKEN)
    }

    private fun prefs() = Evernote.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
