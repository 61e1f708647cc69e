package notesave

import save.SaveResult

/** The editor's note save. */
object NoteSaver {
    /** Told how a save ended: saved, skipped (nothing to save), or aborted with a reason (null when unknown). */
    interface Listener {
        fun onSaveSucceeded()
        fun onSaveSkipped()
        fun onSaveAborted(result: SaveResult?)
    }
}
