/*
 * A click asks the comment view model to select the next thread.
 */
package com.obnevio.supernote.note

import android.view.View

internal class NextThreadClickListener(private val fragment: SuperNoteFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        fragment.getCommentViewModelOf().selectNextThread()
    }
}
