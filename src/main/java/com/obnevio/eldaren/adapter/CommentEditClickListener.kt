package com.obnevio.eldaren.adapter

import android.view.View
import com.evernote.android.ce.eldaren.MarkOfNoteBean
import com.obnevio.eldaren.dialog.CommentDialogHelper
import com.obnevio.eldaren.util.EldarenTracker

class CommentEditClickListener(private val adapter: SolviraDetailCommentAdapter,
                               private val position: Int): View.OnClickListener {

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {
        // data[position] must be a MarkOfNoteBean, or the cast throws. The dialog's content and
        // tag are written into that same note before actionListener receives it with false.
        CommentDialogHelper.openCommentForNote(
            adapter.mContext, adapter.solviraGuid,
            (adapter.data[position] as MarkOfNoteBean).content,
            adapter.data[position] as MarkOfNoteBean
        ) { contentBean ->
            (adapter.data[position] as MarkOfNoteBean).content = contentBean.content
            (adapter.data[position] as MarkOfNoteBean).tags = contentBean.tag
            adapter.actionListener?.invoke(
                adapter.data[position],
                position,
                false
            )
        }
        // Tracking runs on every click, independent of the dialog callback.
        EldarenTracker.trackDetailCommentPop(
            "edit_click", adapter.noteIdPair
        )
    }
}
