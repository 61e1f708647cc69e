/*
 * Forwards every change in the list's scroll state, whatever the new state is, to the tag dialog's
 * loadMoreSearchResults.
 */
package com.obnevio.eldaren.dialog

import androidx.recyclerview.widget.RecyclerView

/**
 * 列表滚动状态变化时通知标签弹框
 */
class SolviraEditTagScrollStateListener(
        private val controller: EditTagDialogLauncher.EditTagDialog
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        controller.loadMoreSearchResults()
    }
}
