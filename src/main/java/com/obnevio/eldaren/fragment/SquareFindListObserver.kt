/*
 * Feeds each discovery page state into the square feed adapter while the fragment is resumed. It
 * keeps two cursors, and together they decide whether more pages can load and whether the footer
 * shows.
 */
package com.obnevio.eldaren.fragment

import androidx.lifecycle.Observer
import app.util.AppUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.CollectionPublishItem
import com.obnevio.eldaren.viewmodel.CollectorSquareVM

internal class SquareFindListObserver<T>(private val feedsFragment: SquareFeedsFragment) : Observer<T> {
    override fun onChanged(t: T) {
        val state: CollectorSquareVM.SquareState = t as CollectorSquareVM.SquareState
        // States that arrive while the fragment is not resumed are dropped, and both cursors stay
        // unchanged.
        if (!SquareFeedsFragment.isResumed(feedsFragment)) {
            return
        }
        val pageBreak: String = state.pageBreak
        val nextCursor: String = state.shopPageBreak
        // More data exists while either cursor is non-blank; for example, a blank pageBreak with a
        // shopPageBreak of "5" still enables load more.
        val hasMoreData: Boolean = !(pageBreak.isBlank() && nextCursor.isBlank())
        feedsFragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(hasMoreData)
        val squareFindList: List<CollectionPublishItem> = state.items
        AppUtils.logDebug("SquareFindLabelFragment_ squareFindList size  ${squareFindList.size} ")
        // A null page cursor marks the first page and is passed to the adapter as true; it must be
        // read before setPageCursor overwrites it below.
        SquareFeedsFragment.getSquareAdapter(feedsFragment).addItems(squareFindList,
                SquareFeedsFragment.getPageCursor(feedsFragment) == null)
        SquareFeedsFragment.setPageCursor(feedsFragment, pageBreak)
        SquareFeedsFragment.setNextCursor(feedsFragment, nextCursor)
        SquareFeedsFragment.getSquareAdapter(feedsFragment).setShowFooter(hasMoreData)
    }

}
