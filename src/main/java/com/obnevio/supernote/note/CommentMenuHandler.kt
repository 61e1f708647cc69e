/*
 * Opens the more-actions menu for one comment and wires its delete and edit choices. Delete logs a
 * click, then asks for confirmation in a dialog whose OK and Cancel buttons are handled by
 * DeleteConfirmListener and DeleteCancelListener. Edit logs a click, starts editing that comment
 * and then opens the single-thread dialog.
 */
package com.obnevio.supernote.note

import androidx.appcompat.app.AlertDialog
import com.evernote.note.composer.richtext.ce.beans.Comment
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.obnevio.eldaren.R
import com.obnevio.supernote.comment.dialog.CommentMoreMenu

internal class CommentMenuHandler(private val fragment: SuperNoteFragment) :
    (Pair<Comment, CommentThread>) -> Unit {
    override fun invoke(comment: Pair<Comment, CommentThread>) {
        // comment.first is the comment the menu acts on and comment.second is its thread; both are
        // passed to the menu.
        CommentMoreMenu(
            fragment.requireActivity(),
            comment.first,
            { deletingComment ->
                fragment.getCommentViewModelOf()
                    .trackUnresolvedEvent("click_delete")
                AlertDialog.Builder(
                    fragment.requireActivity(),
                    R.style.Base_Theme_Evernote_Light_Dialog
                ).apply {
                    setPositiveButton(
                        R.string.ok,
                        DeleteConfirmListener(fragment, deletingComment)
                    )
                    // A main comment gets the thread-deletion message and any other comment gets
                    // the single-comment message, so the text matches what OK removes.
                    setMessage(
                        if (deletingComment.mainComment) {
                            fragment.requireContext()
                                .resources
                                .getString(R.string.comment_delete_thread_desc)
                        } else {
                            fragment.requireContext()
                                .resources
                                .getString(R.string.comment_delete_desc)
                        }
                    )
                    setNegativeButton(
                        R.string.cancel,
                        DeleteCancelListener(fragment)
                    )
                }.create().show()
            },
            { editingComment ->
                fragment.getCommentViewModelOf()
                    .trackUnresolvedEvent("click_edit")
                fragment.getCommentViewModelOf().startEditComment(editingComment)
                fragment.openSingleThreadDialog()
            },
            comment.second
        ).show()
    }
}
