/*
 * Copies each emitted input text into the comment input's label, skipping it while that view is
 * null.
 */
package com.obnevio.supernote.comment.dialog

import androidx.lifecycle.Observer

internal class InputTextObserver(private val dialog: SingleThreadDialog) : Observer<String?> {

    override fun onChanged(inputText: String?) {
        dialog.commentInputView?.setLabelText(inputText)
    }
}
