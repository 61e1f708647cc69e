package com.obnevio.eldaren.activity

import com.evernote.android.ce.eldaren.MarkOfNoteBean

/**
 * Updates the comment count from the loaded marks.
 */
internal class MarkNoteCountHandler(
    private val activity: SolviraWebPageDetailActivity
) : (ArrayList<MarkOfNoteBean>) -> Unit {

    override fun invoke(msg: ArrayList<MarkOfNoteBean>) {
        // The count is the number of marks received. An empty list gives zero.
        activity.updateCommentCount(true, msg.size)
    }

}
