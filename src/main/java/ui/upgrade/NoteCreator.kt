package ui.upgrade

import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.NoteDraft
import com.evernote.note.composer.draft.NoteMetaInfo
import com.evernote.util.ServiceLocator
import logging.TaggedLogger
import java.io.File
import java.util.ArrayList

/**
 * Creates a note from content taken from another note (such as an older version of it): the given
 * guid, title, notebook, ENML and attachments are stored as a new note of the current account.
 */
class NoteCreator {

    interface Callback {
        /** The note was stored. */
        fun onCreateFinished()
    }

    /**
     * Stores the note on the calling thread; [callback] hears only of success, a failure is logged.
     * [sourceNoteGuid] is the note the content came from.
     */
    fun start(title: String?, notebookGuid: String?, guid: String, sourceNoteGuid: String?, enml: String?,
              resources: List<DraftResource>?, callback: Callback?) {
        val account = ServiceLocator.accountManager().getAccount()
        try {
            val linked = notebookGuid != null && account.getProviderCache().isLinkedNotebook(notebookGuid)
            val metaInfo = NoteMetaInfo()
            metaInfo.setGuid(guid)
            metaInfo.setUserId(account)
            metaInfo.setNotebookGuid(notebookGuid, linked)
            val now = System.currentTimeMillis()
            metaInfo.setCreated(now)
            metaInfo.setUpdated(now)
            metaInfo.setTitle(title)
            val dir = account.getLinkedProvider().getDraftDirectory(notebookGuid, linked, true)
            val content = File(dir, "$guid.enml")
            content.writeText(enml ?: "")
            val attachments = ArrayList(resources ?: emptyList())
            val saved = try {
                NoteDraft(metaInfo, content, null, true) { attachments }.save()
            } finally {
                content.delete()
            }
            if (saved) {
                callback?.onCreateFinished()
            } else {
                LOGGER.error("start(): note $guid from $sourceNoteGuid not stored")
            }
        } catch (e: Exception) {
            LOGGER.errorWithThrowable("start(): note $guid from $sourceNoteGuid not stored", e)
        }
    }

    companion object {
        private val LOGGER = TaggedLogger.forClass(NoteCreator::class.java)
    }
}
