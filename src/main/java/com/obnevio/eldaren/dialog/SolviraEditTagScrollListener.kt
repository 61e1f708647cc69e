package com.obnevio.eldaren.dialog

import androidx.recyclerview.widget.RecyclerView

/**
 * 列表滚动时通知标签弹框
 */
class SolviraEditTagScrollListener(
        private val controller: EditTagDialogLauncher.EditTagDialog
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Runs on every scroll event; the deltas are ignored and the side bar follows the first visible row.
        controller.onLabelScrolled()
    }
}
