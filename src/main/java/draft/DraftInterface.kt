package draft

import android.net.Uri
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.NoteMetaInfo
import tiers.ConflictInfo
import java.io.IOException

/** What a draft save reads the note from: content, resources, tags and meta info, and whom it tells when done. */
interface DraftInterface {

    /** The Uri of the note's ENML content. */
    @Throws(IOException::class)
    fun getContentUri(): Uri?

    /** The content's MIME type; null for ENML. */
    @Throws(IOException::class)
    fun getContentType(): String?

    /** The resources to save with the note. */
    fun getResources(): List<DraftResource>?

    /** The tag names of the note; null to leave them unchanged. */
    fun getTags(): List<String>?

    /** Writes the note's meta info (title, notebook, attributes...) into [meta]. */
    fun applyMetaInfo(meta: NoteMetaInfo)

    /** Writes any extra meta info into [metaInfo] after [applyMetaInfo]. */
    fun applyExtras(metaInfo: NoteMetaInfo)

    /** How a conflict with the stored note [note] is settled. */
    fun getSaveMode(note: ConflictInfo?): Int

    /** Whether the draft is saved even when nothing changed. */
    fun setForceSave(newNote: Boolean)

    /** The save ended: [errorMessage] is null on success, [guid] names the note. */
    fun onSaveFinish2(errorMessage: String?, guid: String?, isBusinessNotebook: Boolean)

    /** Releases what the supplier holds once the save is over. */
    fun close()
}
