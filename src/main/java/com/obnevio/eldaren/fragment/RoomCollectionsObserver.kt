/*
 * Fills the room row of the search-all page from a collections response, acting only when the
 * search view model is on page 1. It shows at most spanCount rooms and records in loadingMore
 * whether the result was empty. Together with the refreshing flag set by RoomItemsObserver, it
 * then decides between showing the no-data view and the refresh layout.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.ListCollectionsResponse

internal class RoomCollectionsObserver(private val fragment: SolviraRoomSearchAllFragment) :
    Observer<Any?> {
    override fun onChanged(t: Any?) {
        val roomCollectionInfo = t as ListCollectionsResponse
        if (fragment.searchViewModel.page == 1) {
            fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            fragment.singleAdapter.clearRoomInfos()
            // With spanCount 4, seven collections show only the first four, and three collections
            // show all three.
            fragment.singleAdapter.addRoomInfos(
                if (roomCollectionInfo.collections.size >= fragment.spanCount) roomCollectionInfo.collections.subList(
                    0,
                    fragment.spanCount
                ) else roomCollectionInfo.collections
            )
            fragment.singleAdapter.notifyDataSetChanged()

            fragment.requireView().findViewById<RelativeLayout>(R.id.ll_room).visibility = View.VISIBLE
            // An empty result hides the room row; the no-data view appears only if the items
            // result was also empty (refreshing true).
            if (roomCollectionInfo.collections.isEmpty()) {
                fragment.loadingMore = true
                fragment.requireView().findViewById<RelativeLayout>(R.id.ll_room).visibility = View.GONE
            } else {
                fragment.loadingMore = false
            }
            fragment.requireView().findViewById<LinearLayoutCompat>(R.id.ll_no_data).visibility =
                if (fragment.loadingMore && fragment.refreshing) View.VISIBLE else View.GONE
            fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).visibility =
                if (fragment.loadingMore && fragment.refreshing) View.GONE else View.VISIBLE
        }
    }
}
