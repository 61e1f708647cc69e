/*
 * Opens the LaTeX insert dialog for the given command and text, and does nothing when the fragment
 * has no context. The value passed to the dialog's callback is tracked as a note editor block
 * event.
 */
package com.obnevio.supernote.note

import com.evernote.client.tracker.Tracker
import com.obnevio.supernote.latex.LatexCommand
import com.obnevio.supernote.views.InsertLatexDialog

internal class LatexEditorRunnable(
    private val fragment: SuperNoteFragment,
    private val latexFormula: LatexCommand,
    private val text: String,
) : Runnable {
    override fun run() {
        fragment.context?.let {
            val dialog = InsertLatexDialog(
                it,
                fragment.getCeControllerOf()
            ) {
                Tracker.trackEvent(
                    "supernote",
                    "note_editor_block",
                    it,
                    fragment.getNoteType()
                )
            }
            dialog.setOperation(latexFormula, text)
            dialog.show()
            // This dismiss listener is set after show, and on any dismissal it restores the
            // formatting bar.
            dialog.setOnDismissListener {
                fragment.restoreFormattingBar()
            }
        }
    }
}
