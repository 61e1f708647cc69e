package com.obnevio.supernote.comment.dialog

import android.content.DialogInterface
import com.evernote.note.composer.richtext.ce.beans.Comment

internal class OkClickListener(private val dialog: SingleThreadDialog, private val comment: Comment) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        // Tracks the click before updating the comment, then closes this confirm dialog.
        dialog.viewModel.trackEvent("click_ok")
        dialog.viewModel.updateComment(comment)
        di.dismiss()
    }
}
