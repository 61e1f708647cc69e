/*
 * Keeps only SyncDone and SyncError events, the outcomes observeSyncResult waits for.
 */
package com.evernote.client

import io.reactivex.functions.Predicate

internal object SyncStatusFilter : Predicate<SyncEvent> {
    override fun test(syncEvent: SyncEvent): Boolean = syncEvent is SyncEvent.SyncDone || syncEvent is SyncEvent.SyncError
}
