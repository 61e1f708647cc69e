package com.evernote.client

import zo.j_2

/**
 * Returns each event unchanged, acting as an identity mapping step.
 */
internal object SyncEventPassThrough : j_2<SyncEvent2, SyncEvent2> {
    override fun apply(syncEvent: SyncEvent2): SyncEvent2 {
        return syncEvent
    }
}
