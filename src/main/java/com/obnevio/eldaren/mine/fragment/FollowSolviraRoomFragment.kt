/*
 * Shows the rooms the user follows in a pull-to-refresh list: two grid columns on tablets and a
 * single vertical column otherwise. loadPage starts each fetch through the activity-scoped
 * SolviraRoomViewModel, and results come back through followRoomLiveData to a FollowRoomObserver.
 * Refresh and load-more gestures go to listener objects built with this fragment. The companion
 * extensions expose the adapter, an empty-view update and loadPage. Tapping a room opens
 * SolviraRoomActivity with that room's collection guid.
 */
package com.obnevio.eldaren.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.SolviraRoomActivity
import com.obnevio.eldaren.bean.FollowRoomResult
import com.obnevio.eldaren.mine.adapter.FollowSolviraRoomAdapter
import com.obnevio.eldaren.repository.network.body.Pagination
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.viewmodel.SolviraRoomViewModel
import com.obnevio.eldaren.widget.smart_refresh.RefreshHeaderView

class FollowSolviraRoomFragment : EvernoteFragment() {

    /**
     * Scoped to the host activity, so other fragments of that activity get the same instance.
     */
    private val viewModel by activityViewModels<SolviraRoomViewModel>()

    /**
     * Assigned in onViewCreated. loadPage must not run before then, because its offline branch
     * uses this view.
     */
    lateinit var refreshView: SmartRefreshLayout

    /**
     * The paging cursor sent with each fetch. A refresh replaces it with a new one (page size 20,
     * empty pageBreak), while load-more sends the current object unchanged.
     */
    var pagination = Pagination()

    /**
     * Built on first access without locking, so it should only be touched from the main thread. A
     * room without a collectionGuid is opened with an empty string.
     */
    val adapter: FollowSolviraRoomAdapter by lazy(LazyThreadSafetyMode.NONE) {
        FollowSolviraRoomAdapter { kollectorsCard ->
            SolviraRoomActivity.launch(getHostActivity(), kollectorsCard.collectionGuid ?: "")
        }
    }

    companion object {

        // 根据列表是否有内容，调整是否显示空view
        fun FollowSolviraRoomFragment.updateEmptyView() {
            // Uses requireView, so it throws if called while the fragment has no view.
            val emptyTips = requireView().findViewById<TextView>(R.id.empty_text)
            emptyTips.visibility = if(this.adapter.itemCount == 0) View.VISIBLE else View.GONE
        }

        // 获取 Adapter
        fun FollowSolviraRoomFragment.getAdapter() = this.adapter

        // 上拉或下拉刷新，请求数据
        fun FollowSolviraRoomFragment.loadPageFromFragment(isRefresh: Boolean) = this.loadPage(isRefresh)
    }

    override fun getFragmentName(): String {
        return "FollowSolviraRoomFragment"
    }

    override fun getDialogId(): Int {
        return 0
    }
//region 下拉刷新, 上拉加载

    fun loadPage(isRefresh: Boolean) {
        // When offline, a toast is shown and refreshView is called for the matching mode, and the
        // fetch below is skipped.
        if(ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ToastUtils.showText(getString(R.string.solvira_net_error), Toast.LENGTH_LONG)
            when {
                isRefresh -> {
                    // Ends the pull-to-refresh indicator, since no fetch will finish it.
                    refreshView.finishRefresh()
                }
                else -> {
                    // Passing true ends load-more as a success even though nothing was fetched.
                    refreshView.finishLoadMore(true)
                }
            }
            return
        }
        if(isRefresh) {
            // A refresh starts from the first page, so the old cursor is discarded before
            // fetching.
            pagination = Pagination()
            pagination.pageSize = 20
            pagination.pageBreak = ""
        }
        // Nothing is returned here; the result arrives later through followRoomLiveData.
        viewModel.fetchFollowRoom(isRefresh,pagination)
    }

//endregion

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_follow_solvira_room, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        refreshView = view.findViewById(R.id.refresh_layout)
        val refreshHeaderView = view.findViewById<RefreshHeaderView>(R.id.header_view)
        (requireView().findViewById(R.id.recycler_view) as RecyclerView).layoutManager = if(TabletUtils.isTablet()) GridLayoutManager(requireActivity(), 2) else LinearLayoutManager(requireActivity())
        (requireView().findViewById(R.id.recycler_view) as RecyclerView).adapter = adapter

        val refreshListener = FollowRefreshListener(this)
        val loadMoreListener = FollowLoadMoreListener(this)

        (requireView().findViewById(R.id.refresh_layout) as SmartRefreshLayout).setOnRefreshListener(refreshListener)
        (requireView().findViewById(R.id.refresh_layout) as SmartRefreshLayout).setOnLoadMoreListener(loadMoreListener)

        val followRoomObserver = FollowRoomObserver<FollowRoomResult>(this)

        // Tied to viewLifecycleOwner, so delivery stops when the view is destroyed. A recreated
        // view observes afresh without piling up observers.
        viewModel.followRoomLiveData.observe(viewLifecycleOwner, followRoomObserver)
        // Loads the first page as a refresh once the list, the listeners and the observer are in
        // place.
        loadPage(true)

        // Records a show event each time this fragment's view is created.
        EldarenTracker.track {
            event("my_gallery", "show", "follow_gallery", "mine", "show")
        }
    }

}
