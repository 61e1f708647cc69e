/*
 * Shows the user's cooperation spaces as a sortable list, with an optional account-creation banner
 * and a sort header above them. loadItems first decides whether the banner is eligible and may
 * wait on C2tExporter.checkConnection. It then calls loadSpaces, which queries VelviTraHelper off
 * the main thread and hands the result to populateList. populateList sorts the spaces, refills the
 * items and saves the sort type to preferences. Bus events registered in onCreate trigger the same
 * reload, and the fields spaces, spaceCount and sortType carry state between these steps.
 */
package com.evernote.ui.cooperation

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import velvitra.PayWallManager
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.ui.cooperation.itemview.CooperationSpaceBannerBinder
import com.evernote.ui.cooperation.paywall.CooperationSpacePaywallActivity
import com.evernote.ui.cooperation.paywall.PayWallType
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.ServiceLocator
import com.obnevio.c2t.C2tExporter
import com.obnevio.c2t.C2tHelper
import com.obnevio.c2t.bean.C2tSingleTextBean
import com.obnevio.velvitra.bean.VelviTraNotesSyncDone
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import com.obnevio.eldaren.R
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketVelviTraBean
import binder.SpaceBinder
import binder.SortHeaderBinder
import bus.RxBus as SubscriberRegistry
import app.config.ConfigManager
import velvitra.VelviTraHelper
import logging.TaggedLogger
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import model.SortHeaderItem
import model.SpaceItem
import observers.ObserverBase
import java.text.Collator
import java.util.Collections
import java.util.Locale

/**
 * Fills in the hooks RefreshableListFragment calls: the binders, item loading, the empty view, the
 * header view and the refresh offsets.
 */
class CooperationSpaceListFragment : RefreshableListFragment() {

    /**
     * Holds the latest list delivered by querySpaces; it stays null until the first delivery, and
     * populateList then shows list state 0.
     */
    private var spaces: List<SpaceItem>? = null
    /**
     * Counts only owned spaces; the add menu compares it to the paywall limit, and the trash
     * screen receives it as an extra.
     */
    private var spaceCount = 0
    /**
     * Created in addSortHeader; populateList dereferences it with !!, so addSortHeader must run
     * before any populateList call.
     */
    private var sortHeaderItem: SortHeaderItem? = null
    private var preferences: SharedPreferences? = null
    private var spaceBinder: SpaceBinder? = null
    private var qaImageView: ImageView? = null
    /**
     * Once set, later loadItems calls skip checkConnection and go straight to loadSpaces, so the
     * banner check runs at most once per fragment instance.
     */
    private var bannerRequested = false

    override fun getFragmentName(): String {
        return "CooperationSpaceFragment"
    }

    override fun getTitle(): String {
        return getString(R.string.cooperation_space)
    }

    override fun getMenuRes(): Int {
        return R.menu.cooperation_space_menu
    }

    override fun getEmptyLayoutRes(): Int {
        return R.layout.cooperation_space_empty_state
    }

    override fun getDialogId(): Int {
        return 5925
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registering here lets the @RxBusSubscribe methods below receive events until onDestroy
        // unregisters them.
        SubscriberRegistry.getInstance().register(this)
        SyncService.startSync(SyncService.SyncOptions(), "CooperationSpaceDetailFragment onCoDataRefresh.")

        Tracker.trackEvent("SPACE", "SpaceList_Page", "ShowPage", null)

        preferences = PreferenceManager.getDefaultSharedPreferences(context)

        // Restores the sort type saved by populateList; the default 0 orders by creation time,
        // newest first.
        sortType = preferences!!.getInt("co_space_list_sort_key", 0)

        // The QA icon is built only under this flag, and getHeaderView checks the same flag before
        // returning it.
        if (isBetaEnabled) {
            qaImageView = ImageView(context)
            qaImageView!!.setImageResource(R.drawable.ic_velvitra_qa)
            qaImageView!!.setOnClickListener(SpaceQaClickListener(this))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        SubscriberRegistry.getInstance().unregister(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add_cooperation_space -> {
                logger.infoWithThrowable("coop_space: Add Cooperation Space btn is clicked.", null)
                val spaceCount = spaceCount
                // Creates the PayWallManager singleton lazily with a double check, locking on the
                // class so that two threads cannot both create it.
                if (PayWallManager.instance == null) {
                    synchronized(PayWallManager::class.java) {
                        if (PayWallManager.instance == null) {
                            PayWallManager.instance = PayWallManager()
                        }
                    }
                }
                // The comparison is strict: with a limit of 3, two owned spaces open the create
                // screen and three open the paywall.
                if (spaceCount < PayWallManager.instance!!.getCurrentPayWall().spaceCreateLimit) {
                    val activity = hostActivity
                    activity.startActivity(Intent(activity, CreateCooperationSpaceActivity::class.java))
                    Tracker.trackEvent("SPACE", "SpaceList_Page", "Click_Create_Space", null)
                } else {
                    CooperationSpacePaywallActivity.start(context, PayWallType.PAY_WALL_TYPE_SPACE_COUNT, -1)
                }
                return true
            }
            R.id.space_trash -> {
                logger.infoWithThrowable("coop_space: Space Trash btn is clicked.", null)
                val context = context!!
                val intent = Intent(context, CooperationSpaceListTrashActivity::class.java)
                intent.putExtra("CO_SPACE_LIST_SIZE_KEY", spaceCount)
                context.startActivity(intent)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A sync already running when the view appears shows the spinner; onCoNotesRefresh clears
        // it.
        if (SyncService.isSyncing()) {
            swipeRefreshLayout?.isRefreshing = true
        }
    }

    override fun registerBinders(adapter: MultiTypeAdapter) {
        spaceBinder = SpaceBinder()
        val sortHeaderBinder = SortHeaderBinder()
        sortHeaderBinder.setFragment(this)

        // The binder is kept in a field so populateList can pass it the current sort type.
        adapter.register(SpaceItem::class.java, spaceBinder!!)
        adapter.register(C2tSingleTextBean::class.java, CooperationSpaceBannerBinder(object : CooperationSpaceBannerBinder.BannerListener {
            override fun onCreateAccount(url: String) {
                if (hostActivity == null) return
                C2tHelper.track("space_list", "click_create_et_account")
                hostActivity.startActivity(WebActivity.createIntent(hostActivity, Uri.parse(url)))
                // Opening the account page also dismisses the banner, which stores the closed flag
                // for this user.
                dismissBanner(adapter)
            }

            override fun onClose() {
                dismissBanner(adapter)
            }
        }))
        adapter.register(SortHeaderItem::class.java, sortHeaderBinder)
    }

    override fun loadItems(items: Items) {
        var showBanner = false
        // The banner needs an enabled config bean, no stored closed flag for this user and
        // hasEtAccount() false, and then a scene other than 4.
        val banner = C2tHelper.getConfigBean("spaceBanner") as C2tSingleTextBean?
        if (banner != null && banner.isEnable) {
            // A null preferences object counts as not closed.
            val closed = preferences?.getBoolean(buildCloseBannerKey(), false) ?: false
            if (!closed) {
                if (!ServiceLocator.accountManager().account.accountInfo.hasEtAccount()) {
                    // Scene 4 means the banner is not shown
                    val scene = when {
                        // The first matching case wins. For example, a valid current account with
                        // another invalid account gives scene 2, so the banner is shown.
                        ServiceLocator.accountManager().account.isInvalid -> 1
                        ServiceLocator.accountManager().accounts.any { it.isInvalid } -> 2
                        ServiceLocator.accountManager().account.accountInfo.canCreateEtAccount() -> 3
                        else -> 4
                    }
                    showBanner = scene != 4
                }
            }
        }
        if (showBanner && !bannerRequested) {
            bannerRequested = true
            // A null result counts as not eligible. loadSpaces runs in both cases, so the spaces
            // load after the check whatever its outcome.
            C2tExporter.checkConnection { eligible ->
                if (eligible != null && eligible) {
                    headerItems.add(0, banner)
                }
                loadSpaces(items)
            }
        } else {
            loadSpaces(items)
        }
    }

    private fun loadSpaces(items: Items) {
        // The query runs on the io scheduler, and results arrive on the main thread, where the
        // fields and items are changed.
        VelviTraHelper().querySpaces()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : ObserverBase<List<SpaceItem>>() {
                    override fun onNext(list: List<SpaceItem>) {
                        // updateSpaces compares by identity, so a new list with equal contents
                        // still recounts and repopulates.
                        if (updateSpaces(list)) {
                            // Only owned spaces count toward the creation limit
                            spaceCount = 0
                            for (space in spaces!!) {
                                if (space.isOwner) {
                                    spaceCount++
                                }
                            }
                            populateList(items)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        // On a failed query the list shows state 0, and spaces keeps its previous
                        // value.
                        setListState(0)
                    }

                    override fun onComplete() {}
                })
    }

    override fun populateList(items: Items) {
        if (spaces == null) {
            setListState(0)
        } else {
            // Equal times compare as 0. Types 0 and 1 put newer first: o1.createTime 200 and
            // o2.createTime 100 give a negative result, so o1 comes first. Any other type orders by name with
            // a Chinese-locale collator.
            Collections.sort(spaces!!) { o1, o2 ->
                when (sortType) {
                    0 -> o2.createTime.compareTo(o1.createTime)
                    1 -> o2.updateTime.compareTo(o1.updateTime)
                    else -> Collator.getInstance(Locale.CHINA).compare(o1.name, o2.name)
                }
            }
            // An empty spaces list leaves the items empty but still sets list state 1.
            items.clear()
            if (spaces!!.isNotEmpty()) {
                items.addAll(spaces!!)
            }
            spaceBinder?.setSortType(sortType)
            setListState(1)
        }
        // This runs on both branches, so the header shows the current sortType and the preference
        // stores it even when spaces is null.
        sortHeaderItem!!.sortType = sortType
        preferences?.edit()?.putInt("co_space_list_sort_key", sortType)?.apply()
    }

    override fun setupEmptyView(view: View) {
        if (hostActivity == null) {
            return
        }
        // The button is looked up in the host activity rather than in the view passed in; if it is
        // not found, no listener is set.
        val createButton = hostActivity.findViewById<TextView>(R.id.create_cooperate_space_btn)
        createButton?.setOnClickListener {
            val activity = hostActivity
            activity.startActivity(Intent(activity, CreateCooperationSpaceActivity::class.java))
            Tracker.trackEvent("SPACE", "SpaceList_Page", "Click_Create_Space", null)
        }
    }

    @RxBusSubscribe
    @Keep
    fun createSpaceSuccess(str: String) {
        // Only this exact string reloads; other strings posted on the bus are ignored.
        if (str == "rxbus_create_space_success") {
            loadItems(items) // the created space, which the create screen saved
            if (recyclerView != null) {
                recyclerView!!.scrollToPosition(0)
            }
        }
    }

    @RxBusSubscribe
    @Keep
    fun onCoDataRefresh(bean: VelviTraRequestAllData) {
        // Each of these bus payload types triggers a full reload through loadItems.
        loadItems(items)
    }

    @RxBusSubscribe
    @Keep
    fun onCoDataRefresh(data: WebSocketVelviTraBean) {
        loadItems(items)
    }

    @RxBusSubscribe
    @Keep
    fun onCoNotesRefresh(data: VelviTraNotesSyncDone) {
        loadItems(items)
        // Stops the spinner started in onViewCreated or by a pull to refresh.
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun getHeaderView(): View? {
        return if (isBetaEnabled) qaImageView else null
    }

    override fun createLayoutParams(): Toolbar.LayoutParams {
        // Gives a 25dp square, aligned left in the toolbar.
        val len = ScreenUtils.dpToPx(25f)
        return Toolbar.LayoutParams(len, len, Gravity.LEFT)
    }

    override fun addSortHeader(items: Items) {
        sortHeaderItem = SortHeaderItem()
        sortHeaderItem!!.sortType = sortType
        sortHeaderItem!!.visible = true
        // The header is appended to the items passed in; populateList later updates its sortType.
        items.add(sortHeaderItem)
    }

    override fun resetRefreshPosition() {
        logger.infoWithThrowable("coop_space: resetPullToRefreshEndPosition", null)
        // Moves the end target back to the default offset that getRefreshTriggerOffset also
        // returns.
        swipeRefreshLayout?.setProgressViewEndTarget(true, CustomSwipeRefreshLayout.DEFAULT_PROGRESS_END_OFFSET)
    }

    override fun getRefreshTriggerOffset(): Int {
        return CustomSwipeRefreshLayout.DEFAULT_PROGRESS_END_OFFSET
    }

    private fun buildCloseBannerKey(): String {
        // Keying by userId keeps a dismissal from hiding the banner for other accounts.
        return "space_close_banner_" + ServiceLocator.accountManager().account.userId
    }

    internal fun dismissBanner(listAdapter: MultiTypeAdapter?) {
        // The flag is stored first, so the next loadItems skips the banner. Position 0 is then
        // removed from headerItems and from the adapter without checking its type.
        preferences?.edit()?.putBoolean(buildCloseBannerKey(), true)?.apply()
        if (headerItems.isNotEmpty()) {
            headerItems.removeAt(0)
        }
        if (listAdapter != null && listAdapter.itemCount > 0) {
            listAdapter.items.removeAt(0)
            listAdapter.notifyItemRemoved(0)
        }
    }

    /** The sort header's choice: the list is sorted again by [type] (0 created, 1 updated, 2 name). */
    fun onSortTypeChanged(type: Int) {
        // populateList re-sorts the list and also saves the new type to preferences.
        sortType = type
        populateList(items)
    }

    fun updateSpaces(list: List<SpaceItem>): Boolean {
        // Returns false only for the very same list instance.
        if (spaces === list) {
            return false
        }
        spaces = list
        return true
    }

    companion object {
        protected val logger = TaggedLogger.forClass(CooperationSpaceListFragment::class.java)

        @JvmStatic
        val isBetaEnabled: Boolean
            get() = ConfigManager.getInstance().getConfig("space_beta_enabled", false)

        /** Read like [isBetaEnabled], from the config key named after it. */
        @JvmStatic
        fun isCooperationSpaceEnabled(): Boolean = ConfigManager.getInstance().getConfig("cooperation_space_enabled", false)

        @JvmStatic
        val isBannerVisible: Boolean
            get() = androidx.appcompat.graphics.drawable.TextColorUtils.isChinaService() && !ServiceLocator.accountManager().account.isInvalid
    }
}
