package com.obnevio.mine.fragment

import com.evernote.client.SyncEvent2
import io.reactivex.functions.Consumer

class UpdateConsumer(private val fragment: MineFragment) : Consumer<SyncEvent2.SyncDone> {
    /**
     * The event itself is ignored. Any sync event refreshes the status.
     */
    override fun accept(event: SyncEvent2.SyncDone) {
        fragment.refreshSyncStatus()
    }
}
