package content

import android.net.Uri
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.NoteMetaInfo
import tiers.ConflictInfo
import java.io.IOException

/**
 * Supplies a note save (NoteDraftJob) with the note's content, attachments and meta info, and
 * hears when the save ends. The content is either a file ([getContentUri]) or ENML text
 * ([getEnml]); a subclass gives one of them.
 */
abstract class ContentSupplier {

    /** The Uri of the note's ENML content file; null when the content is given by [getEnml]. */
    @Throws(IOException::class)
    open fun getContentUri(): Uri? = null

    /** The note's ENML content; null when the content is given by [getContentUri]. */
    @Throws(IOException::class)
    open fun getEnml(): String? = null

    /** The resources to save with the note. */
    open fun getAttachments(): MutableList<DraftResource> = ArrayList()

    /** The note's tag names; null for none. */
    open fun getTags(): List<String>? = null

    /** Writes the note's meta info (title...) into [noteMetaInfo]. */
    open fun updateMetaInfo(noteMetaInfo: NoteMetaInfo?) {
    }

    /** How a conflict with the stored note is settled. */
    open fun getConflictPolicy(conflictInfo: ConflictInfo?): Int = getConflictResolution(conflictInfo)

    /** How a conflict with the stored note is settled (1: this version wins). */
    open fun getConflictResolution(conflictInfo: ConflictInfo?): Int = 1

    /** The save ended: [errorMessage] is null on success, [noteGuid] names the saved note. */
    open fun onSaveFinish(errorMessage: String?, noteGuid: String?, syncNow: Boolean) {
    }
}
