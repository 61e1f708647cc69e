/*
 * Paging load-state callback for the collection picker that drives the progress bar, the empty
 * view and error toasts. The first matching branch wins: if any of refresh, append or prepend is
 * NotLoading the bar is dismissed; otherwise if any is Loading the bar is shown; otherwise the
 * first Error is toasted. The empty view appears only when append has reached the end of
 * pagination and the adapter holds no items.
 */
package com.obnevio.eldaren.mine.activity

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import logging.Logger2

class LoadStateShowEmptyListener(
    private val activity: SelectMyCollectionActivity
) : Function1<CombinedLoadStates, Unit> {

    override fun invoke(it: CombinedLoadStates) {
        // NotLoading is checked before Loading, so refresh Loading with prepend NotLoading lands
        // here and dismisses the bar instead of showing it.
        if (it.refresh is LoadState.NotLoading
            || it.append is LoadState.NotLoading
            || it.prepend is LoadState.NotLoading
        ) {
            val logger = Logger2.instance
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "addCollection: initView LoadState.NotLoading")
            }
            EldarenNetLoadingUtil.dismissProgressBar(activity)
            // Only append decides the empty view; if append is Loading or Error while another
            // state is NotLoading, the empty view is left as it was.
            if (it.append is LoadState.NotLoading) {
                // Paging ended without any item: show the empty view instead of the list
                if (it.append.endOfPaginationReached) {
                    val adapter = SelectMyCollectionActivity.getAdapter(activity)
                    // A null adapter falls through to hideEmptyView. Example: end reached with 0
                    // items shows the empty view, with 5 items hides it.
                    if (adapter != null && adapter.itemCount == 0) {
                        if (logger.isLoggable(3, null)) {
                            logger.log(
                                3,
                                null,
                                null,
                                "addCollection: initView append LoadState.NotLoading, load no data should show empty view"
                            )
                        }
                        SelectMyCollectionActivity.showEmptyView(activity)
                        // Returning here skips hideEmptyView below.
                        return
                    }
                }
                // Reached when append has not reached the end, or when the list already has items.
                SelectMyCollectionActivity.hideEmptyView(activity)
            }
        } else if (it.refresh is LoadState.Loading
            || it.append is LoadState.Loading
            || it.prepend is LoadState.Loading
        ) {
            val logger = Logger2.instance
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "addCollection: initView LoadState.Loading")
            }
            EldarenNetLoadingUtil.showProgressBar(activity)
        } else {
            // Reached only when no state is NotLoading or Loading, so each is an Error; append is
            // checked first, then prepend, then refresh, and just one toast is shown.
            val loadStateError =
                when {
                    it.append is LoadState.Error -> {
                        it.append as LoadState.Error
                    }
                    it.prepend is LoadState.Error -> {
                        it.prepend as LoadState.Error
                    }
                    it.refresh is LoadState.Error -> {
                        it.refresh as LoadState.Error
                    }
                    else -> {
                        null
                    }
                }
            loadStateError?.let { errorState ->
                val logger = Logger2.instance
                if (logger.isLoggable(3, null)) {
                    logger.log(
                        3,
                        null,
                        null,
                        "addCollection: initView LoadState.Error: ${errorState.error.message}"
                    )
                }
                // A null error message appears in the text as "null".
                ToastUtils.showText("Load Error: ${errorState.error.message}", 1)
            }
        }
    }
}
