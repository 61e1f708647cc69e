/*
 * Shows the followed-collections feed. Each subscription-list response either reveals the empty
 * view or appends its items to the square adapter. After that, the page cursor is advanced and
 * load more and the footer are turned on or off.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.CollectionPublishItem
import com.obnevio.eldaren.bean.GetSubscribedCollectionItemListResponse

internal class SquareFollowListObserver<T>(private val feedsFragment: SquareFeedsFragment) : Observer<T> {
    override fun onChanged(t: T) {
        val squareFollowList: GetSubscribedCollectionItemListResponse = t as GetSubscribedCollectionItemListResponse
        AppUtils.logDebug("SquareFindLabelFragment_ squareFollowList is $squareFollowList ")
        // Responses are logged even when the fragment is not resumed, but nothing else happens
        // then.
        if (!SquareFeedsFragment.isResumed(feedsFragment)) {
            return
        }
        val pageBreak: String = squareFollowList.page.pageBreak
        // Only this one cursor is checked here; a blank pageBreak disables load more and hides the
        // footer.
        val hasMoreData: Boolean = !pageBreak.isBlank()
        feedsFragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(hasMoreData)
        val publishItems: List<CollectionPublishItem> = squareFollowList.publishItems
        // The empty view appears only on the first page, which has a null cursor; an empty later
        // page keeps the list visible and adds an empty list to the adapter.
        if (SquareFeedsFragment.getPageCursor(feedsFragment) == null && publishItems.isEmpty()) {
            feedsFragment.requireView().findViewById<View>(R.id.view_empty).setVisibility(View.VISIBLE)
            feedsFragment.requireView().findViewById<RecyclerView>(R.id.rv_collector_square).setVisibility(View.GONE)
        } else {
            feedsFragment.requireView().findViewById<View>(R.id.view_empty).setVisibility(View.GONE)
            feedsFragment.requireView().findViewById<RecyclerView>(R.id.rv_collector_square).setVisibility(View.VISIBLE)
            SquareFeedsFragment.getSquareAdapter(feedsFragment).addItems(publishItems,
                    SquareFeedsFragment.getPageCursor(feedsFragment) == null)
        }
        // The cursor is stored after the first-page check, so the next response is treated as a
        // later page.
        SquareFeedsFragment.setPageCursor(feedsFragment, pageBreak)
        SquareFeedsFragment.getSquareAdapter(feedsFragment).setShowFooter(hasMoreData)
    }

}
