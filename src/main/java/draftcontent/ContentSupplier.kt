package draftcontent

import android.net.Uri
import com.evernote.note.composer.draft.NoteMetaInfo
import tiers.ConflictInfo
import java.io.IOException

/** A content.ContentSupplier for a new note whose content file [exportToUri] writes and whose meta info [fillNote] fills. */
abstract class ContentSupplier : content.ContentSupplier() {

    /** Writes the note's content to a file and gives its Uri. */
    @Throws(IOException::class)
    abstract fun exportToUri(): Uri

    @Throws(IOException::class)
    override fun getContentUri(): Uri? = exportToUri()

    /** Writes the note's meta info (title, app data...) into [noteMetaInfo]. */
    abstract fun fillNote(noteMetaInfo: NoteMetaInfo?)

    override fun updateMetaInfo(noteMetaInfo: NoteMetaInfo?) = fillNote(noteMetaInfo)

    /** How a conflict with the stored note is settled. */
    abstract fun getMode(conflictInfo: ConflictInfo?): Int

    override fun getConflictPolicy(conflictInfo: ConflictInfo?): Int = getMode(conflictInfo)
}
