package supplier

import android.net.Uri
import com.evernote.note.composer.draft.NoteMetaInfo
import tiers.ConflictInfo
import java.io.IOException

/** Supplies a note saver with the content file, tags and meta info of a new note, and hears when it is saved. */
abstract class ContentSupplier {

    /** The Uri of the note's ENML content. */
    @Throws(IOException::class)
    abstract fun getContentUri(): Uri

    /** The note's tag names; null for none. */
    open fun getTags(): MutableList<String>? = null

    /** Writes the note's meta info (title, content class...) into [metaInfo]. */
    abstract fun updateMetaInfo(metaInfo: NoteMetaInfo)

    /** How a conflict with the stored note is settled. */
    abstract fun checkConflict(conflictInfo: ConflictInfo?): Int

    /** The save ended: [guid] is null on success, [noteGuid] names the saved note. */
    open fun onSaved(guid: String?, noteGuid: String?, localRename: Boolean) {
    }

    /** This supplier as the content.ContentSupplier that DraftSaver reads. */
    fun toContentSupplier(): content.ContentSupplier = object : content.ContentSupplier() {
        override fun getContentUri(): Uri = this@ContentSupplier.getContentUri()

        override fun getTags(): List<String>? = this@ContentSupplier.getTags()

        override fun updateMetaInfo(noteMetaInfo: NoteMetaInfo?) = this@ContentSupplier.updateMetaInfo(noteMetaInfo!!)

        override fun getConflictPolicy(conflictInfo: ConflictInfo?): Int = checkConflict(conflictInfo)

        override fun onSaveFinish(errorMessage: String?, noteGuid: String?, syncNow: Boolean) =
            if (errorMessage == null) onSaved(null, noteGuid, syncNow) else onSaved(noteGuid ?: errorMessage, null, syncNow)
    }
}
