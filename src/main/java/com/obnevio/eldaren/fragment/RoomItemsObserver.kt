/*
 * Fills the article list of the search-all page from an items response while the search view model
 * is on page 1. It ends any refresh or load-more on the layout and hands the items to the adapter.
 * On a refresh, it records in refreshing whether the items came back empty. Together with
 * loadingMore from RoomCollectionsObserver, it shows the no-data view only when both rooms and
 * items came back empty.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.ListCollectionItemsResponse

internal class RoomItemsObserver(private val fragment: SolviraRoomSearchAllFragment) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        val roomCollectionInfo = t as ListCollectionItemsResponse
        if (fragment.searchViewModel.page == 1) {
            fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(true)
            fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                // More items exist while the view model holds an items page break.
                .setEnableLoadMore(fragment.searchViewModel.hasItemsPageBreak())
            fragment.contentAdapter.replaceItems(
                roomCollectionInfo.items,
                fragment.searchViewModel.isItemsRefresh
            )
            if (fragment.searchViewModel.isItemsRefresh) {
                // For example, a refresh that finds no items after the rooms also came back empty
                // hides the refresh layout and shows ll_no_data.
                fragment.refreshing = roomCollectionInfo.items.isEmpty()
                fragment.requireView().findViewById<TextView>(R.id.tv_article).visibility =
                    if (!fragment.refreshing) View.VISIBLE else View.GONE
                fragment.requireView().findViewById<LinearLayoutCompat>(R.id.ll_no_data).visibility =
                    if (fragment.loadingMore && fragment.refreshing) View.VISIBLE else View.GONE
                fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).visibility =
                    if (fragment.loadingMore && fragment.refreshing) View.GONE else View.VISIBLE
            }
        }
    }
}
