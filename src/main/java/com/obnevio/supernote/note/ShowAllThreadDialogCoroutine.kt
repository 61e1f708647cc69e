package com.obnevio.supernote.note

import com.evernote.util.InputMethodHelper
import com.obnevio.supernote.comment.dialog.AllThreadDialog

/** Body of the coroutine that hides the keyboard and shows the all-thread dialog. */
internal class ShowAllThreadDialogCoroutine(private val fragment: SuperNoteFragment) {
    suspend fun showAllThreadDialog() {
        // Suspends until the keyboard hides before the dialog shows. This is skipped when the
        // formatting bar or sheet helper is null.
        fragment.formattingBar
            ?.let { view ->
                fragment.sheetHelper
                    ?.let { InputMethodHelper.hideKeyboardSuspend(it, view) }
            }

        AllThreadDialog().show(fragment.childFragmentManager, "AllThreadDialog")
    }
}
