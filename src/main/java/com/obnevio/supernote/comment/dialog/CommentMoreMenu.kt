/*
 * Pops up an edit, delete and cancel menu for one comment and hands the chosen action to the
 * listeners given by the caller. Every button click ends in dismiss, and edit is hidden when the
 * thread is resolved.
 */
package com.obnevio.supernote.comment.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.evernote.note.composer.richtext.ce.beans.Comment
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.obnevio.eldaren.R
import com.obnevio.share.dialog.ShareBaseDialog

class CommentMoreMenu(
    activity: Activity,
    private var comment: Comment,
    private val onDeleteListener: (comment: Comment) -> Unit,
    private val onEditListener: (comment: Comment) -> Unit,
    private val commentThread: CommentThread?
) : ShareBaseDialog(activity), View.OnClickListener {

    /**
     * Cancel has no branch, so it only dismisses; any click closes the menu after its listener
     * runs.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_edit_comment -> {
                onEditListener(comment)
            }
            R.id.tv_delete_comment -> {
                onDeleteListener(comment)
            }
        }
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ret_comment_click_more_menu)
        findViewById<TextView>(R.id.tv_edit_comment).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete_comment).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        // Cancelling with back or an outside touch goes to MoreMenuCancelListener rather than
        // onClick.
        setOnCancelListener(MoreMenuCancelListener(this))
        // A resolved thread can no longer be edited
        if (commentThread?.isResolved == true) {
            findViewById<TextView>(R.id.tv_edit_comment).visibility = View.GONE
        }
    }
}
