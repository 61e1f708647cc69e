/*
 * A click resolves the thread currently selected in the comment view model.
 */
package com.obnevio.supernote.note

import android.view.View

internal class ResolveThreadClickListener(private val fragment: SuperNoteFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        fragment.getCommentViewModelOf().resolveCurrentThread()
    }
}
