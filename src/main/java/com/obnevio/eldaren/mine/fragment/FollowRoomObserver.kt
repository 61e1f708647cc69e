/*
 * Applies each FollowRoomResult to the fragment's list and refresh layout. A result carrying both
 * page and items stores the page, then either replaces the adapter's rooms on refresh or appends
 * them on load more. Any other result ends both loading states and turns further loading off.
 */
package com.obnevio.eldaren.mine.fragment

import androidx.lifecycle.Observer
import com.evernote.util.StringUtils
import com.obnevio.eldaren.bean.FollowRoomResult
import com.obnevio.eldaren.mine.fragment.FollowSolviraRoomFragment.Companion.updateEmptyView

class FollowRoomObserver<T>(private val fragment: FollowSolviraRoomFragment) : Observer<T> {
    override fun onChanged(value: T) {
        val result = value as FollowRoomResult
        if (result.page != null && result.items != null) {
            fragment.pagination = result.page!!
            // Load more stays enabled only while the stored page has a non-empty pageBreak.
            fragment.refreshView.setEnableLoadMore(!StringUtils.isEmptyText(fragment.pagination.pageBreak))
            if (result.isRefresh) {
                fragment.adapter.clearRooms()
                fragment.adapter.addRooms(result.items!!)
                fragment.updateEmptyView()
                fragment.refreshView.finishRefresh()
            } else {
                fragment.refreshView.finishLoadMore(true)
                fragment.adapter.addRooms(result.items!!)
            }
            fragment.adapter.notifyDataSetChanged()
        } else {
            fragment.updateEmptyView()
            fragment.refreshView.finishRefresh()
            fragment.refreshView.finishLoadMore(true)
            fragment.refreshView.setEnableLoadMore(false)
        }
    }

}
