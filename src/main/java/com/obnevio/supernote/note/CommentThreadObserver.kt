/*
 * Observer that hands each changed comment thread straight to SuperNoteFragment.bindCommentThread,
 * together with the fragment it was built for.
 */
package com.obnevio.supernote.note

import androidx.lifecycle.Observer
import com.evernote.note.composer.richtext.ce.beans.CommentThread

class CommentThreadObserver(
    private val fragment: SuperNoteFragment
) : Observer<CommentThread> {
    override fun onChanged(it: CommentThread) {
        SuperNoteFragment.bindCommentThread(fragment, it)
    }
}
