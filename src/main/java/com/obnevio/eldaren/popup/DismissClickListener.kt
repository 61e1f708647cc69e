/*
 * Click listener that only closes the given CommentSolviraScreenDialog, whichever view was tapped.
 */
package com.obnevio.eldaren.popup

import android.view.View

internal class DismissClickListener(private val dialog: CommentSolviraScreenDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
