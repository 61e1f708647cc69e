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
        // As with room collections, only page 1 responses update this list.
        if (fragment.searchViewModel.getPage() == 1) {
            fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(true)
            fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                .setEnableLoadMore(fragment.searchViewModel.getHasMore())
            // The adapter receives the refresh flag together with the items.
            fragment.contentAdapter.addRoomInfos(
                roomCollectionInfo.items,
                fragment.searchViewModel.isRefresh()
            )
            // An empty refresh result sets refreshing to true and hides the article header. The
            // no-data view also needs loading-more, which RoomCollectionsObserver sets.
            if (fragment.searchViewModel.isRefresh()) {
                fragment.setRefreshing(roomCollectionInfo.items.isEmpty())
                fragment.requireView().findViewById<TextView>(R.id.tv_article).visibility =
                    if (!fragment.getRefreshing()) View.VISIBLE else View.GONE
                fragment.requireView().findViewById<LinearLayoutCompat>(R.id.ll_no_data).visibility =
                    if (fragment.getLoadingMore() && fragment.getRefreshing()) View.VISIBLE else View.GONE
                fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).visibility =
                    if (fragment.getLoadingMore() && fragment.getRefreshing()) View.GONE else View.VISIBLE
            }
        }
    }
}
