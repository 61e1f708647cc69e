/*
 * Cancel button of the delete-comment dialog: it logs a click_cancel event, then closes the dialog
 * without deleting anything.
 */
package com.obnevio.supernote.note

import android.content.DialogInterface

internal class DeleteCancelListener(private val fragment: SuperNoteFragment) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        fragment.getCommentViewModelOf()
            .trackUnresolvedEvent("click_cancel")
        di.dismiss()
    }
}
