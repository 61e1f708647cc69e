/*
 * Applies each page of square feed results to the adapter and paging state, only while the
 * fragment is resumed; other responses are dropped without moving the cursor.
 */
package com.obnevio.eldaren.fragment

import app.util.AppUtils
import androidx.lifecycle.Observer
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.CollectionPublishItem
import com.obnevio.eldaren.bean.ListCollectionsResponse

internal class SquareFeedsObserver(private val fragment: SquareFeedsFragment) :
    Observer<ListCollectionsResponse> {
    override fun onChanged(it: ListCollectionsResponse) {
        if (SquareFeedsFragment.isResumed(fragment)) {
            AppUtils.logDebug("SquareFindLabelFragment_ squareShopList is $it ")
            val pageBreak = it.page.pageBreak
            // The second argument is true while pageCursor is null; it becomes non-null once a
            // response here stores its pageBreak.
            fragment.squareAdapter.addItems(
                it.collections.map { collection ->
                    return@map CollectionPublishItem(collection)
                },
                fragment.pageCursor == null
            )
            // A blank pageBreak, empty or whitespace only, turns off load-more and hides the
            // footer; any other value turns both on.
            val noMoreData = pageBreak.isBlank()
            fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                .setEnableLoadMore(noMoreData.not())
            fragment.squareAdapter.setShowFooter(noMoreData.not())
            fragment.pageCursor = it.page.pageBreak
        }
    }
}
