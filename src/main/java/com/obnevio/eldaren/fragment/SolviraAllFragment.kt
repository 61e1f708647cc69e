/*
 * Keeps a paged list of solviras in step with the view model. initData asks the view model to
 * load, and the LiveData observers registered in setupViews apply search results, untagged item
 * lists, thumbnail updates and filter changes to solviraList and the adapter. The two result
 * observers act only when the result's showFrom is the same object as this fragment's, and they
 * set pageIndex from the paging total. Insert, archive and delete events change the adapter
 * directly, move pageIndex by one and call loadPage. An RxBus subscriber also drops items from the
 * untagged list once an update gives them tags.
 */
package com.obnevio.eldaren.fragment

import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import androidx.lifecycle.Observer
import app.util.AppUtils
import com.evernote.Pref
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraTag
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.EldarenClipRemindCardActivity
import com.obnevio.eldaren.bean.SolviraSearchResult
import com.obnevio.eldaren.bean.RxSolviraResBean
import com.obnevio.eldaren.bean.ScreenResultBean
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListWithoutTagResponse
import com.obnevio.eldaren.util.SolviraEventBean
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.viewmodel.SolviraViewModel
import com.obnevio.rxbus.RxBusSubscribe
import solvira.SolviraType
import eldaren.model.CollectionAction
import eldaren.model.ShowFrom

/**
 * Shows every solvira, optionally narrowed by a tag or by screen conditions. It is driven by
 * view model LiveData and by RxBus events.
 */
class SolviraAllFragment : SolviraBaseFragment() {

    /**
     * Builds fragments and holds the insert and remove steps that the event observers share.
     */
    companion object Factory {
        /**
         * The tag is stored under "solvira_label", the key initShowFrom reads back. The view model
         * is set on the instance rather than in the arguments, and a null model leaves viewModel
         * as it was.
         */
        fun newInstance(
            model: SolviraViewModel?,
            showFrom: ShowFrom,
            tag: SolviraTag?
        ): SolviraAllFragment {
            val fragment = SolviraAllFragment()
            val bundle = Bundle()
            bundle.putSerializable("show_from", showFrom)
            // With no tag the key is absent, so initShowFrom reads null, and together with
            // FROM_LABEL that marks the untagged list.
            if (tag != null) {
                bundle.putParcelable("solvira_label", tag)
            }
            fragment.arguments = bundle
            if (model != null) {
                fragment.viewModel = model
            }
            return fragment
        }
        /**
         * Drops the item from the adapter and lowers pageIndex by one, the reverse of the +1 in
         * insertSolvira, then refreshes the empty view and calls loadPage.
         */
        private fun removeSolvira(fragment: SolviraAllFragment, solvira: Solvira) {
            fragment.solviraHomeListAdapter.removeSolvira(solvira)
            fragment.pageIndex -= 1
            fragment.updateEmptyView()
            fragment.loadPage()
        }

        /**
         * When solviraList is empty, the item goes into solviraList and the adapter gets the whole
         * list through setKollections. Otherwise only the adapter receives the item, and
         * solviraList is left as it is.
         */
        private fun insertSolvira(fragment: SolviraAllFragment, solvira: Solvira) {
            fragment.pageIndex += 1
            if (fragment.solviraList.isEmpty()) {
                fragment.solviraList.add(solvira)
                fragment.solviraHomeListAdapter.setKollections(fragment.solviraList)
            } else {
                fragment.solviraHomeListAdapter.insertSolvira(solvira, false)
            }
            fragment.updateEmptyView()
            fragment.loadPage()
        }
    }

    /**
     * Loads with the current screen conditions and, when a tag was passed, its id. If viewModel is
     * null, nothing loads.
     */
    override fun initData() {
        viewModel?.loadKollections(mActivity, false, screenResultBean, solviraTag?.tagId)
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop with the view. With a null
     * viewModel, none are set.
     */
    override fun setupViews() {
        viewModel?.let { model ->
            // 搜索结果
            model.searchResultLive.observe(viewLifecycleOwner, SearchResultObserver(model, this))
            // 无标签信呗条目列表
            model.itemListLive.observe(viewLifecycleOwner, ItemListObserver(model, this))
            // 信呗条目更新事件
            model.updateLive.observe(viewLifecycleOwner, ItemEventObserver(model, this))
            // Rx 结果更新
            model.rxResultLive.observe(viewLifecycleOwner, Observer { task ->
                val bean = task as RxSolviraResBean
                // The value is cast to RxSolviraResBean, so any other type throws
                // ClassCastException.
                solviraHomeListAdapter.updateThumbnail(bean)
            })
            // 各种类型筛选信呗
            model.filterTypeLive.observe(viewLifecycleOwner, ScreenTypeObserver(model, this))
            // 筛选条件变更
            model.screenResultLive.observe(viewLifecycleOwner, ScreenResultObserver(model, this))
        }
    }

    /**
     * Results whose showFrom is not this fragment's own instance are ignored. A failed request
     * only stops both refresh indicators.
     */
    private class SearchResultObserver(
        private val model: SolviraViewModel,
        private val fragment: SolviraAllFragment
    ) : Observer<Any?> {
        override fun onChanged(task: Any?) {
            val result = task as SolviraSearchResult
            if (result.requestSuccess) {
                if (fragment.showFrom === result.showFrom) {
                    fragment.markRefreshTime()
                    val items = result.items
                    fragment.paging = result.paging
                    // pageIndex takes the total count rather than a page number, and insert and
                    // remove later move it by one.
                    fragment.pageIndex = fragment.paging.total
                    // Load more stays enabled only while paging reports more data.
                    fragment.refreshView.setEnableLoadMore(fragment.paging.hasMore())
                    // The first page replaces the list and the yesterday card. Later pages append
                    // to the adapter and to solviraList, which must stay in step.
                    if (fragment.paging.isFirstPage) {
                        fragment.solviraList.clear()
                        fragment.solviraList.addAll(items)
                        val yesterdayCard = result.yesterdayCard
                        fragment.solviraHomeListAdapter.replaceAll(fragment.solviraList, yesterdayCard)
                        fragment.refreshView.finishRefresh()
                        fragment.updateEmptyView()
                        // The total is copied to the view model only on the first page.
                        model.totalCount = fragment.paging.total
                        if (yesterdayCard != null) {
                            // A card display is tracked only when the result carried a yesterday
                            // card.
                            EldarenTracker.trackCard("topcard", "show")
                        }
                    } else {
                        fragment.solviraHomeListAdapter.appendKollections(items)
                        fragment.solviraList.addAll(items)
                        fragment.refreshView.finishLoadMore(true)
                    }
                    // After either branch, the end marker item is appended when paging says that
                    // no more data remains.
                    if (fragment.paging.showNoMore()) {
                        fragment.solviraHomeListAdapter.addEmptyItem()
                    }
                }
            } else {
                // A failure finishes both refresh and load-more, whichever one was running.
                fragment.refreshView.finishRefresh()
                fragment.refreshView.finishLoadMore(true)
            }
        }
    }

    /**
     * Unlike search results, a null response or an empty item list goes to the else branch, and
     * paging is patched field by field instead of being replaced.
     */
    private class ItemListObserver(
        private val model: SolviraViewModel,
        private val fragment: SolviraAllFragment
    ) : Observer<Any?> {
        override fun onChanged(task: Any?) {
            val response = task as GetCollectionItemListWithoutTagResponse?
            if (response != null && response.items.isNotEmpty()) {
                if (fragment.showFrom === response.showFrom) {
                    fragment.markRefreshTime()
                    val items = response.items
                    // Only pageSize and total are copied, so isFirstPage below is read from the
                    // paging state already held.
                    fragment.paging.pageSize = response.page.pageSize
                    fragment.paging.total = response.total
                    fragment.pageIndex = fragment.paging.total
                    // Load more here depends on pageBreak being non-empty rather than on
                    // paging.hasMore().
                    fragment.refreshView.setEnableLoadMore(response.page.pageBreak.isNotEmpty())
                    if (fragment.paging.isFirstPage) {
                        fragment.solviraList.clear()
                        fragment.solviraList.addAll(items)
                        fragment.solviraHomeListAdapter.replaceAll(fragment.solviraList, null)
                        fragment.refreshView.finishRefresh()
                        fragment.updateEmptyView()
                        model.totalCount = fragment.paging.total
                    } else {
                        fragment.solviraHomeListAdapter.appendKollections(items)
                        fragment.solviraList.addAll(items)
                        fragment.refreshView.finishLoadMore(true)
                    }
                    if (fragment.paging.showNoMore()) {
                        fragment.solviraHomeListAdapter.addEmptyItem()
                    }
                }
            } else {
                // An empty response for this list clears the display only when total is 0. Other
                // empty or null responses keep the current items.
                if (response != null && fragment.showFrom === response.showFrom && response.total == 0) {
                    fragment.solviraList.clear()
                    fragment.solviraHomeListAdapter.replaceAll(fragment.solviraList, null)
                }
                fragment.refreshView.finishRefresh()
                fragment.refreshView.finishLoadMore(true)
            }
        }
    }

    /**
     * Applies one SolviraUpdateBean per change. STAR and UPDATE redraw the item in place without
     * touching pageIndex, and actions not listed are ignored.
     */
    private class ItemEventObserver(
        private val model: SolviraViewModel,
        private val fragment: SolviraAllFragment
    ) : Observer<Any?> {
        override fun onChanged(task: Any?) {
            val updateBean = task as SolviraViewModel.SolviraUpdateBean
            val operation = updateBean.operation
            val solvira = updateBean.solvira
            when (operation) {
                CollectionAction.INSERT -> insertSolvira(fragment, solvira)
                CollectionAction.STAR, CollectionAction.UPDATE -> {
                    fragment.solviraHomeListAdapter.updateItem(solvira)
                }
                // Checks run top to bottom. In archive mode the item leaves the list. Otherwise an
                // item that is now archived leaves it, and the tip screen is shown first. Under
                // the shorthand filter a non-shorthand item is skipped. Anything else, such as an
                // unarchived item, is inserted.
                CollectionAction.ARCHIVE -> {
                    when {
                        fragment.isArchiveMode() -> {
                            removeSolvira(fragment, solvira)
                        }
                        solvira.isArchive -> {
                            var showTipsPref = Pref.SHOW_ARCHIVE_TIPS
                            // The preference is set to true right after launch, so the tip
                            // activity opens only while it is still false.
                            if (!showTipsPref.value()) {
                                val intent = Intent(fragment.mActivity, EldarenClipRemindCardActivity::class.java)
                                intent.putExtra("extra_is_tips", true)
                                // The tip screen opens without a transition animation.
                                intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                                fragment.mActivity.startActivity(intent)
                                showTipsPref.set(true)
                            }
                            removeSolvira(fragment, solvira)
                        }
                        // Two different type classes meet here: the filter value (SolviraType) and
                        // the stored entity type (KollectionType).
                        model.filterTypeLive.value == SolviraType.SHORTHAND_TYPE
                                && solvira.type != com.evernote.android.room.types.KollectionType.SHORTHAND -> {
                            return
                        }
                        else -> {
                            insertSolvira(fragment, solvira)
                        }
                    }
                }
                CollectionAction.DELETE -> {
                    removeSolvira(fragment, solvira)
                }
                else -> {

                }
            }
        }
    }

    /**
     * Any filter type other than COMMENT_TYPE resets the screen conditions to a fresh
     * ScreenResultBean for this showFrom and reloads. Unlike initData, no tag id is passed.
     */
    private class ScreenTypeObserver(
        private val model: SolviraViewModel,
        private val fragment: SolviraAllFragment
    ) : Observer<Any?> {
        override fun onChanged(task: Any?) {
            if (task !== SolviraType.COMMENT_TYPE) {
                fragment.screenResultBean = ScreenResultBean(showFrom = fragment.showFrom)
                model.loadKollections(fragment.mActivity, false, fragment.screenResultBean)
            }
        }
    }

    /**
     * New screen conditions are adopted only when their showFrom is this fragment's. The reload
     * then uses them, again without a tag id.
     */
    private class ScreenResultObserver(
        private val model: SolviraViewModel,
        private val fragment: SolviraAllFragment
    ) : Observer<Any?> {
        override fun onChanged(task: Any?) {
            val bean = task as ScreenResultBean
            if (fragment.showFrom === bean.showFrom) {
                fragment.screenResultBean = bean
                model.loadKollections(fragment.mActivity, false, bean)
            }
        }
    }

    /**
     * The base setup runs first, then the optional tag is read. FROM_LABEL with no tag is the
     * untagged list, which sends a show tracking event each time this runs.
     */
    override fun initShowFrom() {
        super.initShowFrom()
        solviraTag = arguments?.getParcelable("solvira_label")
        if (showFrom === ShowFrom.FROM_LABEL && solviraTag == null) {
            EldarenTracker.track {
                category = "notag"
                action = "notag_show"
                label = "notag_detail"
                type = "show"
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 监听信呗更新事件
     */
    @RxBusSubscribe
    @Keep
    fun receiveSolviraEvent(eventBean: SolviraEventBean) {
        // @Keep stops code shrinking from dropping this method, which has no direct caller here.
        // In the "no tag" list, an update that gives a shown item tags removes it, with the same
        // pageIndex step as removeSolvira. Every other event is only logged.
        val operation = eventBean.operateType
        // This is the same test that initShowFrom uses for the untagged list.
        val isNoTagLabel = showFrom === ShowFrom.FROM_LABEL && solviraTag == null
        if (operation == CollectionAction.UPDATE && isNoTagLabel) {
            val tags = eventBean.solvira.tags
            // Acts only when the item now carries at least one tag and the adapter still contains
            // it.
            if (tags != null && tags.isNotEmpty() && solviraHomeListAdapter.containsSolvira(eventBean.solvira)) {
                solviraHomeListAdapter.removeSolvira(eventBean.solvira)
                pageIndex -= 1
                updateEmptyView()
                loadPage()
                // The user is told that the item left this list.
                ToastUtils.showLong(R.string.toast_tag_deleted)
            }
        }
        AppUtils.logDebug("receiveSolviraEvent $eventBean")
    }
}
