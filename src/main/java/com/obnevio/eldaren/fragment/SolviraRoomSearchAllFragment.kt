/*
 * Shows combined search results: a room section built from the room results, and a staggered grid
 * of article items. Both come from a search view model shared with the host activity, so results
 * loaded elsewhere in the search screen appear here too. Pull-to-refresh and load-more are each
 * guarded by a flag, and their callbacks close the refresh widget only while the view still
 * exists. Follow taps go through a fragment-scoped square view model, and on success the matching
 * card is updated in place. The empty-state text appears only when both result lists are known to
 * be empty.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.evernote.ui.EvernoteFragment
import com.evernote.util.TabletUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.SolviraRoomActivity
import com.obnevio.eldaren.activity.SolviraRoomSearchActivity
import com.obnevio.eldaren.adapter.SolviraRoomSearchArticleAdapter
import com.obnevio.eldaren.adapter.SolviraRoomSearchSingleAdapter
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.routeToDetail
import com.obnevio.eldaren.viewmodel.CollectorSquareVM
import com.obnevio.eldaren.viewmodel.SolviraRoomSearchViewModel

class SolviraRoomSearchAllFragment : EvernoteFragment() {
    /**
     * Each getter looks the view up again on every access, so using any of them before
     * onCreateView or after the view is destroyed throws.
     */
    private val refresh_layout get() = requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout)!!
    private val tv_room_title get() = requireView().findViewById<View>(R.id.tv_room_title)!!
    private val ll_room get() = requireView().findViewById<View>(R.id.ll_room)!!
    private val tv_hint_more_rooms get() = requireView().findViewById<View>(R.id.tv_hint_more_rooms)!!
    private val recycler_view_room get() = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view_room)!!
    private val recycler_view_article get() = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view_article)!!
    private val tv_no_data get() = requireView().findViewById<android.widget.TextView>(R.id.tv_no_data)!!

    /**
     * Scoped to the activity, so this fragment reads and triggers the same search state as the
     * other fragments of that activity.
     */
    val searchViewModel by activityViewModels<SolviraRoomSearchViewModel>()

    private val squareViewModel by viewModels<CollectorSquareVM>()

    /**
     * Set before refreshAll starts and cleared in its callback, so a second pull while one is
     * running is ignored.
     */
    var refreshing = false

    var loadingMore = false

    lateinit var contentAdapter: SolviraRoomSearchArticleAdapter

    /**
     * The first callback handles follow taps and the second opens a room; both do nothing when the
     * adapter passes a null guid.
     */
    val singleAdapter by lazy(LazyThreadSafetyMode.NONE) {
        SolviraRoomSearchSingleAdapter(
            { guid, isFollowed ->
                if (guid != null) {
                    // Sends the opposite of the card's current state, so each tap toggles between
                    // follow and unfollow.
                    searchSquare(guid, !isFollowed)

                    EldarenTracker.track {
                        category = "search"
                        action = "follow_click"
                        label = "gallery_card"
                        page = "explore_search"
                        type = "click"
                    }
                }
            }, {
                if (it != null) {
                    SolviraRoomActivity.launch(hostActivity, it)

                    EldarenTracker.track {
                        category = "search"
                        action = "click"
                        label = "gallery_card"
                        page = "explore_search"
                        type = "click"
                    }
                }
            })
    }

    val spanCount = 3

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_room_search_all, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()
        // Tablets show room cards in two columns; phones show a single-column list.
        recycler_view_room.layoutManager = if (TabletUtils.isTablet()) {
            GridLayoutManager(activity, 2)
        } else {
            LinearLayoutManager(activity)
        }
        recycler_view_room.adapter = singleAdapter

        // An item tap opens its detail inside its room, as the square's item clicks do.
        contentAdapter = SolviraRoomSearchArticleAdapter(mActivity) { solvira, roomId ->
            routeToDetail(requireActivity(), solvira, roomId)
        }

        // Articles use two staggered columns on phones and three on tablets.
        recycler_view_article.layoutManager = StaggeredGridLayoutManager(if (TabletUtils.isTablet()) 3 else 2, StaggeredGridLayoutManager.VERTICAL)
        recycler_view_article.adapter = contentAdapter

        refresh_layout.setOnRefreshListener {
            if (!refreshing) {
                refreshing = true

                searchViewModel.refreshAll {
                    refreshing = false
                    // Here view is the fragment's view, so a callback that arrives after the view
                    // is destroyed never touches viewLifecycleOwner; finishing is also deferred
                    // until the view is at least started.
                    if (view != null) {
                        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                            if (refresh_layout.isRefreshing) {
                                refresh_layout.finishRefresh()
                            }
                        }
                    }
                }
            }
        }

        refresh_layout.setOnLoadMoreListener {
            // A load is started only when the view model reports another page of items, and never
            // while one is already running.
            if (!loadingMore && searchViewModel.hasItemsPageBreak()) {
                loadingMore = true

                searchViewModel.loadMoreItems {
                    loadingMore = false
                    if (view != null) {
                        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                            if (refresh_layout.isLoading) {
                                refresh_layout.finishLoadMore()
                            }
                        }
                    }
                }
            }
        }

        ll_room.setOnClickListener {
            SolviraRoomSearchActivity.launchRoomType(hostActivity)
        }

        tv_no_data.text = getString(R.string.eldaren_room_search_nothing)

        searchViewModel.roomsResult.observe(viewLifecycleOwner, Observer {
            // The room section depends only on the first room: without one, the whole section is hidden.
            val single = it.collections.firstOrNull()

            // No first room means the title, the more-rooms entry and the list are all hidden.
            if (single == null) {
                tv_room_title.isVisible = false
                ll_room.isVisible = false

                recycler_view_room.isVisible = false
            } else {
                tv_room_title.isVisible = true
                ll_room.isVisible = true
                // The more-rooms hint shows only when the view model says further room pages
                // exist.
                tv_hint_more_rooms.isVisible = searchViewModel.hasRoomsPageBreak()

                recycler_view_room.isVisible = true
            }

            singleAdapter.clearRoomInfos()
            singleAdapter.addRoomInfos(it.collections)
            singleAdapter.notifyDataSetChanged()

            // The == true comparison treats an items result that has not arrived yet (null) as not
            // empty. For example, empty rooms with items still loading keep the empty text hidden
            // and the article grid visible.
            tv_no_data.isVisible = it.collections.isEmpty() && searchViewModel.itemsResult.value?.items?.isEmpty() == true
            recycler_view_article.isVisible = !tv_no_data.isVisible
        })

        searchViewModel.itemsResult.observe(viewLifecycleOwner, Observer {
            // The view model's isItemsRefresh flag is passed along with the new items, so the
            // adapter can tell a refresh from a loaded-more page.
            contentAdapter.replaceItems(it.items, searchViewModel.isItemsRefresh)

            // This mirrors the room observer's check, so whichever result arrives last decides
            // whether the empty text shows.
            tv_no_data.isVisible = it.items.isEmpty() && searchViewModel.roomsResult.value?.collections?.isEmpty() == true
            recycler_view_article.isVisible = !tv_no_data.isVisible
        })

        // Error codes from follow requests made through the square view model are handed to
        // RoomDeletedObserver.
        squareViewModel.errorCode.observe(viewLifecycleOwner, RoomDeletedObserver)

        // Logged each time the view is created, not just once per fragment.
        EldarenTracker.track {
            category = "search"
            action = "show"
            label = "search_all"
            page = "explore_search"
            type = "show"
        }
    }

    /**
     * The callback runs only when the square view model invokes it, so a failed request leaves the
     * card's follow state unchanged.
     */
    private fun searchSquare(noteGuid: String, follow: Boolean) {
        squareViewModel.dealSubscribeCollection(noteGuid, follow) {
            // Article rows show no follow state, so only the room cards are updated.
            singleAdapter.updateSubscribeState(noteGuid, follow)
        }
    }

    override fun getFragmentName() = "SolviraRoomSearchAllFragment"

    override fun getDialogId() = 0
}
