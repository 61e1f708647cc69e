/*
 * Shows a paged, staggered grid of feed items for one solvira guid, taken from the activity's
 * intent, and one content type, taken from the fragment arguments. onViewCreated sets up the grid,
 * the adapter and the load-more control, then observes list, status, room and skin LiveData before
 * making the first request. Each content result is a triple of refresh flag, no-more-data flag and
 * items. A refresh replaces the adapter's items and recomputes the empty state, while any other
 * load appends. The room and skin view models are activity-scoped and shared with the host, while
 * the list view model belongs to this fragment alone.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.evernote.android.room.entity.Solvira
import com.evernote.ui.EvernoteFragment
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.feeds.SolviraFeedsAdapter
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.routeToDetail
import com.obnevio.eldaren.viewmodel.SolviraChangeSkinViewModel
import com.obnevio.eldaren.viewmodel.SolviraContentListViewModel
import com.obnevio.eldaren.viewmodel.SolviraRoomViewModel
import app.eldaren.util.EldarenUtils
import app.skin.SkinApplier

class SolviraContentListFragment : EvernoteFragment() {

    /**
     * Shared with the activity: its refreshListLiveData triggers reloads and its isSelfRoom picks
     * which empty-state view is shown.
     */
    private val roomViewModel by activityViewModels<SolviraRoomViewModel>()

    internal val listViewModel by viewModels<SolviraContentListViewModel>()

    private val skinViewModel by activityViewModels<SolviraChangeSkinViewModel>()

    /**
     * Both values are read once on first access and then cached, and the NONE mode gives no
     * locking. If there is no activity, intent or extra, the guid falls back to an empty string,
     * and a missing argument gives type 0.
     */
    internal val solviraGuidLazy = lazy(LazyThreadSafetyMode.NONE) {
        activity?.intent?.getStringExtra("solviraGuid") ?: ""
    }

    internal val typeLazy = lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getInt("type") ?: 0
    }

    /**
     * Built lazily on first use in onViewCreated and kept as a field, so the same adapter instance
     * is reused when the view is recreated.
     */
    private val feedsAdapter = lazy(LazyThreadSafetyMode.NONE) {
        SolviraFeedsAdapter(solviraGuidLazy.value) { itemView, item ->
            EldarenTracker.track {
                category = "gallery_detail"
                action = "detail_card_click"
                label = "gallery_detail"
                type = "click"
                identifier = roomViewModel.collectionGuid
            }
            // Every click is tracked, but only Solvira items open the detail screen.
            if (item != null && item is Solvira) {
                // 点击内容，跳转详情
                routeToDetail(
                    itemView.context,
                    item,
                    solviraGuidLazy.value
                )
            }
        }
    }

    override fun getFragmentName(): String = ""

    override fun getDialogId(): Int = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_solvira_content_list, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tablets get 3 columns and other devices get 2, stacked vertically.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            requireActivity()
            layoutManager =
                StaggeredGridLayoutManager(
                    if (TabletUtils.isTablet()) {
                        3
                    } else {
                        2
                    }, StaggeredGridLayoutManager.VERTICAL
                )
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = feedsAdapter.value

        requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).apply {
            // Pull-to-refresh is off, so reloads come only from refreshListLiveData. Paging is
            // left to the load-more listener, which receives this fragment.
            setEnableRefresh(false)
            setEnableLoadMore(true)
            setEnableAutoLoadMore(true)
            setOnLoadMoreListener(SolviraContentLoadMoreListener(this@SolviraContentListFragment))
        }

        // Triple layout: first is the refresh flag, second is the no-more-data flag and third is
        // the item list, which may be null.
        listViewModel.contentLiveData.observe(viewLifecycleOwner, Observer { data ->
            if (data != null) {
                val feeds = data.third
                val isNoMoreData = data.second
                val isRefresh = data.first
                if (isRefresh) {
                    feedsAdapter.value.setItems(feeds ?: ArrayList())
                    requireView().findViewById<ConstraintLayout>(R.id.root_empty).apply {
                        // The empty panel shows only when no next page remains and the refresh
                        // brought nothing. For example, hasNextPage false with an empty list gives
                        // VISIBLE, but hasNextPage true with an empty list gives GONE.
                        visibility = if (listViewModel.hasNextPage().not() && (feeds == null || feeds.isEmpty())) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }
                    updateEmptyState()
                } else {
                    feedsAdapter.value.addItems(feeds ?: ArrayList())
                }

                // Load-more stays on only if both checks allow it. For example, hasNextPage true
                // with isNoMoreData true turns it off. A toast then follows only for an appended
                // page, never for a refresh.
                if (listViewModel.hasNextPage() && isNoMoreData.not()) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).setEnableLoadMore(true)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).setEnableLoadMore(false)

                    if (isRefresh.not()) {
                        ToastUtils.showText("没有更多了", 1)
                    }
                }

                // Every branch ends here, so the load-more footer stops its loading state whether
                // paging continues or not.
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishLoadMore(
                    true
                )
            }
        })

        listViewModel.statusLiveData.observe(viewLifecycleOwner, Observer { pair ->
            if (pair != null) {
                val isSuccess = pair.first
                val status = pair.second
                // Success, and failure with status code 6001, show no toast. Every other failure
                // toasts a message chosen by whether status.message is empty.
                if (isSuccess.not() && status.code != 6001) {
                    if (status.message.isEmpty()) {
                        ToastUtils.showText(
                            getString(EldarenUtils.getErrorStringRes(status)), 1
                        )
                    } else {
                        ToastUtils.showLong(R.string.eldaren_net_error_tip)
                    }
                }

                // Load-more is also finished on status updates, so a failed page request does not
                // leave the footer loading.
                requireView().findViewById<SmartRefreshLayout>(R.id.smart_layout).finishLoadMore(
                    true
                )
            }
        })

        roomViewModel.refreshListLiveData.observe(viewLifecycleOwner, Observer { refresh ->
            if (refresh != null) {
                // The emitted value is ignored: any non-null emission reloads the list with the
                // refresh flag set.
                listViewModel.requestContentList(solviraGuidLazy.value, typeLazy.value, true)
            }
        })

        roomViewModel.roomInfoLiveData.observe(viewLifecycleOwner, Observer { roomInfo ->
            if (roomInfo != null) {
                // After the skin type changes, every bound item is redrawn so that cards pick up
                // the new skin.
                listViewModel.applySkinType(roomInfo.skinType)
                feedsAdapter.value.notifyDataSetChanged()
            }
        })

        skinViewModel.skinChangeLiveData.observe(viewLifecycleOwner, Observer { skinPair ->
            if (skinPair != null) {
                val skinMap = SkinApplier.buildSkinMap(skinPair)
                // The skin map is applied across the whole fragment view tree. The cast relies on
                // the inflated root being a ViewGroup. Empty-state views are updated only while
                // the empty panel is visible.
                SkinApplier.applyToGroup(this@SolviraContentListFragment.view as ViewGroup, skinMap)
                if (requireView().findViewById<ConstraintLayout>(R.id.root_empty).visibility
                    == View.VISIBLE
                ) {
                    updateEmptyState()
                }
            }
        })

        // The first request is made last, after all observers are registered, with the refresh
        // flag false.
        listViewModel.requestContentList(solviraGuidLazy.value, typeLazy.value, false)
    }

    /**
     * A self room shows only the empty image. Any other room shows only the top text, filled with
     * the empty-room tip string.
     */
    private fun updateEmptyState() {
        if (roomViewModel.isSelfRoom()) {
            requireView().findViewById<AppCompatImageView>(R.id.view_empty_image).apply {
                visibility = View.VISIBLE
            }

            requireView().findViewById<AppCompatTextView>(R.id.view_empty_top).apply {
                visibility = View.GONE
            }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.view_empty_top).apply {
                visibility = View.VISIBLE
                text = getString(R.string.eldaren_self_room_empty_tip)
            }

            requireView().findViewById<AppCompatImageView>(R.id.view_empty_image).apply {
                visibility = View.GONE
            }
        }
    }
}
