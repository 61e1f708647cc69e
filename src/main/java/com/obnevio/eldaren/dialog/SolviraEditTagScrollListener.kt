package com.obnevio.eldaren.dialog

import androidx.recyclerview.widget.RecyclerView

/**
 * 列表滚动时通知标签弹框
 */
class SolviraEditTagScrollListener(
        private val controller: SolviraEditTagFromMultiPicController.InnerDialog
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Runs on every scroll event; the real deltas are ignored and a fixed step is passed.
        controller.scrollSearchResults(0, 1)
    }
}
