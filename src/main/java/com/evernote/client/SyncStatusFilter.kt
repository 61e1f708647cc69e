package com.evernote.client

import zo.k_2

/**
 * Passes only terminal sync events: a finished sync or an error.
 */
internal object SyncStatusFilter : k_2<SyncEvent2> {
    override fun test(syncEvent: SyncEvent2): Boolean = syncEvent is SyncEvent2.SyncDoneEvent || syncEvent is SyncEvent2.SyncErrorEvent
}
