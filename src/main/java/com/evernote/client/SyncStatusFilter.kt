package com.evernote.client

import io.reactivex.functions.Predicate

/**
 * Passes only terminal sync events: a finished sync or an error.
 */
internal object SyncStatusFilter : Predicate<SyncEvent2> {
    override fun test(syncEvent: SyncEvent2): Boolean = syncEvent is SyncEvent2.SyncDone || syncEvent is SyncEvent2.SyncError
}
