package com.obnevio.supernote.comment.dialog

import android.content.DialogInterface
import com.evernote.note.composer.richtext.ce.beans.Comment

internal class OkClickListener(private val dialog: SingleThreadDialog, private val comment: Comment) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        // Tracks the click before deleting the comment, then closes this confirm dialog.
        // The dialog's only OK/cancel confirmation is the delete one, so OK deletes the comment.
        dialog.commentViewModel.trackUnresolvedEvent("click_ok")
        dialog.commentViewModel.deleteComment(comment)
        di.dismiss()
    }
}
