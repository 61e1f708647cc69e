package sync2

import com.evernote.client.SyncService

/** Base of objects that start syncs of the current account for a logged reason. */
open class SyncBase {
    /** Requests a sync with default options; [reason] goes to the sync log. */
    fun startSync(reason: String) {
        SyncService.requestSync(SyncService.SyncOptions(), reason)
    }
}
