package helpers

import android.content.Context
import com.evernote.client.SyncService
import logging.TaggedLogger

/** Logs an event and then asks for a sync. */
object ErrorReporter {
    /** Logs [message] under the name of [owner], then requests a sync with [options]. */
    @JvmStatic
    fun logAndSync(owner: Class<*>, message: StringBuilder, context: Context, options: SyncService.SyncOptions) {
        val text = message.toString()
        TaggedLogger.forClass(owner).info(text)
        SyncService.requestSync(context, options, text)
    }
}
