/*
 * Requests the next page of tag search results when the search list has scrolled to its last item.
 */
package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.dialog.EditTagDialogLauncher.EditTagDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obnevio.eldaren.R

internal class SearchResultScrollRunnable(
    private val dialog: EditTagDialog
) : Runnable {
    override fun run() {
        dialog.apply {
            val layoutManager =
                findViewById<RecyclerView>(R.id.rv_search_result_tags).layoutManager as LinearLayoutManager
            // The last position is compared with recentTags.size. For example, with 20 recent tags
            // and position 19 fully visible, more results load. An empty list never triggers this.
            if (recentTags.size > 0 && layoutManager.findLastCompletelyVisibleItemPosition() == recentTags.size - 1) {//加载更多
                // The flag is set even when searchViewModel is null and no search runs.
                isSearching = true
                searchViewModel?.searchCurrent(false)
            }
        }
    }
}
