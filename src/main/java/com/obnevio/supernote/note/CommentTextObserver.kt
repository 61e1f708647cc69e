/*
 * Shows each emitted string as the label of the fragment's comment input view, if that view
 * exists.
 */
package com.obnevio.supernote.note

import androidx.lifecycle.Observer

internal class CommentTextObserver(private val fragment: SuperNoteFragment) :
    Observer<String> {
    override fun onChanged(labelText: String) {
        fragment.commentInputView?.setLabelText(labelText)
    }
}
