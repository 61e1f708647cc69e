package composer

import com.evernote.note.composer.draft.Draft
import notestate.NoteState

/** Steers a NoteDraftJob's save of a stored note and hears when it is done. */
interface DraftSaveListener {

    /** How the draft meets the stored note in [state] (null when no row is stored): 1 saves the draft over it, other values keep the stored note. */
    fun chooseAction(state: NoteState?): Int

    /** The draft is loaded and about to be saved. */
    fun onDraftPrepared(draft: Draft?)

    /** The draft was stored as [noteGuid] in [notebookGuid] ([linked] for a linked notebook). */
    fun onSaveFinished(noteGuid: String?, notebookGuid: String?, linked: Boolean)
}
