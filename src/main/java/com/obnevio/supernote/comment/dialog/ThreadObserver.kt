/*
 * Keeps the single-thread dialog in step with each emitted comment thread. It switches the views
 * between resolved and open states, focuses the input for open threads, and then either dismisses
 * the dialog on deletion or reloads the comment adapter.
 */
package com.obnevio.supernote.comment.dialog

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.evernote.note.composer.richtext.ce.beans.CommentThread

internal class ThreadObserver(private val dialog: SingleThreadDialog) : Observer<CommentThread?> {

    override fun onChanged(thread: CommentThread?) {
        // A null emission is ignored, so the views keep their last state.
        if (thread != null) {
            // A resolved thread shows the resolved marker and reopen button and hides resolve and
            // input; an open thread shows the reverse.
            if (thread.isResolved) {
                dialog.resolvedView?.visibility = View.VISIBLE
                dialog.resolveView?.visibility = View.GONE
                dialog.reopenView?.visibility = View.VISIBLE
                dialog.commentInputView?.visibility = View.GONE
            } else {
                dialog.resolvedView?.visibility = View.GONE
                dialog.resolveView?.visibility = View.VISIBLE
                dialog.reopenView?.visibility = View.GONE
                dialog.commentInputView?.visibility = View.VISIBLE
            }
            if (!thread.isResolved) {
                // The input takes focus only for open threads, once the dialog reaches CREATED.
                dialog.lifecycleScope.launchWhenCreated {
                    dialog.commentInputView?.requestLabelFocus()
                }
            }
            // Dismissing with state loss allowed avoids an exception when deletion arrives after
            // the dialog's state is saved.
            if (thread.isDeleted) {
                dialog.dismissAllowingStateLoss()
            } else {
                // Both fields are set before notifyDataSetChanged, which rebinds every row.
                dialog.mCommentAdapter.comments = thread.comments
                dialog.mCommentAdapter.thread = thread
                dialog.mCommentAdapter.notifyDataSetChanged()
            }
        }
    }
}
