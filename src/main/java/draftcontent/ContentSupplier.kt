package draftcontent

import android.net.Uri
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.NoteMetaInfo
import tiers.ConflictInfo
import java.io.IOException

/** Supplies a draft save with a new note's content file, attachments, tags and meta info. */
abstract class ContentSupplier {

    /** Writes the note's content to a file and gives its Uri. */
    @Throws(IOException::class)
    abstract fun exportToUri(): Uri

    /** Writes the note's meta info (title, app data...) into [noteMetaInfo]. */
    abstract fun fillNote(noteMetaInfo: NoteMetaInfo?)

    /** The resources to save with the note. */
    open fun getAttachments(): List<DraftResource>? = null

    /** How a conflict with the stored note is settled. */
    abstract fun getMode(conflictInfo: ConflictInfo?): Int

    /** The note's tag names; null for none. */
    open fun getTags(): List<String>? = null
}
