/*
 * Shows a paged list of Solvira items in a RecyclerView with pull-to-refresh and load-more, and
 * switches between a staggered grid and a linear list. onViewCreated reads the "show_from"
 * argument, picks the layout from a per-account preference, builds the adapter and hooks up the
 * refresh listeners, then calls the subclass's setupViews and initData. Requests go through
 * requestKollections to the view model, using the shared paging and screenResultBean state.
 * pageIndex is the shown row count; it drives the empty view and is copied into the view model.
 * Layout changes arrive over RxBus, which is registered in onCreate and dropped in onDestroy, and
 * showItemMenu picks the long-press menu from the same preference.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraTag
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.collector.adapter.SolviraHomeLlistAdapter
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.Paging
import com.obnevio.eldaren.bean.ScreenResultBean
import com.obnevio.eldaren.delegate.SolviraEventProxy
import com.obnevio.eldaren.delegate.SolviraOperateDelegate
import com.obnevio.eldaren.mine.bean.LayoutManagerInfo
import com.obnevio.eldaren.mine.dialog.LayoutType
import com.obnevio.eldaren.popup.SolviraLongClickPopView
import com.obnevio.eldaren.popup.SolviraLongClickPopView_Vertical
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.toLayoutType
import com.obnevio.eldaren.viewmodel.SolviraViewModel
import com.obnevio.eldaren.widget.smart_refresh.RefreshFooterView
import com.obnevio.eldaren.widget.smart_refresh.RefreshHeaderView
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.PrefUtil
import bus.RxBus
import extensions.backgroundColorRes
import logging.Logger2
import solvira.SolviraType
import eldaren.model.ShowFrom
import kotlin.jvm.internal.Ref

abstract class SolviraBaseFragment : EvernoteFragment() {

    /**
     * Only stored and read back through setRefreshEnabled and isRefreshEnabled; nothing shown in
     * this class acts on it.
     */
    private var refreshEnabled = true

    //显示类型
    lateinit var showFrom: ShowFrom

    /**
     * Handles LayoutManagerInfo events from RxBus. The cached manager for the requested type
     * becomes current even when the list already uses it.
     */
    @Keep
    @RxBusSubscribe
    fun receiveViewTypeUpdateAction(info: LayoutManagerInfo) {
        currentLayoutManager = createLayoutManager(info.layoutManagerType)
        // Reassigning the adapter only on a change makes the list re-lay out and rebind in the new
        // layout. rvSolvira and the adapter are set in onViewCreated, so this requires the view
        // to exist.
        if (rvSolvira.layoutManager != currentLayoutManager) {
            rvSolvira.layoutManager = currentLayoutManager
            solviraHomeListAdapter.setLayoutType(info.layoutManagerType)
            rvSolvira.adapter = solviraHomeListAdapter
        }
    }

    open fun initShowFrom() {
        // The "show_from" argument must be present; a missing argument makes the cast to the
        // non-null ShowFrom throw. This must run before any of the mode flags below is read.
        showFrom = arguments?.getSerializable("show_from") as ShowFrom
        screenResultBean = ScreenResultBean(showFrom = showFrom)
    }

    lateinit var screenResultBean: ScreenResultBean

    var solviraTag: SolviraTag? = null
    lateinit var emptyView: ConstraintLayout

    lateinit var rvSolvira: RecyclerView
    lateinit var solviraHomeListAdapter: SolviraHomeLlistAdapter

    /**
     * Two spans on phones and three on tablets, for example a tablet gets three columns. It is
     * built while the fragment is constructed, because currentLayoutManager's initializer reads
     * it.
     */
    private val staggeredGridLayoutManager: StaggeredGridLayoutManager by lazy(LazyThreadSafetyMode.NONE) {
        StaggeredGridLayoutManager(if (TabletUtils.isTablet()) 3 else 2, RecyclerView.VERTICAL)
    }
    /**
     * Uses the default synchronized lazy and reads mActivity, so it is first built only once the
     * list layout is chosen, after the fragment has an activity.
     */
    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(mActivity)
    }

    /**
     * Calls requireActivity on first access. onDestroy calls release on it, so it is created there
     * if nothing used it before.
     */
    private val delegate: SolviraEventProxy by lazy(LazyThreadSafetyMode.NONE) {
        SolviraEventProxy(SolviraOperateDelegate(requireActivity() as AppCompatActivity, null))
    }

    /**
     * These flags are read once from showFrom and then cached. Reading any of them before
     * initShowFrom throws, because showFrom is lateinit.
     */
    private val archiveFlag: Boolean by lazy(LazyThreadSafetyMode.NONE) { ShowFrom.isFromArchive(showFrom) }
    private val indexFlag: Boolean by lazy(LazyThreadSafetyMode.NONE) { ShowFrom.isFromHome(showFrom) }
    private val likeFlag: Boolean by lazy(LazyThreadSafetyMode.NONE) { ShowFrom.isFromStar(showFrom) }
    private val childTagFlag: Boolean by lazy(LazyThreadSafetyMode.NONE) { ShowFrom.isFromLabel(showFrom) }
    private val clipYesterdayFlag: Boolean by lazy(LazyThreadSafetyMode.NONE) { ShowFrom.isFromYesterday(showFrom) }

    /**
     * Holds the paging state sent with each request; requestKollections replaces it with a default
     * Paging() on every refresh.
     */
    var paging: Paging = Paging(1, 20)

    val solviraList: MutableList<Solvira> = ArrayList()

    var viewModel: SolviraViewModel? = null

    /**
     * Stands for the number of rows shown. Zero makes updateEmptyView show the empty state.
     */
    var pageIndex = 0

    abstract fun initData()
    abstract fun setupViews()

    /**
     * Starts as the grid and is replaced only by receiveViewTypeUpdateAction.
     */
    private var currentLayoutManager: RecyclerView.LayoutManager = staggeredGridLayoutManager

    lateinit var refreshView: SmartRefreshLayout
    override fun setRefreshEnabled(refreshEnabled: Boolean) {
        this.refreshEnabled = refreshEnabled
    }
    fun isRefreshEnabled() = refreshEnabled

    // After a local insert or removal: pageIndex already counts the shown rows, so only the count is
    // passed on (no page is fetched).
    fun loadPage() = updateTotalCount()

    /**
     * Copies the row count into the view model's totalCount; nothing happens when viewModel is
     * null.
     */
    fun updateTotalCount() {
        viewModel?.totalCount = pageIndex
    }

    /**
     * Same as updateTotalCount, but sets pageCount.
     */
    fun updatePageCount() {
        viewModel?.pageCount = pageIndex
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so layout events reach the fragment for its
        // whole created lifetime, even while it has no view.
        RxBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_kolletor_list, container, false)
    }

    override fun onDestroy() {
        RxBus.getDefault().unregister(this)
        delegate.release()
        super.onDestroy()
    }

    override fun getDialogId() = 0
    override fun getFragmentName() = "SolviraBaseFragment"

    override fun onResume() {
        super.onResume()
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "SolviraBaseFragment_ show_from is $showFrom")
        }
        // Sends one "show" event per visible mode. In index mode a second event is chosen by the
        // filter type; other filter types, or a null view model, send only "index".
        if (isIndexMode()) {
            EldarenTracker.sendEvent("index", "show", null)
            viewModel?.filterType?.apply {
                when (this) {
                    SolviraType.ALL -> EldarenTracker.sendEvent("all_page", "show", null)
                    SolviraType.COLLECTION_TYPE -> EldarenTracker.sendEvent("collect", "show", null)
                    SolviraType.COMMENT_TYPE -> EldarenTracker.sendEvent("comment", "show", null)
                    SolviraType.SHORTHAND_TYPE -> EldarenTracker.sendEvent("shorthand", "show", null)
                    else -> {
                    }
                }
            }
        } else if (isLikeMode()) {
            EldarenTracker.sendEvent("like", "show", null)
        } else if (isArchiveMode()) {
            EldarenTracker.sendEvent("archive", "show", null)
        }

        // When the last refresh is marked stale, every row is rebound and the refresh time is
        // reset.
        if (isLastRefreshStale) {
            solviraHomeListAdapter.notifyDataSetChanged()
            markRefreshTime()
        }
    }

    private fun isLikeMode(): Boolean {
        return likeFlag
    }

    fun isArchiveMode(): Boolean {
        return archiveFlag
    }

    fun isIndexMode(): Boolean {
        return indexFlag
    }

    /**
     * The empty state is chosen in order: like mode, then archive mode, then the shorthand filter,
     * then the generic message. For example, archive mode with pageIndex 0 shows the archive icon
     * and text.
     */
    fun updateEmptyView() {
        if (pageIndex == 0) {
            emptyView.visibility = View.VISIBLE
            val iconRes: Int
            val textRes: Int
            if (isLikeMode()) {
                iconRes = R.drawable.icon_empty_solvira_star
                textRes = R.string.eldaren_all_star
            } else if (isArchiveMode()) {
                iconRes = R.drawable.icon_empty_solvira_archive
                textRes = R.string.eldaren_all_archive
            } else {
                if (viewModel?.filterType == SolviraType.SHORTHAND_TYPE) {
                    textRes = R.string.eldaren_all_quick_note
                    iconRes = R.drawable.icon_empty_solvira_short_hand
                } else {
                    iconRes = R.drawable.icon_empty_solvira_all
                    textRes = R.string.eldaren_all_empty
                }
            }
            // requireView throws when the view is gone, so this may be called only between
            // onViewCreated and onDestroyView.
            requireView().findViewById<ImageView>(R.id.empty_icon).setImageResource(iconRes)
            requireView().findViewById<TextView>(R.id.empty_text).setText(textRes)
        } else {
            emptyView.visibility = View.GONE
        }
    }

    /**
     * Returns a cached instance, never a new one, so the same manager is reused across view
     * recreations.
     */
    fun createLayoutManager(layoutManagerType: LayoutType): RecyclerView.LayoutManager {
        return when (layoutManagerType) {
            LayoutType.LIST -> linearLayoutManager
            LayoutType.STAGGERED_GRID -> staggeredGridLayoutManager
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run first: the flags read below and screenResultBean depend on showFrom.
        initShowFrom()
        emptyView = view.findViewById(R.id.view_empty)
        // The cached layout managers outlive the view, so detach them from the previous list first.
        if (::rvSolvira.isInitialized) rvSolvira.layoutManager = null
        rvSolvira = view.findViewById(R.id.recycler_view)
        refreshView = view.findViewById(R.id.refresh_layout)
        val headerView = view.findViewById<RefreshHeaderView>(R.id.header_view)
        val footerView = view.findViewById<RefreshFooterView>(R.id.root_view)


        // With hasAccountManager() the key is "setting_view_mode_" plus the account suffix; otherwise it
        // is just "setting_view_mode_". The default is a staggered grid. showItemMenu reads the
        // same key, so the two must match.
        val layoutManagerType = toLayoutType(
            PrefUtil.getInt(
                Evernote.getAppContext(),
                "setting_view_mode_" + (if (ServiceLocator.accountManager()
                        .isLoggedIn()
                ) ServiceLocator.accountManager().accountSuffix else ""),
                LayoutType.STAGGERED_GRID.type
            )
        )
        // The adapter is built with the saved layout type, so the item style matches the manager
        // set just after it.
        solviraHomeListAdapter =
            SolviraHomeLlistAdapter(
                mActivity, layoutManagerType,
                SolviraItemClickAction(this@SolviraBaseFragment),
                SolviraBaseCollectionClickHandler(this@SolviraBaseFragment)
            )
        rvSolvira.layoutManager = createLayoutManager(layoutManagerType)
        rvSolvira.adapter = solviraHomeListAdapter


        // Only like and index modes get the yellow container background; other modes keep the
        // layout's default.
        if (isLikeMode() || isIndexMode()) {
            requireView().findViewById<ConstraintLayout>(R.id.view_container)
                .backgroundColorRes = R.color.eldaren_main_bg_yellow
        }

        // Subclass setup runs after the list is wired but before the refresh listeners are set and
        // initData starts loading.
        setupViews()

        refreshView.setOnRefreshListener(SolviraBaseRefreshListener(this@SolviraBaseFragment))
        refreshView.setOnLoadMoreListener(SolviraBaseLoadMoreListener(this@SolviraBaseFragment))
        initData()

    }

    companion object {

        @JvmStatic
        fun obtainDelegate(fragment: SolviraBaseFragment): SolviraEventProxy {
            return fragment.delegate
        }

        @JvmStatic
        fun requestKollections(fragment: SolviraBaseFragment, refresh: Boolean) {
            // With no network, a toast is shown and the running refresh or load-more animation is
            // closed, so the spinner does not hang. finishLoadMore(true) ends load-more as a
            // success, so further loads stay allowed.
            if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                ToastUtils.showText(fragment.getString(R.string.solvira_net_error), Toast.LENGTH_LONG)
                if (refresh) {
                    fragment.refreshView.finishRefresh()
                } else {
                    fragment.refreshView.finishLoadMore(true)
                }
                return
            }
            // A refresh starts again from a fresh Paging; a load-more keeps the current one.
            if (refresh) {
                fragment.paging = Paging()
            }
            // Nothing is requested when viewModel is null. With no tag set, the tag id passed is
            // null.
            fragment.viewModel?.loadPage(
                fragment.mActivity,
                refresh,
                fragment.screenResultBean,
                fragment.solviraTag?.tagId,
                fragment.paging
            )
        }

        /**
         * Shows the long-press menu for one item. The label passed to the menu follows the first
         * matching mode.
         */
        @JvmStatic
        fun showItemMenu(
            fragment: SolviraBaseFragment,
            solvira: Solvira, anchorView: View
        ) {
            // The handlers get the Ref holder itself rather than its string, so they share this
            // same mutable label.
            val from = Ref.ObjectRef<String>()
            from.element = ""
            // In index mode only the shorthand and all filters set a label; any other filter
            // leaves it empty.
            if (fragment.isIndexMode()) {
                val filterType = fragment.viewModel?.filterType
                if (filterType == SolviraType.SHORTHAND_TYPE) {
                    from.element = "shorthand"
                }
                else if (filterType == SolviraType.ALL) {
                    from.element = "index"
                }
            } else if (fragment.clipYesterdayFlag) {
                from.element = "clip_yesterday"
            } else if (fragment.childTagFlag) {
                from.element = "child_tag"
            } else if (fragment.isArchiveMode()) {
                from.element = "archive"
            } else if (fragment.isLikeMode()) {
                from.element = "like"
            }
            Log.e("jordan","showItemMenuPop: ${fragment.showFrom}  "+ShowFrom.isFromArchiveYesterdayOrLabel(fragment.showFrom))

            // Reads the preference again with the same key as onViewCreated, rather than using
            // currentLayoutManager, to choose between the popup and the dropdown.
            if (toLayoutType(
                    PrefUtil.getInt(
                        Evernote.getAppContext(),
                        "setting_view_mode_" + if (ServiceLocator.accountManager()
                                .isLoggedIn()
                        ) ServiceLocator.accountManager().accountSuffix else "",
                        LayoutType.STAGGERED_GRID.type
                    )
                ) == LayoutType.STAGGERED_GRID
            ) {
                // The grid popup also gets the list height and whether the item comes from
                // archive, yesterday or a label.
                SolviraLongClickPopView(
                    fragment.mActivity,
                    anchorView,
                    fragment.rvSolvira.height, solvira, from.element,
                    ShowFrom.isFromArchiveYesterdayOrLabel(fragment.showFrom),
                    SolviraMenuActionHandler(fragment, solvira, from)
                ).showPopup()
            } else {
                // The list layout uses the vertical dropdown, which does not get the archive,
                // yesterday or label flag.
                SolviraLongClickPopView_Vertical(
                    fragment.mActivity,
                    anchorView,
                    fragment.rvSolvira.height, solvira, from.element,
                    VerticalMenuActionHandler(fragment, solvira, from)
                ).showDropDownMenu()
            }
        }
    }
}
