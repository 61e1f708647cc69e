/*
 * OK button of the delete-comment dialog: it logs a click_ok event, asks for deletion of the
 * comment it was built with, and then closes the dialog.
 */
package com.obnevio.supernote.note

import android.content.DialogInterface
import com.evernote.note.composer.richtext.ce.beans.Comment

internal class DeleteConfirmListener(
    private val fragment: SuperNoteFragment,
    private val comment: Comment,
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        fragment.getCommentViewModelOf()
            .trackUnresolvedEvent("click_ok")
        // delete
        fragment.getCommentViewModelOf()
            .deleteComment(comment)

        di.dismiss()
    }
}
