package com.obnevio.eldaren.dialog

import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the side-bar letter in step with the tag tree while it scrolls.
 */
internal class LabelScrollListener(
    private val dialog: EditTagDialogLauncher.EditTagDialog
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        dialog.onLabelScrolled()
    }
}
