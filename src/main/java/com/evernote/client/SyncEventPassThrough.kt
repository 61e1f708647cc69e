/*
 * Identity map step in observeSyncResult; each event passes through unchanged.
 */
package com.evernote.client

import io.reactivex.functions.Function

internal object SyncEventPassThrough : Function<SyncEvent, SyncEvent> {
    override fun apply(syncEvent: SyncEvent): SyncEvent {
        return syncEvent
    }
}
