/*
 * Base for search screens. It shares one SolviraSearchViewModel across the host activity, inflates
 * layoutId, and builds a list adapter whose layout comes from a per-account view-mode preference.
 * onViewCreated calls setupViews and then initObserve, and subclasses supply both. Tapping a
 * Solvira card sends a tracking event chosen by the concrete subclass and opens the detail screen.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.evernote.Evernote
import com.evernote.android.room.entity.Solvira
import com.evernote.ui.EvernoteFragment
import com.evernote.util.ServiceLocator
import com.obnevio.collector.adapter.SolviraHomeLlistAdapter
import com.obnevio.eldaren.mine.dialog.LayoutType
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.routeToDetail
import com.obnevio.eldaren.util.toLayoutType
import com.obnevio.eldaren.viewmodel.SolviraSearchViewModel
import com.obnevio.utils.PrefUtil

abstract class SolviraBaseSearchFragment : EvernoteFragment() {

    companion object {
        const val DEFAULT_ID = 0
    }

    /**
     * activityViewModels scopes this to the host activity, so search fragments in the same
     * activity get the same instance.
     */
    protected val searchViewModel by activityViewModels<SolviraSearchViewModel>()

    /**
     * Created on first use without locking, so it must first be read from a single thread. The
     * preference key is "setting_view_mode_" followed by the account suffix when logged in, or by
     * nothing when logged out. A missing value falls back to the staggered grid.
     */
    protected val adapter by lazy(LazyThreadSafetyMode.NONE) {
        SolviraHomeLlistAdapter(
            mActivity,
            // 初始化布局方式（瀑布流 or 列表） - 默认双列瀑布流
            PrefUtil.getInt(
                Evernote.getEvernoteApplicationContext(),
                StringBuffer("setting_view_mode")
                    .append('_')
                    .append(
                        if (ServiceLocator.accountManager().isLoggedIn()) ServiceLocator.accountManager().accountSuffix else ""
                    )
                    .toString(),
                LayoutType.STAGGERED_GRID.type
            ).toLayoutType(),
            { item ->
                val data = item.data
                // Only Solvira items open the detail screen. The tracked event depends on which
                // subclass is showing, and other subclasses send none.
                if (data is Solvira) {
                    if (this is SolviraSearchRecordFragment) {
                        EldarenTracker.sendEvent("search_self", "search_recentread_click", "search_front")
                    } else if (this is SolviraSearchResultFragment) {
                        EldarenTracker.sendEvent("search_self", "search_result_card_click", "search_finish")
                    } else if (this is SolviraSearchFragment) {
                        EldarenTracker.sendEvent("search_self", "search_collect_card_click", "search_ing")
                    }
                    routeToDetail(getHostActivity(), data)
                }
            },
            null
        ).also {
            // Selection is enabled on the adapter for every subclass.
            it.setSelectionEnabled(true)
        }
    }
    protected abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutId, container, false)
    }

    abstract fun setupViews()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are set up before the observers are registered so the list has its targets.
        setupViews()
        initObserve()
    }

    /**
     * Reads the same preference key as the adapter, so both match unless the value changes between
     * reads. The staggered grid uses two vertical columns. The when has no else branch, so a new
     * LayoutType value makes this stop compiling until it is handled.
     */
    fun createLayoutManager(): RecyclerView.LayoutManager {
        val layoutType = PrefUtil.getInt(
            Evernote.getEvernoteApplicationContext(),
            StringBuffer("setting_view_mode")
                .append('_')
                .append(
                    if (ServiceLocator.accountManager().isLoggedIn()) ServiceLocator.accountManager().accountSuffix else ""
                )
                .toString(),
            LayoutType.STAGGERED_GRID.type
        ).toLayoutType()
        return when (layoutType) {
            LayoutType.STAGGERED_GRID -> StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
            LayoutType.LIST -> LinearLayoutManager(mActivity)
        }
    }

    abstract fun initObserve()

    /**
     * Every subclass reports DEFAULT_ID, which is 0.
     */
    override fun getDialogId(): Int {
        return DEFAULT_ID
    }

    /**
     * All subclasses share this one name.
     */
    override fun getFragmentName(): String {
        return "CollectionSearchFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
