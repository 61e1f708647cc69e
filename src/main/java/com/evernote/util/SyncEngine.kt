package com.evernote.util

/** Runs the syncs of one account; counts its sync sessions in the account's preferences. */
class SyncEngine(val environment: SyncEnvironment) {

    /** How many sync sessions this account has run. */
    val sessionCount: Long
        get() = environment.account.accountInfo.prefs?.getLong(SESSION_COUNT_KEY, 0L) ?: 0L

    fun getSessionNumber(): Long = sessionCount

    companion object {
        const val SESSION_COUNT_KEY = "sync_session_count"
    }
}
