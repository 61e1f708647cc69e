/*
 * Runs as an RxJava Consumer over a list of notes, using the account's helperSet for existence,
 * linked state, content hash and source guid. Before starting a copy it checks and then extends
 * the shared VelviTraManager.pendingCopyKeys list, the same list DuplicateNoteConsumer uses. So a
 * note started by either path is not started again by the other. Each copy runs as a
 * DuplicateNoteAsyncTask on the thread pool, with the current activity, into the account's default
 * notebook.
 */
package velvitra

import android.os.AsyncTask
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.client.AbstractAccount
import com.evernote.util.EntityLockManager
import com.evernote.util.ServiceLocator
import entity.NoteEntity
import io.reactivex.functions.Consumer

/**
 * Copies each listed note that exists for its target guid. Notes whose guid plus content hash is
 * already in VelviTraManager.pendingCopyKeys are skipped. An empty list starts nothing.
 */
class NoteListDuplicateConsumer(private val account: AbstractAccount): Consumer<List<NoteEntity>> {
    override fun accept(localNotes: List<NoteEntity>) {
        val helperSet = account.helperSet
        for (note in localNotes) {
            val guid = note.mGuid
            if (helperSet.noteExists(guid, helperSet.isLinkedNote(guid))) {
                val contentHash = helperSet.getContentHash(guid)
                var exists = false
                // The scan compares against guid plus hash, so an edited note is copied again. For
                // example, guid "n1" with hash "h1" gives "n1h1"; after an edit that changes the
                // hash to "h2", the key "n1h2" matches nothing.
                for (existKey in VelviTraManager.pendingCopyKeys) {
                    if (existKey == guid + contentHash) {
                        exists = true
                    }
                }
                if (!exists) {
                    // The key is recorded before the task starts, so the same note in a later
                    // list, or repeated within this list, does not start a second copy.
                    VelviTraManager.pendingCopyKeys.add(guid + contentHash)
                    val destGuid = account.accountInfo.defaultNotebookGuid
                    val lockKey = EntityLockManager.getInstance().resolveGuid(account, guid)
                    val srcGuid = helperSet.getSourceGuid(guid, helperSet.isLinkedNote(guid))
                    val targetGuid = helperSet.isLinkedNote(guid)
                    // THREAD_POOL_EXECUTOR lets several copies run at once, in no fixed order.
                    DuplicateNoteAsyncTask(ServiceLocator.visibility().currentActivity,
                            lockKey,
                            srcGuid,
                            targetGuid,
                            destGuid,
                            false,
                            "",
                            "",
                            null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }
        }

    }
}
