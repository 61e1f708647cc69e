package com.obnevio.mine.fragment

import com.evernote.client.SyncEvents
import io.reactivex.functions.Consumer

class UpdateConsumer(private val fragment: MineFragment) : Consumer<SyncEvents.SyncEvent> {
    /**
     * The event itself is ignored. Any sync event refreshes the status.
     */
    override fun accept(updateDate: SyncEvents.SyncEvent?) {
        fragment.refreshSyncStatus()
    }
}
