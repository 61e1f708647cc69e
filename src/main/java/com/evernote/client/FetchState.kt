package com.evernote.client

/** Whether the account's note list is still fetching further pages. */
class FetchState {
    @Volatile
    private var running = false

    fun setInProgress(inProgress: Boolean) {
        running = inProgress
    }

    fun isInProgress(): Boolean = running
}
