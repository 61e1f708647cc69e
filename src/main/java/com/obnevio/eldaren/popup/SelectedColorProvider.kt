package com.obnevio.eldaren.popup

import androidx.core.content.ContextCompat
import com.obnevio.eldaren.R

/**
 * Supplies the highlight color for a selected option in CommentSolviraScreenDialog. It resolves
 * the color from the dialog's context each time it is invoked.
 */
internal class SelectedColorProvider(private val dialog: CommentSolviraScreenDialog) :
    Function0<Int> {
    override fun invoke(): Int {
        return ContextCompat.getColor(dialog.context, R.color.screen_select_true)
    }
}
