/*
 * Opens the insert-video dialog with the fragment's context and CE controller, and restores the
 * formatting bar once that dialog is dismissed.
 */
package com.obnevio.supernote.note

import com.obnevio.supernote.views.InsertVideoDialog

class InsertVideoDialogRunnable(
    private val fragment: SuperNoteFragment
) : Runnable {
    override fun run() {
        // If the fragment has no context, no dialog is shown and nothing else happens.
        val context = fragment.getContext() ?: return
        val dialog = InsertVideoDialog(
            context,
            SuperNoteFragment.getCeControllerOf(fragment),
            fragment
        )

        dialog.show()

        dialog.setOnDismissListener {
            fragment.restoreFormattingBar()
        }
    }
}
