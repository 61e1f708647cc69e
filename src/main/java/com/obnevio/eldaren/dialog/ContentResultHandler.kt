/*
 * Last step of a comment send: passes the content to the dialog's callback, records tracking, then
 * closes the dialog.
 */
package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.editor.ContentBean
import com.obnevio.eldaren.util.EldarenTracker

internal class ContentResultHandler(private val commentDialog: CommentDialogHelper.CommentDialog) : (ContentBean) -> Unit {
    override fun invoke(contentBean: ContentBean) {
        commentDialog.onContentResult.invoke(contentBean)
        // The flag is true only when the content has a non-empty tag.
        EldarenTracker.trackEditNote("comment", !contentBean.tag.isNullOrEmpty())
        commentDialog.dismiss()
    }
}
