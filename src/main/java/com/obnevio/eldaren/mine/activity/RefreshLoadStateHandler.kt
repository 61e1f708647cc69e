/*
 * Paging load-state callback that reacts only to the refresh state of the collection picker and
 * keeps the pull-to-refresh layout and the progress bar in step. NotLoading ends the refresh as a
 * success and dismisses the bar. Loading shows the bar unless a pull is already in progress. Error
 * ends the refresh as failed and toasts the message.
 */
package com.obnevio.eldaren.mine.activity

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import logging.Logger2
import com.scwang.smartrefresh.layout.constant.RefreshState

class RefreshLoadStateHandler(
    private val activity: SelectMyCollectionActivity
) : Function1<CombinedLoadStates, Unit> {

    override fun invoke(it: CombinedLoadStates) {
        // Only refresh is checked, so Loading or Error in append or prepend causes no reaction
        // here.
        if (it.refresh is LoadState.NotLoading) {
            val logger = Logger2.instance
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "addCollection: initView refresh LoadState.NotLoading")
            }
            // refreshLayout.finishRefresh gets true here and false on error below.
            activity.binding?.refreshLayout?.finishRefresh(true)
            // The bar is dismissed only in this branch; the Error branch below does not dismiss
            // it.
            EldarenNetLoadingUtil.dismissProgressBar(activity)
        } else if (it.refresh is LoadState.Loading) {
            val logger = Logger2.instance
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "addCollection: initView refresh LoadState.Loading")
            }
            // A pull-to-refresh already shows its own indicator
            if (activity.binding?.refreshLayout?.state != RefreshState.Refreshing) {
                EldarenNetLoadingUtil.showProgressBar(activity)
            }
        } else if (it.refresh is LoadState.Error) {
            val logger = Logger2.instance
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "addCollection: initView refresh LoadState.Error")
            }
            // Ends the pull animation as failed; with a null binding this is skipped and only the
            // toast appears.
            activity.binding?.refreshLayout?.finishRefresh(false)
            // The branch already checked the type, so this cast always succeeds.
            val errorState = it.refresh as LoadState.Error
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
