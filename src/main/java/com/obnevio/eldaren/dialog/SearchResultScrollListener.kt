package com.obnevio.eldaren.dialog

import androidx.recyclerview.widget.RecyclerView

/**
 * Asks the tag dialog for the next page of search results once the list can scroll no further down.
 */
internal class SearchResultScrollListener(
    private val dialog: EditTagDialogLauncher.EditTagDialog
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (!recyclerView.canScrollVertically(1)) {
            dialog.loadMoreSearchResults()
        }
    }
}
