/*
 * Drives the paged search result screen. loadNextPage asks the view model for the next page, and
 * initObserve attaches one observer per result type, each of which hands data back to this
 * fragment and sets the title. Failed responses reach showRefreshError, and ResponseStatus(0, "")
 * is used when a response has no status.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.Paging
import com.obnevio.eldaren.bean.ResponseStatus

class SolviraSearchResultFragment : SolviraSearchFragment() {

    override fun loadNextPage() {
        // With no paging yet this requests page 1 with a page size of 10, and the without-tag flag
        // defaults to false.
        searchViewModel.search(searchViewModel.key, paging?.nextPageNo() ?: 1, paging?.pageSize ?: 10, isSearchForWithoutTag = pendingIntent?.getBooleanExtra("search_is_search_without_tag", false) ?: false)
    }

    override fun updateRefreshState(paging: Paging) {
        super.updateRefreshState(paging)
        // The toast appears only when a later page ends the results, so a single page of 8 results
        // with no more pages shows none.
        if (!paging.hasMore() && paging.total > 0 && !paging.isFirstPage) {
            ToastUtils.showLong(R.string.eldaren_no_more_data_tip)
        }
    }

    override fun toggleNoDataView(showNoData: Boolean, isRefresh: Boolean) {
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_no_data).run {
            // Only showNoData decides visibility; isRefresh is not used here.
            visibility = if (showNoData) View.VISIBLE else View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The label title and the label flow layout are hidden on the result page.
        requireView().findViewById<TextView>(R.id.tv_label_title).visibility = View.GONE
        requireView().findViewById<FlowLayout>(R.id.fl_label).visibility = View.GONE
    }

    override fun initObserve() {
        // Pull-to-refresh is turned off on this screen.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(false)

        searchViewModel.collectionResult.observe(viewLifecycleOwner, SearchResultObserver({
            showRefreshError(it.status ?: ResponseStatus(0, ""))
        }, this))

        searchViewModel.collectionWithoutTagResult.observe(viewLifecycleOwner, ItemsObserver({
            showRefreshError(it.status ?: ResponseStatus(0, ""))
        }, this))

        searchViewModel.loadingLiveData.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t != null) {
                    // Any non-null loading value, true or false, empties the collection list and
                    // clears the title text.
                    adapter.setKollections(ArrayList())
                    requireView().findViewById<TextView>(R.id.tv_collect_title).text = ""
                }
            }
        })
        searchViewModel.annotationResult.observe(viewLifecycleOwner, CommentsObserver({
            showRefreshError(it.status ?: ResponseStatus(0, ""))
        }, this))
        searchViewModel.annotationWithoutTagResult.observe(viewLifecycleOwner, CommentListObserver({
            showRefreshError(it.status ?: ResponseStatus(0, ""))
        }, this))
    }

}
