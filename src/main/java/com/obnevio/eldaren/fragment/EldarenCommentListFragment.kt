/*
 * Shows a pageable list of comments in a RecyclerView wrapped in a SmartRefreshLayout, filled from
 * LiveData on a SolviraViewModel. The factory stores the view type, bar type and optional label id
 * in the arguments and attaches the view model through a setter. onViewCreated reads those
 * arguments, builds the adapter and subscribes to the model's streams. Each page result replaces
 * the list when paging is on its first page and appends otherwise. Pull-to-refresh and load-more
 * both lead to loadComments, which resets paging on refresh and asks the model for the next page
 * with the current sort and label.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.collector.adapter.SolviraCommentAdapter
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.Paging
import com.obnevio.eldaren.bean.ScreenResultBean
import com.obnevio.eldaren.util.SolviraCommentEvent
import com.obnevio.eldaren.viewmodel.SolviraViewModel
import eldaren.model.ShowFrom
import eldaren.model.SortOrder
import logging.Logger2 as Logger

class EldarenCommentListFragment : EvernoteFragment() {
    companion object {
        fun newInstance(model: SolviraViewModel?, viewType: Int, showFrom: ShowFrom, labelId: Long?): EldarenCommentListFragment {
            val fragment = EldarenCommentListFragment()
            val bundle = Bundle()
            bundle.putInt("view_type", viewType)
            bundle.putSerializable("EXTRA_BAR_TYPE", showFrom)
            // The key is written only for a non-null id, so the labelId property, which checks
            // containsKey, yields null rather than 0 when no label was given.
            labelId?.let { bundle.putLong("label_id", labelId) }
            model?.let {
                fragment.setViewModel(it)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in onViewCreated, so createScreenResult must not run before that point or the
     * lateinit access throws.
     */
    private lateinit var showFrom: ShowFrom
    private lateinit var commentAdapter: SolviraCommentAdapter
    private var viewModel: SolviraViewModel? = null
    /**
     * A value of 0 subscribes to pageStateLive and 1 to refreshStateLive; any other value
     * subscribes to neither.
     */
    var viewType = 0
    private val commentItemsHolder = ArrayList<Any>()
    /**
     * Evaluated once on first access; later changes to arguments are not seen.
     */
    private val labelId: Long? by lazy {
        if (arguments != null && arguments!!.containsKey("label_id")) {
            arguments?.getLong("label_id")
        } else null
    }

    /**
     * Only SORT_OLD2NEW maps to ascending; every other value, including null when sortTypeLive has
     * not been set yet, falls through to DESC.
     */
    private fun createScreenResult(sortOrder: SortOrder?): ScreenResultBean {
        val result = ScreenResultBean(showFrom = showFrom)
        if (sortOrder == SortOrder.SORT_OLD2NEW) {
            result.orderBy = solvira.SortOrder.ASC
        } else {
            result.orderBy = solvira.SortOrder.DESC
        }
        return result
    }

    private val commentItems: ArrayList<Any>
        get() = commentItemsHolder
    /**
     * Replaced by the paging of each incoming state and reset to a fresh Paging on refresh; its
     * isFirstPage decides whether results replace or extend the list.
     */
    private var paging = Paging()

    fun setViewModel(model: SolviraViewModel) {
        this.viewModel = model
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_kolletor_comment_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getFragmentName(): String {
        return "EldarenCommentListFragment"
    }

    override fun onResume() {
        super.onResume()
        // isLastRefreshStale and markRefreshTime come from the base class; the adapter is redrawn
        // only when the last refresh is stale, and the time is then marked again.
        isLastRefreshStale.let {
            if (it) {
                commentAdapter.notifyDataSetChanged()
                markRefreshTime()
            }
        }
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to FROM_COMMENT when the argument is missing or is not a ShowFrom.
        showFrom = (arguments?.getSerializable("EXTRA_BAR_TYPE") as? ShowFrom) ?: ShowFrom.FROM_COMMENT
        // Bundle.getInt returns 0 for a missing key, so an absent view_type behaves like type 0.
        viewType = arguments?.getInt("view_type") ?: 0
        val logger = Logger.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "CommentByContentFragment_ viewShowType is $viewType")
        }
        commentAdapter = SolviraCommentAdapter(mActivity, EldarenCommentItemClickHandler(this))
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setLayoutManager(LinearLayoutManager(mActivity))
        recyclerView.setAdapter(commentAdapter)
        // With no view model attached, no observer is registered and the list stays empty;
        // loadComments likewise requests nothing.
        viewModel?.let { model ->
            model.progressLive.observe(viewLifecycleOwner, { value ->
                val event = value as SolviraCommentEvent
                // Each progress event is inserted into the adapter, and the total reported back is
                // the adapter's visible count rather than the paging total.
                commentAdapter.onItemInserted(event)
                model.setTotalCount(commentAdapter.visibleCount)
            })
            if (viewType == 0) {
                model.pageStateLive.observe(viewLifecycleOwner, { value ->
                    val state = value as SolviraViewModel.PageState
                    // An exhausted state only stops both spinners; items and paging are left as
                    // they were.
                    if (state.hasMore.not()) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(true)
                    } else {
                        val kollections = state.kollections
                        this.paging = state.paging
                        onCommentsLoaded(kollections)
                    }
                })
            }
            if (viewType == 1) {
                model.refreshStateLive.observe(viewLifecycleOwner, { value ->
                    val state = value as SolviraViewModel.PageState
                    if (state.hasMore.not()) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(true)
                    } else {
                        paging = state.paging
                        val resource = state.comments
                        onCommentsLoaded(resource)
                    }
                })
            }
            // Registered for every view type. Unlike onCommentsLoaded, it enables load-more and
            // the footer from the state's keyword instead of from paging.
            model.loadMoreStateLive.observe(viewLifecycleOwner, { value ->
                val state = value as SolviraViewModel.PageState
                if (state.hasMore.not()) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(true)
                } else {
                    paging = state.paging
                    paging.total = state.paging.total
                    val resource = state.comments
                    if (paging.isFirstPage) {
                        commentItems.clear()
                        commentItems.addAll(resource)
                        commentAdapter.setItems(commentItems)
                        commentAdapter.setViewMode(viewType)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                        updateEmptyView()
                        commentAdapter.setShowOriginal(ScreenUtils.isNetworkUnreachable(Evernote.getAppContext()))
                    } else {
                        commentItems.addAll(resource)
                        commentAdapter.addItems(resource)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(true)
                    }
                    // Example: a null or empty keyword disables load-more, and the next line
                    // passes true to hideEmptyFooter.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(!state.keyword.isNullOrEmpty())
                    commentAdapter.hideEmptyFooter(state.keyword.isNullOrEmpty())
                    model.setTotalCount(paging.total)
                }
            })
            // Each sort change starts a new load with a screen result built from the new order,
            // passing only the activity and that result.
            model.sortTypeLive.observe(viewLifecycleOwner, { value ->
                val sortOrder = value as SortOrder
                val result = createScreenResult(sortOrder)
                model.loadPage(mActivity, screenResult = result)
            })
        }
        // Both listeners receive this fragment so they can act on it when the user pulls or
        // scrolls to the end.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                .setOnRefreshListener(EldarenCommentRefreshListener(this))
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                .setOnLoadMoreListener(EldarenCommentLoadMoreListener(this))
    }

    internal fun loadComments(refresh: Boolean) {
        // When the network is unreachable it shows a toast and stops only the spinner that matches
        // the request; paging is left untouched.
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ToastUtils.showText(getString(R.string.solvira_net_error), Toast.LENGTH_LONG)
            if (refresh) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(true)
            }
        } else {
            if (refresh) {
                // Resetting paging makes the next result count as a first page, so
                // onCommentsLoaded replaces the list instead of appending.
                paging = Paging()
            }
            // The sort is read from the current sortTypeLive value; if that is still null,
            // createScreenResult picks DESC.
            viewModel?.loadPage(mActivity, refresh, createScreenResult(viewModel?.sortTypeLive?.value), labelId, paging)
        }
    }

    /**
     * Shared by the pageStateLive and refreshStateLive observers; it uses the paging that those
     * observers assign just before calling it.
     */
    private fun onCommentsLoaded(resource: List<Any>) {
        if (paging.isFirstPage) {
            commentItems.clear()
            commentItems.addAll(resource)
            commentAdapter.setItems(commentItems)
            commentAdapter.setViewMode(viewType)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            updateEmptyView()
            // The adapter is told whether the network is unreachable at the moment the first page
            // is shown.
            commentAdapter.setShowOriginal(ScreenUtils.isNetworkUnreachable(Evernote.getAppContext()))
        } else {
            commentItems.addAll(resource)
            commentAdapter.addItems(resource)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(true)
        }
        // Load-more stays enabled only while paging reports more pages, and the footer is hidden
        // according to showNoMore.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(paging.hasMore())
        commentAdapter.hideEmptyFooter(paging.showNoMore())
        viewModel?.setTotalCount(paging.total)
    }

    private fun updateEmptyView() {
        // Called only on the first-page paths, so appending a page never changes which of the two
        // views is visible.
        if (commentItems.size == 0) {
            requireView().findViewById<View>(R.id.view_empty).setVisibility(View.VISIBLE)
            requireView().findViewById<RecyclerView>(R.id.recycler_view).setVisibility(View.GONE)
            requireView().findViewById<ImageView>(R.id.empty_icon).setImageResource(R.drawable.icon_empty_solvira_comment)
            requireView().findViewById<TextView>(R.id.empty_text).setText(R.string.eldaren_all_comment)
        } else {
            requireView().findViewById<View>(R.id.view_empty).setVisibility(View.GONE)
            requireView().findViewById<RecyclerView>(R.id.recycler_view).setVisibility(View.VISIBLE)
        }
    }
}
