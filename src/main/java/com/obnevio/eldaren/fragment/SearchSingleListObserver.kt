package com.obnevio.eldaren.fragment

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.ListCollectionsResponse

/**
 * Applies a search result to the list, the empty view and the refresh layout.
 */
internal class SearchSingleListObserver<T>(private val fragment: SolviraRoomSearchSingleFragment) : Observer<T> {
    override fun onChanged(t: T) {
        val response: ListCollectionsResponse = t as ListCollectionsResponse
        // Any response is ignored unless the page (tab type) is 2.
        if (fragment.searchViewModel.page != 2) {
            return
        }
        // The refresh layout is reset before the list changes, on every accepted response.
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(true)
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(fragment.searchViewModel.hasRoomsPageBreak())
        // On a refresh, the empty state is judged from this response alone and the list is cleared before
        // the collections are added.
        if (fragment.searchViewModel.isRoomsRefresh) {
            if (response.collections.isEmpty()) {
                fragment.requireView().findViewById<LinearLayoutCompat>(R.id.ll_no_data).setVisibility(View.VISIBLE)
                fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view).setVisibility(View.GONE)
            } else {
                fragment.requireView().findViewById<LinearLayoutCompat>(R.id.ll_no_data).setVisibility(View.GONE)
                fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view).setVisibility(View.VISIBLE)
            }
            fragment.adapter.clearRoomInfos()
        }
        fragment.adapter.addRoomInfos(response.collections)
        // Redraws the whole list, since addRoomInfos is given no positions.
        fragment.adapter.notifyDataSetChanged()

    }

}
