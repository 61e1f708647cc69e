/*
 * When a sync-done event arrives, refreshes the fragment's sync status; the event's contents are
 * not read.
 */
package com.obnevio.mine.fragment

import com.evernote.client.SyncEvent
import io.reactivex.functions.Consumer

class UpdateConsumer(private val fragment: MineFragment) : Consumer<SyncEvent.SyncDone> {
    override fun accept(event: SyncEvent.SyncDone) {
        fragment.refreshSyncStatus()
    }
}
