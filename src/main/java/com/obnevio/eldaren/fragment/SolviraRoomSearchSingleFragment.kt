/*
 * Shows the results of a room search and lets the user follow or open each room. The results come
 * from a search view model shared across the activity. An observer feeds them to the adapter, and
 * the refresh and load-more listeners are handed this fragment. Follow taps go through a
 * fragment-scoped square view model, whose callback then updates the adapter. Screen views and
 * clicks are each sent as a tracker event.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragment
import com.evernote.util.TabletUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.SolviraRoomActivity
import com.obnevio.eldaren.adapter.SolviraRoomSearchSingleAdapter
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.viewmodel.CollectorSquareVM
import com.obnevio.eldaren.viewmodel.SolviraRoomSearchViewModel

class SolviraRoomSearchSingleFragment : EvernoteFragment() {
    /**
     * Scoped to the host activity, so every fragment of that activity reads the same search
     * results.
     */
    internal val searchViewModel by activityViewModels<SolviraRoomSearchViewModel>()
    /**
     * Scoped to this fragment, so its error state is separate from other screens.
     */
    private val squareViewModel by viewModels<CollectorSquareVM>()

    private fun searchSquare(notePermissionId: String, follow: Boolean) {
        // The adapter's follow state changes only when dealSubscribeCollection invokes this
        // callback, not before the request.
        squareViewModel.dealSubscribeCollection(notePermissionId, follow) { adapter.updateSubscribeState(notePermissionId, follow) }
    }

    /**
     * NONE skips locking; the adapter is first read from onViewCreated or click callbacks on the
     * main thread.
     */
    internal val adapter by lazy(LazyThreadSafetyMode.NONE) {
        SolviraRoomSearchSingleAdapter(
                { notePermissionId, isAdded ->
                    notePermissionId?.run {
                        // Toggles the follow state of the clicked room
                        searchSquare(this, !isAdded)
                        EldarenTracker.track {
                            // name/target/parm1/parm2 read as category/label/page/type
                            event("search", "follow_click", "gallery_card", "explore_search", "click")
                        }
                    }
                },
                {
                    // The second callback receives the tapped room; null is ignored, otherwise
                    // that room's screen is launched.
                    it?.run {
                        SolviraRoomActivity.launch(evernoteActivity, this)
                        EldarenTracker.track {
                            event("search", "click", "gallery_card", "explore_search", "click")
                        }
                    }
                })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_room_search_single, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)

        // Tablets show two cards per row, phones a single column.
        recyclerView.layoutManager = if (TabletUtils.isTablet()) {
            androidx.recyclerview.widget.GridLayoutManager(requireActivity(), 2)
        } else {
            androidx.recyclerview.widget.LinearLayoutManager(requireActivity())
        }

        recyclerView.adapter = adapter

        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(SingleRefreshListener(this))
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(SolviraRoomSearchLoadMoreListener(this))

        view.findViewById<AppCompatTextView>(R.id.tv_no_data).text = getString(R.string.eldaren_room_search_nothing)

        // Tied to viewLifecycleOwner, so the observer stops with the view and is added again on
        // each onViewCreated.
        searchViewModel.roomsResult.observe(viewLifecycleOwner, SearchSingleListObserver(this))

        squareViewModel.errorCode.observe(viewLifecycleOwner, RoomDeletedObserver)
        EldarenTracker.track {
            event("search", "show", "search_gallery", "explore_search", "show")
        }

    }

    override fun getDialogId() = 0

    override fun getFragmentName() = "SolviraRoomSearchSingleFragment"


}
