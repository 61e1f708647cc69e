/*
 * Shows one collector-square tab as a refreshable, paged list whose kind (find, shop or follow)
 * comes from the fragment arguments. onViewCreated reads those arguments and subscribes split-out
 * observers to the view-model LiveData that matches the kind. loadLazyData builds the adapter and
 * layout manager, sends the first request and wires the refresh, load-more and scroll-to-top
 * handlers. loadLazyData reads the type that onViewCreated stores, so onViewCreated must run
 * first. Paging cursors are kept on the fragment and reached through the companion accessors, and
 * onResume and onPause time each visit.
 */
package com.obnevio.eldaren.fragment

import app.util.AppUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.evernote.Evernote
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.CollectionSquareItemAdapter
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.viewmodel.CollectorSquareVM
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import eldaren.model.SquareType

class SquareFeedsFragment : BaseLazyFragment() {

    /**
     * Set only from the arguments in onViewCreated; reading it earlier throws.
     */
    private lateinit var collectorSquareType: SquareType
    /**
     * True from the first onResume on, and reset only when a new view is created, not on pause.
     */
    private var resumed = false
    internal val viewModel by viewModels<CollectorSquareVM>()
    lateinit var squareAdapter: CollectionSquareItemAdapter
    /**
     * Used for find and follow: 3 columns on tablets, 2 on phones.
     */
    private val adaptiveLayoutManager by lazy(LazyThreadSafetyMode.NONE) { StaggeredGridLayoutManager(if (TabletUtils.isTablet()) 3 else 2, StaggeredGridLayoutManager.VERTICAL) }
    /**
     * Used for shop on phones.
     */
    private val linearLayoutManager by lazy(LazyThreadSafetyMode.NONE) { LinearLayoutManager(mActivity) }
    /**
     * Used for shop on tablets.
     */
    private val twoColumnLayoutManager by lazy(LazyThreadSafetyMode.NONE) { StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) }
    /**
     * Both tracking fields are set in loadLazyData, which must run before onPause or
     * getTrackCategory read them.
     */
    private lateinit var trackLabel: String
    private lateinit var trackCategory: String
    /**
     * Cursor for the next page; refresh clears it, and the find, shop and follow requests all pass
     * it.
     */
    var pageCursor: String? = null
    /**
     * Second cursor, sent only with find requests.
     */
    private var nextCursor: String? = null
    /**
     * Start of the current visit, set in each onResume.
     */
    private var pageStartTime = 0L
    /**
     * Label id from the arguments, sent with find and shop requests.
     */
    private lateinit var categoryTagGuids: String

    // Follows (favoriteOnly true) or unfollows the collection shop categoryTagGuids; the card
    // shows the requested state once the request succeeds.
    fun fetchFeeds(categoryTagGuids: String, favoriteOnly: Boolean) {
        // This uses the parameter, which hides the field of the same name.
        viewModel.dealSubscribeCollection(
            categoryTagGuids,
            favoriteOnly
        ) { squareAdapter.updateFollowState(categoryTagGuids, favoriteOnly) }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // For example, a start of 10000 ms and a pause at 25500 ms give 15500 ms, and the integer
        // division below turns that into 15 seconds.
        val stayTime = System.currentTimeMillis() - pageStartTime
        val stayTimeSecond = stayTime / 1000
        AppUtils.logDebug("SquareFindLabelFragment_ pageStayTime is $stayTimeSecond")
        // Sends the visit length in whole seconds under the page's tracking category.
        EldarenTracker.trackEvent(
            trackCategory,
            "reading",
            stayTimeSecond.toString(),
            "reading"
        )
    }

    override fun onResume() {
        resumed = true
        super.onResume()
        pageStartTime = System.currentTimeMillis()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        categoryTagGuids = arguments?.getString("extra_label_id") ?: ""
        // Cast without a null check, so the fragment must be made through newInstance, which
        // always stores a type.
        collectorSquareType = arguments?.getSerializable("extra_square_type") as SquareType
        AppUtils.logDebug("SquareFindLabelFragment_ squareType is $collectorSquareType")
        resumed = false
        val helper = SquareType.Companion
        // Loading state is observed for every kind; only one result stream is observed below, and
        // any other type observes none.
        viewModel.loadState.observe(viewLifecycleOwner, SquareLoadingObserver(this))
        when {
            helper.isFind(collectorSquareType) -> {
                viewModel.squareState.observe(viewLifecycleOwner, SquareFindListObserver(this))
            }
            helper.isShop(collectorSquareType) -> {
                viewModel.collectionsResult.observe(viewLifecycleOwner, SquareFeedsObserver(this))
            }
            helper.isFollow(collectorSquareType) -> {
                viewModel.subscribedResult.observe(viewLifecycleOwner, SquareFollowListObserver(this))
            }
            else -> {
            }
        }
    }

    fun loadData(isRefresh: Boolean = false) {
        // Offline, a toast is shown, whichever spinner the call started is stopped, and no request
        // goes out.
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ToastUtils.showText(getString(R.string.solvira_net_error), 1)
            if (isRefresh) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(true)
            }
            return
        }
        if (isRefresh) {
            // A refresh clears both cursors, so the request starts again from the first page.
            pageCursor = null
            nextCursor = null
        }
        when {
            collectorSquareType == SquareType.SQUARE_FIND -> {
                viewModel.getSquareFindData(
                    categoryTagGuids,
                    pageCursor,
                    nextCursor,
                    isRefresh
                )
            }
            // Shop requests take only the first cursor.
            collectorSquareType == SquareType.SQUARE_SHOP -> {
                viewModel.getSquareShopData(
                    categoryTagGuids,
                    pageCursor,
                    isRefresh
                )
            }
            // Follow requests take no label id.
            collectorSquareType == SquareType.SQUARE_FOLLOW -> {
                viewModel.getSquareFollowData(pageCursor, isRefresh)
            }
        }
    }

    override fun createLazyView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_square_feeds, container, false)

    /**
     * Chooses the tracking names, builds the list and sends the first request for the stored type.
     */
    override fun loadLazyData() {
        val helper = SquareType.Companion
        when {
            helper.isFollow(collectorSquareType) -> {
                trackLabel = "follow"
                trackCategory = "follow_page"
            }
            helper.isFind(collectorSquareType) -> {
                trackLabel = "navi_explore"
                trackCategory = "explore_page"
            }
            helper.isShop(collectorSquareType) -> {
                trackLabel = "gallery"
                trackCategory = "gallery_page"
            }
        }
        // This throws if no branch above matched, since trackLabel is still unset.
        EldarenTracker.trackExploreShow(trackLabel)

        EldarenNetLoadingUtil.showProgressBar(mActivity)
        // The adapter gets three handlers that each act on this fragment.
        squareAdapter = CollectionSquareItemAdapter(
            mActivity, collectorSquareType, SquareFollowHandler(this), SquareCollectionClickHandler(this), SquareFeedsCardClickHandler(this)
        )
        requireView().findViewById<RecyclerView>(R.id.rv_collector_square).apply {
            // A tablet shows shop in 2 columns and a phone shows it as a single list; the other
            // kinds use the adaptive grid.
            layoutManager = when {
                helper.isShop(collectorSquareType) -> {
                    if (TabletUtils.isTablet()) twoColumnLayoutManager else linearLayoutManager
                }
                else -> {
                    adaptiveLayoutManager
                }
            }
            adapter = squareAdapter
        }
        when {
            helper.isFind(collectorSquareType) -> {
                // The first request reuses the current cursors; they are null unless something has
                // stored one already.
                viewModel.getSquareFindData(
                    categoryTagGuids,
                    pageCursor,
                    nextCursor,
                    false
                )
            }
            helper.isShop(collectorSquareType) -> {
                viewModel.getSquareShopData(
                    categoryTagGuids,
                    pageCursor,
                    false
                )
            }
            helper.isFollow(collectorSquareType) -> {
                // The refresh flag is left to the view model's default here.
                viewModel.getSquareFollowData(pageCursor)
                // Only the follow tab has its own empty-state icon and text.
                requireView().findViewById<ImageView>(R.id.empty_icon).setImageResource(R.drawable.ic_empty_square_follow)
                requireView().findViewById<TextView>(R.id.empty_text).text = getString(R.string.eldaren_square_empty_follow)
            }
        }


        requireView().findViewById<ImageView>(R.id.ic_to_top).setOnClickListener(SquareScrollToTopListener(this@SquareFeedsFragment))

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            // Refresh and load-more are handled by listeners that keep a reference to this
            // fragment.
            setOnRefreshListener(SquareRefreshListener(this@SquareFeedsFragment))
            setOnLoadMoreListener(SquareFeedsLoadMoreListener(this@SquareFeedsFragment))
        }
    }

    /**
     * Throws if called before loadLazyData has set the category.
     */
    internal fun getTrackCategory() = trackCategory

    /**
     * Lets the split-out helpers read and change private state, such as the cursors and the
     * resumed flag.
     */
    companion object {
        // Accessors for the split-out observers and handlers of this fragment.
        internal fun isResumed(fragment: SquareFeedsFragment) = fragment.resumed
        internal fun getSquareAdapter(fragment: SquareFeedsFragment) = fragment.squareAdapter
        internal fun getPageCursor(fragment: SquareFeedsFragment) = fragment.pageCursor
        internal fun setPageCursor(fragment: SquareFeedsFragment, cursor: String?) { fragment.pageCursor = cursor }
        internal fun setNextCursor(fragment: SquareFeedsFragment, cursor: String?) { fragment.nextCursor = cursor }

        /**
         * A null label leaves the label key out of the arguments, while the type is always stored.
         */
        fun newInstance(label: String?, squareType: SquareType) = SquareFeedsFragment().apply {
            arguments = Bundle().apply {
                label?.also { putString("extra_label_id", it) }
                putSerializable("extra_square_type", squareType)
            }
        }
    }

}
