package sync

import android.content.Context
import com.evernote.client.SyncService

/** Starts a sync of the current account, with the reason (the caller's text and class) logged by the sync service. */
object SyncStarter {
    @JvmStatic
    fun requestSync(source: Class<*>, reason: CharSequence, context: Context?, options: SyncService.SyncOptions?) {
        SyncService.requestSync(context, options, reason.toString() + source.simpleName)
    }
}
