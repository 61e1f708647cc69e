package notesave

/** Tells whether the note in the editor differs from what was last saved. */
interface ChangeChecker {
    fun isContentChanged(): Boolean
}
