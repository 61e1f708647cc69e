/*
 * Ends the square feed's loading indicators once a request leaves the LOADING state.
 */
package com.obnevio.eldaren.fragment

import androidx.lifecycle.Observer
import app.util.AppUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import eldaren.model.LoadState2

internal class SquareLoadingObserver<T>(private val feedsFragment: SquareFeedsFragment) : Observer<T> {
    override fun onChanged(it: T) {
        val status: LoadState2 = it as LoadState2
        AppUtils.logDebug("SquareFindLabelFragment_ squareRequestStatus is $status")
        // This compares by identity with the LOADING constant; every other state dismisses the
        // progress bar and stops both the refresh and the load-more animations.
        if (status !== LoadState2.LOADING) {
            EldarenNetLoadingUtil.dismissProgressBar(feedsFragment.mActivity)
            feedsFragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            // Passing true to finishLoadMore reports the load to the refresh layout as successful.
            feedsFragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(true)
        }
    }

}
