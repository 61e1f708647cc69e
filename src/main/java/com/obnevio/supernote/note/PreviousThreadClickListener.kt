/*
 * A click asks the comment view model to select the previous comment thread.
 */
package com.obnevio.supernote.note

import android.view.View

internal class PreviousThreadClickListener(private val fragment: SuperNoteFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        fragment.getCommentViewModelOf().selectPreviousThread()
    }
}
