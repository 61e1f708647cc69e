/*
 * Handles a confirm dialog's cancel button by logging a click_cancel event, then dismissing the
 * dialog.
 */
package com.obnevio.supernote.comment.dialog

import android.content.DialogInterface

internal class CancelClickListener(private val dialog: SingleThreadDialog) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        dialog.commentViewModel.trackUnresolvedEvent("click_cancel")
        di.dismiss()
    }
}
