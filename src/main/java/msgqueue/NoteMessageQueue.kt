package msgqueue

import com.evernote.client.MessageSyncService
import com.evernote.util.ServiceLocator
import logging.TaggedLogger

/**
 * Sends the messages queued for a note to the message server: each enqueue starts a message sync
 * of the current account. One instance is shared through [getInstance]/[setInstance].
 */
class NoteMessageQueue {

    /** A null guid is ignored. */
    fun enqueue(guid: String?, shardId: String?) {
        if (guid == null) {
            return
        }
        LOGGER.info("enqueue(): note $guid on shard $shardId")
        MessageSyncService.requestSync(ServiceLocator.accountManager().getAccount())
    }

    companion object {
        private val LOGGER = TaggedLogger.forClass(NoteMessageQueue::class.java)

        @Volatile
        private var instance: NoteMessageQueue? = null

        @JvmStatic
        fun getInstance(): NoteMessageQueue? = instance

        @JvmStatic
        fun setInstance(queue: NoteMessageQueue?) {
            instance = queue
        }
    }
}
