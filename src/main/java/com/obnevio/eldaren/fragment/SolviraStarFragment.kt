/*
 * Shows the starred Solvira list. initData asks the SolviraViewModel to load items under the
 * current screen filter. setupViews then observes three streams: paged search results fill
 * solviraList and the adapter, update events add or remove single items so that only starred,
 * unarchived ones stay listed, and filter results trigger a reload when they are addressed to this
 * fragment. solviraList, pageIndex and the adapter are inherited state that these handlers keep in
 * step.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.bean.SolviraSearchResult
import com.obnevio.eldaren.bean.ScreenResultBean
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.viewmodel.SolviraViewModel
import eldaren.model.CollectionAction

class SolviraStarFragment : SolviraBaseFragment() {

    companion object {
        /**
         * Matches by guid, so a changed copy of an item still finds the listed entry. An item that
         * isn't listed is ignored, and nothing else happens.
         */
        private inline fun SolviraStarFragment.removeSolvira(solvira: Solvira) {
            val index = solviraList.indexOfFirst { it.guid == solvira.guid }
            if (index >= 0) {
                this.solviraList.removeAt(index)
                solviraHomeListAdapter.removeSolvira(solvira)
                // pageIndex tracks the number of loaded items, so removing one item takes it from,
                // say, 20 to 19 before loadPage runs.
                pageIndex -= 1
                loadPage()
                updateEmptyView()
            }
        }

        /**
         * Appends without checking for duplicates; the STAR branch checks guid membership before
         * calling this.
         */
        private inline fun SolviraStarFragment.addSolvira(solvira: Solvira) {
            pageIndex += 1
            solviraList.add(solvira)
            if (solviraList.isEmpty()) {
                solviraHomeListAdapter.setKollections(solviraList)
            } else {
                solviraHomeListAdapter.insertSolvira(solvira, true)
            }
            loadPage()
            updateEmptyView()
        }
    }

    override fun initData() {
        viewModel?.let {
            // Passing the stored screenResultBean keeps reloads under whatever filter was last
            // applied to this fragment.
            it.loadKollections(mActivity, screenResultBean = this.screenResultBean)
        }
        EldarenTracker.sendEvent("index", "like_pv", null)
    }

    override fun setupViews() {

        viewModel?.let { viewModel ->
            viewModel.moreResultLive.observe(
                viewLifecycleOwner,
                SolviraSearchResultObserver(viewModel, this)
            )

            viewModel.updateLive.observe(viewLifecycleOwner) { bean ->
                bean as SolviraViewModel.SolviraUpdateBean
                when (bean.operation) {
                    CollectionAction.STAR -> {
                        // The guid check stops a repeated star event from adding the same item
                        // twice, and stops an unstar event from removing an item that isn't
                        // listed.
                        val hasItem = this.solviraList.any { it.guid == bean.solvira.guid }
                        if (bean.solvira.isStar && !hasItem) {
                            addSolvira(bean.solvira)
                        }
                        if (!bean.solvira.isStar && hasItem) {
                            removeSolvira(bean.solvira)
                        }
                    }
                    CollectionAction.DELETE -> {
                        // A deleted item that isn't listed is a no-op inside removeSolvira.
                        removeSolvira(bean.solvira)
                    }
                    CollectionAction.ARCHIVE -> {
                        // Archive events only matter for starred items: archiving removes the item
                        // from this list, and unarchiving adds it back.
                        if (bean.solvira.isStar) {
                            if (bean.solvira.isArchive) {
                                removeSolvira(bean.solvira)
                            } else {
                                addSolvira(bean.solvira)
                            }
                        }
                    }
                    CollectionAction.UPDATE -> {
                        // Only the adapter row is refreshed; solviraList and pageIndex are
                        // unchanged.
                        solviraHomeListAdapter.updateItem(bean.solvira)
                    }
                    else -> {
                    }
                }
            }

            viewModel.screenResultLive.observe(viewLifecycleOwner, SolviraScreenResultObserver(viewModel, this))
        }
    }


    private class SolviraSearchResultObserver(
        private val viewModel: SolviraViewModel,
        private val fragment: SolviraStarFragment
    ) : Observer<Any?> {
        override fun onChanged(result: Any?) {
            // The cast assumes this LiveData emits only SolviraSearchResult; any other value
            // throws ClassCastException.
            val screenResult = result as SolviraSearchResult
            if (screenResult.requestSuccess) {
                fragment.markRefreshTime()
                val items = screenResult.items
                fragment.paging = screenResult.paging
                // The server's total replaces the local item counter that addSolvira and
                // removeSolvira adjust.
                fragment.pageIndex = fragment.paging.total
                fragment.refreshView.setEnableLoadMore(fragment.paging.hasMore())
                // The first page replaces both the adapter and solviraList. Later pages append
                // to both, so the two stay in the same order.
                if (fragment.paging.isFirstPage) {
                    fragment.solviraList.clear()
                    fragment.solviraHomeListAdapter.setKollections(items)
                    fragment.refreshView.finishRefresh()
                    fragment.updateEmptyView()
                    // The page count is reported to the view model only for the first page.
                    viewModel.setPageCount(fragment.paging.total)
                } else {
                    fragment.solviraHomeListAdapter.appendKollections(items)
                    fragment.refreshView.finishLoadMore(true)
                }
                // Runs for both branches, after the first page has cleared the list, so the list
                // holds exactly the items given to the adapter.
                fragment.solviraList.addAll(items)
                if (fragment.paging.showNoMore()) {
                    // A trailing empty item marks the end when paging reports there is nothing
                    // more to show.
                    fragment.solviraHomeListAdapter.addEmptyItem()
                }
            } else {
                // On failure both indicators are stopped, whichever one was running, and the
                // load-more indicator is marked unsuccessful.
                fragment.refreshView.finishRefresh()
                fragment.refreshView.finishLoadMore(false)
            }
        }
    }

    private class SolviraScreenResultObserver(
        private val viewModel: SolviraViewModel,
        private val fragment: SolviraStarFragment
    ) : Observer<Any?> {
        override fun onChanged(result: Any?) {
            val screenResultBean = result as ScreenResultBean
            // Filter results meant for other screens are ignored. A matching result is stored
            // first, so later initData reloads reuse the same filter.
            if (screenResultBean.showFrom == fragment.showFrom) {
                fragment.screenResultBean = screenResultBean
                viewModel.loadKollections(fragment.mActivity, screenResultBean = screenResultBean)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A show event is sent on every resume, in addition to the one-time like_pv event in
        // initData.
        EldarenTracker.sendEvent(
            "like", "show", null,
            Pair("page", "index"),
            Pair("event_type", "show")
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //收藏页面始终支持下拉刷新
        setRefreshEnabled(true)
    }
}
