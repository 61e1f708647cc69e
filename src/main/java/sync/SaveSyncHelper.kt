package sync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.evernote.client.AbstractAccount
import notesave.NoteSaver
import save.SaveResult

/** Follows a note save on to the sync that uploads it. */
object SaveSyncHelper {
    /**
     * A save listener that, once the save succeeded, listens for the sync: onGuidChanged when the upload
     * gives the note its server guid, onSyncFinished when the sync is done, onBgSyncAborted when it fails.
     */
    abstract class Listener(private val context: Context, private val account: AbstractAccount?) : NoteSaver.Listener {
        private var receiver: BroadcastReceiver? = null

        override fun onSaveSucceeded() {
            listenForSync()
            onSaveFinished()
        }

        open fun onSaveFinished() {}
        override fun onSaveSkipped() {}
        override fun onSaveAborted(result: SaveResult?) {}
        open fun onSyncFinished() {}
        open fun onBgSyncAborted() {}
        open fun onGuidChanged(intent: Intent) {}

        private fun listenForSync() {
            if (receiver != null) return
            val r = object : BroadcastReceiver() {
                override fun onReceive(c: Context, intent: Intent) {
                    when (intent.action) {
                        ACTION_NOTE_UPLOADED -> onGuidChanged(intent)
                        ACTION_SYNC_DONE -> { stopListening(); onSyncFinished() }
                        ACTION_SYNC_ERROR -> { stopListening(); onBgSyncAborted() }
                    }
                }
            }
            receiver = r
            val filter = IntentFilter(ACTION_NOTE_UPLOADED)
            filter.addAction(ACTION_SYNC_DONE)
            filter.addAction(ACTION_SYNC_ERROR)
            context.registerReceiver(r, filter)
        }

        private fun stopListening() {
            receiver?.let { context.unregisterReceiver(it) }
            receiver = null
        }
    }

    private const val ACTION_NOTE_UPLOADED = "com.obnevio.action.NOTE_UPLOADED"
    private const val ACTION_SYNC_DONE = "com.obnevio.action.SYNC_DONE"
    private const val ACTION_SYNC_ERROR = "com.obnevio.action.SYNC_ERROR"
}
