package com.obnevio.eldaren.activity

import android.content.Intent
import com.evernote.android.ce.eldaren.MarkOfNoteBean

/**
 * Adds the comment to move to (its guid and serialized selection) and the annotation show type to
 * the web page detail intent; onInitViews reads both back.
 */
internal class CommentIntentInitializer(
    private val moveToCommentGuid: String,
    private val serializeSelection: String?,
    private val showType: Int?
) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.putExtra("SOLVIRA_COMMENT", MarkOfNoteBean(moveToCommentGuid, null, "", serializeSelection, null))
        if (showType != null) {
            intent.putExtra("annotation_show_type", showType)
        }
    }
}
