package com.obnevio.eldaren.adapter

import android.view.View
import com.obnevio.eldaren.util.EldarenTracker

/**
 * The position is fixed at construction, and the true argument marks a card click, unlike the
 * false sent after an edit.
 */
class CommentCardClickListener (private val adapter: SolviraDetailCommentAdapter,
                      private val position: Int): View.OnClickListener {

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {
        adapter.actionListener?.invoke(
            adapter.data[position],
            position,
            true
        )
        EldarenTracker.trackDetailCommentPop(
            "card_click", adapter.noteIdPair
        )
    }
}
