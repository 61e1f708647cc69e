/*
 * Asks the tag search for the next page once the last loaded result is fully visible in the
 * results list, and flags the dialog as loading more.
 */
package com.obnevio.eldaren.dialog

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R

internal class LoadMoreTagsRunnable(val dialog: TagEditDialog) : Runnable {
    override fun run() {
        val rv = dialog.findViewById<RecyclerView>(R.id.rv_search_result_tags)
        val lm = rv.layoutManager as LinearLayoutManager
        // With 20 results, this fires only when position 19 is completely visible; with no results
        // it never fires.
        if (dialog.searchResults.size > 0 &&
            lm.findLastCompletelyVisibleItemPosition() == dialog.searchResults.size - 1
        ) {
            dialog.loadingMore = true
            dialog.searchViewModel?.searchCurrent(false)
        }
    }
}
