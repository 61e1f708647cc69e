package com.evernote.client

import io.reactivex.functions.Function

/**
 * Returns each event unchanged, acting as an identity mapping step.
 */
internal object SyncEventPassThrough : Function<SyncEvent2, SyncEvent2> {
    override fun apply(syncEvent: SyncEvent2): SyncEvent2 {
        return syncEvent
    }
}
