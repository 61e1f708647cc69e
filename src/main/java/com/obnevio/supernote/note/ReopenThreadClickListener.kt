/*
 * A click first sets up a reply to the current thread, then opens the single-thread dialog so the
 * reply can be written.
 */
package com.obnevio.supernote.note

import android.view.View

internal class ReopenThreadClickListener(private val fragment: SuperNoteFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        fragment.getCommentViewModelOf().replyToCurrentThread()

        // open dialog
        fragment.openSingleThreadDialog()
    }
}
