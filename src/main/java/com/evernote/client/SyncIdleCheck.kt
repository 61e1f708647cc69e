package com.evernote.client

import zo.k_2

internal class SyncIdleCheck(private val parent: SyncCompletionWaiter) : k_2<Long> {
    /**
     * Passes a tick only while the manager reports no sync running.
     */
    override fun test(tick: Long): Boolean = !parent.manager.isSyncRunning()
}
