/*
 * Renders the signed-in user's account page and sends each tap to the matching screen or action.
 * After the layout is inflated, onViewCreated sets up the fading toolbar, applies config-gated
 * visibility and wires most clickable views to one shared click listener. onActivityCreated
 * registers wallet and membership listeners and observes the main screen's tab index.
 * refreshUserInfo rebuilds profile, storage, account type, sync status, background, ad carousel,
 * version text and badges from the current account; it runs on resume and whenever tab 3 is
 * selected. The carousel callback and the self-reposting autoScrollTask are shared with the tab
 * observer, which starts and stops them, and the sync subscription is held until the next sync tap
 * or onDestroyView.
 */
package com.obnevio.mine.fragment

import app.util.AppUtils
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import app.worker.BuildInfo
import com.bumptech.glide.Glide
import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.evernote.client.AbstractAccount
import com.evernote.client.SyncEvent
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.ui.AboutPreferenceFragment
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HelpPreferenceFragment
import com.evernote.ui.HomePageActivity
import com.evernote.ui.PromotionListActivity
import com.evernote.ui.PromotionPreferenceFragment
import com.evernote.ui.WebActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ColorUtil
import com.evernote.util.ResetTimeUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.StorageMemoryUtils
import com.evernote.util.UpdateChecker
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.eldaren.R
import com.obnevio.main.view.MainTabIndexModel
import com.obnevio.membership.model.MembershipType
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.mine.ad.AdFrameLayout
import com.obnevio.mine.ad.AdsAdapter
import com.obnevio.mine.view.AccountItemComponent
import com.obnevio.utils.isDarkTheme
import com.obnevio.wallet.TranscriptionsPaymentActivity
import com.obnevio.wallet.WalletActivity
import com.obnevio.wallet.WalletManager
import com.obnevio.websocket.db.WebSocketDao
import com.zhpan.indicator.IndicatorView
import app.config.ConfigManager
import network.HttpClient
import app.image.ImageLoader
import app.eldaren.util.EldarenUtils
import app.membership.MembershipListener
import app.membership.MembershipListenerRegistry
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import paywall.PayWallDiscounts
import sync.SyncStarter as SyncLauncher
import text2.AppUtils2
import tiers.ServiceLevel
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import io.reactivex.disposables.Disposable

/**
 * The three listener interfaces are registered on their managers in onActivityCreated and removed
 * again in onDestroy, so callbacks reach this fragment only between those two points.
 */
class MineFragment : BaseFragment(), WalletManager.BalanceListener, WalletManager.WalletListener,
    MembershipListener {
    /**
     * Set on a background thread inside refreshUserInfo and read by openPromotionList, which saves
     * it under "PROMOTION_DOT". Until the first computation finishes it stays 0.
     */
    var promotionDot = 0
    /**
     * One listener shared by every view wired at the end of onViewCreated; it dispatches on
     * view.id, and a view whose id matches no branch does nothing.
     */
    private val itemClickListener = View.OnClickListener { view ->
        when (view.id) {
            // All five profile and account views open the same account info settings page.
            R.id.mine_user_avatar, R.id.mine_user_name, R.id.mine_user_start_time, R.id.mine_area_account_info, R.id.mine_account_type -> {
                Intent().apply {
                    setClass(
                        requireContext(),
                        EvernotePreferenceActivity::class.java
                    )//跳到设置里的账号页面
                    // Carries the fragment class name under the key that Android's
                    // PreferenceActivity uses for the fragment to show first.
                    putExtra(
                        ":android:show_fragment",
                        AccountInfoPreferenceFragment::class.java.getName()
                    )
                    // Puts this fragment's account into the intent, so the settings page opens for
                    // the same account this page shows.
                    ServiceLocator.accountManager().putAccountInIntent(this, account)
                    Tracker.trackEvent(
                        "internal_android_click",
                        "NoteListFragment",
                        "accountInfo",
                        0
                    )
                    // With CLEAR_TOP, if the settings activity already exists in the task, the
                    // activities above it are finished and it is reused instead of stacked again.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(this)
                }
            }
            R.id.mine_yx_homepage -> {
                Tracker.trackEvent("redesign", "my_account", "my_homepage_click", null)
                // The tap is always tracked, but the homepage opens only for a user logged into
                // the profile service.
                if (UserProfileManager.isLoggedIn()) {
                    HomePageActivity.startOwnHomePage(mActivity, "")
                }
            }
            R.id.mine_msg_container -> {
                mActivity.startActivity(MineMessageActivity.newIntent(mActivity))
            }
            R.id.mine_btn_account_upgrade -> {
                startActivity(
                    AppUtils.createTierCarouselIntent(
                        account,
                        mActivity,
                        null,
                        if (account.info().isPaymentEnabled) {
                            // The entry label is "pro_account_button_settings" only when payment
                            // is enabled and the level is PRO. Payment disabled, or any other
                            // level, gives "perm_account_button_settings".
                            if (account.info().serviceLevel == ServiceLevel.PRO) {
                                "pro_account_button_settings"
                            } else {
                                "perm_account_button_settings"
                            }
                        } else {
                            "perm_account_button_settings"
                        }
                    )
                )
            }
            R.id.mine_area_sync -> {
                // The spinner and the "syncing" text are shown at once, whichever branch follows;
                // refreshSyncStatus hides the spinner again and restores the account's status
                // message.
                val syncProgressBar: ProgressBar =
                    requireView().findViewById(R.id.mine_btn_sync_pb)
                syncProgressBar.visibility = View.VISIBLE
                val syncBtnDesc: TextView = requireView().findViewById(R.id.mine_btn_sync_desc)
                syncBtnDesc.text = getString(R.string.redesign_mine_syncing)
                // A new manual sync is requested only if none is running for the active account.
                // Otherwise the running service is only told that a manual sync was asked for, so
                // no second sync starts.
                if (!SyncService.isSyncInProgress(ServiceLocator.accountManager().account)) {
                    Log.d(BaseFragment.logTag(), "startManualSync()")
                    SyncLauncher.requestSync(
                        MineFragment::class.java,
                        "manual sync via redesign mime,",
                        context,
                        SyncService.SyncOptions(false, SyncService.SyncMode.MANUAL)
                    )
                } else {
                    SyncService.onManualSyncRequested()
                }
                // SyncStarted is sent in both branches, so listeners see a start event even when
                // the sync was already running.
                ServiceLocator.syncEventSender().sendEvent(SyncEvent.SyncStarted(account), true)
                // The old subscription is disposed before a new one is stored, so repeated taps
                // leave one live SyncDone listener. Its result and errors reach UpdateConsumer and
                // ErrorConsumer on the main thread.
                syncDisposable?.dispose()
                syncDisposable = SyncService.observeEvent(SyncEvent.SyncDone::class.java)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                        UpdateConsumer(this),
                        ErrorConsumer(this),
                        io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                        io.reactivex.internal.functions.Functions.emptyConsumer()
                    )
            }
            R.id.mine_activities_layout -> {
                openPromotionList(this)
            }
            R.id.mine_settings -> {
                // Unlike the help and about entries, settings opens with no fragment extra, no
                // account and no CLEAR_TOP, after PayWallDiscounts.openPaywall() has run.
                PayWallDiscounts.openPaywall()
                Tracker.trackEvent(
                    "internal_android_click",
                    "HomeDrawerFragment",
                    "settings",
                    0
                )
                Intent().apply {
                    setClass(
                        requireActivity(),
                        EvernotePreferenceActivity::class.java
                    )
                    startActivity(this)
                }
            }
            R.id.mine_help -> {
                Tracker.trackEvent("redesign", "my_account", "help_click", null)
                Intent().apply {
                    setClass(
                        requireActivity(),
                        EvernotePreferenceActivity::class.java
                    )
                    putExtra(
                        ":android:show_fragment",
                        HelpPreferenceFragment::class.java.getName()
                    )
                    ServiceLocator.accountManager().putAccountInIntent(this, account)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(this)
                }
            }
            R.id.mine_about -> {
                Tracker.trackEvent("redesign", "my_account", "about_click", null)
                Intent().apply {
                    setClass(
                        requireContext(),
                        EvernotePreferenceActivity::class.java
                    )
                    putExtra(
                        ":android:show_fragment",
                        AboutPreferenceFragment::class.java.getName()
                    )
                    ServiceLocator.accountManager().putAccountInIntent(this, account)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(this)
                }
            }
            R.id.mine_update_check_layout -> {
                Tracker.trackEvent("update", "click_update", "update_entrance", 1)
                val checkStateView: TextView = requireView().findViewById(R.id.mine_current_version)
                // "Checking" is shown first. When the network is unreachable it is replaced by the
                // error text and the labeled return leaves the listener, so no check is started.
                checkStateView.text = getString(R.string.checking_for_updates)
                if (ScreenUtils.isNetworkUnreachable(mActivity)) {
                    val stateView: TextView = requireView().findViewById(R.id.mine_current_version)
                    stateView.text = getString(R.string.network_is_unreachable)
                    Tracker.trackEvent("settings", "support", "check_update", 0)
                    return@OnClickListener
                }
                // UpdateCallback gets the fragment itself, so the check's outcome can update this
                // page.
                UpdateChecker.checkForUpdate(activity, UpdateCallback(this), 2)
            }
            R.id.wallet_layout -> {
                mActivity.startActivity(Intent(mActivity, WalletActivity::class.java))
                Tracker.trackEvent("wallet", "entrance", "click", null)
            }
            R.id.transcriptions -> {
                TranscriptionsPaymentActivity.start(mActivity)
                Tracker.trackEvent("transcriptions", "entrance", "click", null)
            }
            R.id.my_rewards -> {
                // The URL comes from remote config with an empty default; an empty value makes the
                // tap do nothing and record nothing.
                val url = ConfigManager.getInstance()
                    .getConfig("my_rewards_url", "")
                if (!TextUtils.isEmpty(url)) {
                    startActivity(WebActivity.createIntent(mActivity, Uri.parse(url), true, true))
                    Tracker.trackEvent("2020_double_11_promotion", "click_home_lottery_5", "", null)
                }

            }
        }
    }

    /**
     * Gets the wallet singleton as soon as the fragment is constructed, before any view exists.
     */
    init {
        WalletManager.getInstance();
    }


    @SuppressLint("SetTextI18n", "CheckResult", "StringFormatInvalid")
    private fun refreshUserInfo() {
        refreshAvatar()
        val nameTv: TextView = requireView().findViewById(R.id.mine_user_name)
        nameTv.text = UserProfileManager.getInstance().nickname
        val startTimeTv: TextView = requireView().findViewById(R.id.mine_user_start_time)
        // The pattern comes from string resources and is applied in the device's default locale.
        val dateFormat = SimpleDateFormat(
            getString(R.string.expunge_user_account_create_time_format),
            Locale.getDefault()
        )
        startTimeTv.text = getString(
            R.string.redesign_mine_start_use_time,
            dateFormat.format(account.info().accountCreationTime)
        )

        //剩余空间
        val upload = if (account.isInvalid)
            // A business-linked account marked isInvalid reports its business upload figure; every
            // other account reports its own uploaded bytes.
            account.info().businessUploaded
        else
            account.info().uploaded
        val totalSize = account.info().uploadLimit
        val usedCount = ResetTimeUtils.getUsedCount(account.info().account)
        val totalSizeStr = StorageMemoryUtils.formatSizeDecimal(totalSize)

        // Remaining space is uploadLimit minus upload, for example a limit of 10,000 with 3,000
        // uploaded is formatted as 7,000.
        val spaceRemainSpanStr =
            resources.getString(
                R.string.redesign_mine_remain_summary,
                StorageMemoryUtils.formatSizeDecimal(totalSize - upload)
            )
        val spaceRemainSpanStrPrefix = getString(R.string.redesign_mine_remain_summary_prefix)
        val largeFontSize =
            resources.getDimensionPixelSize(R.dimen.size_15_sp)
        val smallFontSize =
            resources.getDimensionPixelSize(R.dimen.size_12_sp)
        // If the prefix is found at index s, three size spans are applied: [0,s) large,
        // [s,s+prefix length) small and the rest large, and then the whole text is colored. For a
        // 20-char string with a 4-char prefix at 5 this gives 15sp over 0..5, 12sp over 5..9 and
        // 15sp over 9..20. If the prefix is not found, the text gets no spans at all.
        val spaceRemainSpan =
            SpannableString(spaceRemainSpanStr).apply {
                val spaceRemainSummaryStart = spaceRemainSpanStr.indexOf(spaceRemainSpanStrPrefix)
                if (spaceRemainSummaryStart > -1) {
                    setSpan(
                        AbsoluteSizeSpan(largeFontSize), 0,
                        spaceRemainSpanStrPrefix.let {
                            spaceRemainSummaryStart
                        }, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )

                    setSpan(
                        AbsoluteSizeSpan(smallFontSize),
                        spaceRemainSummaryStart,
                        spaceRemainSpanStrPrefix.length + spaceRemainSummaryStart,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )

                    setSpan(
                        AbsoluteSizeSpan(largeFontSize),
                        spaceRemainSpanStrPrefix.length + spaceRemainSummaryStart,
                        spaceRemainSpanStr.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )

                    setSpan(
                        ForegroundColorSpan(
                            resources.getColor(R.color.gray_33)
                        ), 0,
                        spaceRemainSpanStr.let { spaceRemainSpanStr.length },
                        0
                    )
                }
            }

        // The total part is always a separate, fully small and grey string, for example " / 10 GB"
        // after the remaining figure.
        val userAllSpaceStr = " / $totalSizeStr"
        val userAllSpace = SpannableString(userAllSpaceStr)

        userAllSpace.apply {
            setSpan(
                ForegroundColorSpan(
                    resources.getColor(R.color.yxcommon_day_ff7a8083_4)
                ), 0,
                userAllSpace.length,
                0
            )
            setSpan(
                AbsoluteSizeSpan(smallFontSize),
                0,
                userAllSpace.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        val userRemainSpaceView: TextView = requireView().findViewById(R.id.mine_account_remain_space)
        // TextUtils.concat keeps the spans of both parts in the combined text.
        userRemainSpaceView.text = TextUtils.concat(spaceRemainSpan, "", userAllSpace)

        val usageDescTv: TextView = requireView().findViewById(R.id.mine_account_usage_desc)
        // String.format uses the default locale to put usedCount into the resource pattern.
        usageDescTv.text =
            String.format(
                resources.getString(R.string.redesign_mine_usage_desc),
                usedCount
            )

        val backgroundImageUrl = UserProfileManager.getInstance().backgroundImageUrl
        // Visibility of the discovery feature needs a profile login and the
        // "discovery_feed_visible" flag, which defaults to true when the key is absent.
        val isDiscovery =
            UserProfileManager.isLoggedIn() && ConfigManager.getInstance()
                .getConfig("discovery_feed_visible", true)
        // Only a discovery user with no cached background URL triggers a network request;
        // HomepageCallback gets the fragment so the result can be applied later. Everyone else
        // goes straight to loadBackground, which falls back to the default image for an empty URL.
        if (isDiscovery && TextUtils.isEmpty(backgroundImageUrl)) {
            // The request goes to the account's own service URL with its auth token in the "auth"
            // header, and asks for 10 notes for this user id.
            val url = account.info().serviceUrl + "/third/discovery/client/restful/public/blog-user/homepage"
            val request = HttpClient.getDefault().newRequest()
            request.url(url)
            request.addHeader("auth", account.authToken)
            request.addParam("notePageSize", 10.toString())
            request.addParam("userId", account.userId.toString())
            request.execute(HomepageCallback(this))
        } else {
            loadBackground(backgroundImageUrl)
        }


        //account type
        refreshAccountType()

        val updateAccountView: ConstraintLayout =
            requireView().findViewById(R.id.mine_btn_account_upgrade)
        // The upgrade button is hidden only when no premium upgrade is available and the account
        // is master; every other combination shows it.
        updateAccountView.visibility =
            if (!account.info().isPremiumUpgradeAvailable && account.info().isMaster) View.GONE else View.VISIBLE

        //sync status
        refreshSyncStatus()

        //广告位参数
        val list = EldarenUtils.getAdBannerList()
        // The banner list is only null-checked here; what is shown depends on adsAdapter's item
        // count, and an empty adapter hides the whole ad area.
        if (list != null && adsAdapter.itemCount != 0) {
            requireView().findViewById<AdFrameLayout>(R.id.ad_layout)
                .setOnUserTouchListener(AdVisibilityListener(this@MineFragment))
            requireView().findViewById<AdFrameLayout>(R.id.ad_layout).visibility = View.VISIBLE
            // Setup runs only while the pager has no adapter, so later refreshes reuse the
            // existing adapter and callback. A recreated view starts with no adapter and repeats
            // it.
            if (requireView().findViewById<ViewPager2>(R.id.mine_area_ad).adapter == null) {
                requireView().findViewById<ViewPager2>(R.id.mine_area_ad).orientation =
                    ViewPager2.ORIENTATION_HORIZONTAL

                requireView().findViewById<ViewPager2>(R.id.mine_area_ad).adapter = adsAdapter
                // With zero or one ad the dots are hidden and no page callback is created, so
                // pageChangeCallback stays as it was.
                if (adsAdapter.adCount <= 1) {
                    requireView().findViewById<IndicatorView>(R.id.indicator_view).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<IndicatorView>(R.id.indicator_view).visibility =
                        View.VISIBLE
                    requireView().findViewById<IndicatorView>(R.id.indicator_view)
                        .setSliderColor(
                            Color.parseColor("#D8D8D8"),
                            Color.parseColor(if (isDarkTheme) "#313131" else "#00B548")
                        )
                    requireView().findViewById<IndicatorView>(R.id.indicator_view)
                        .setSliderWidth(
                            AppUtils2.dpToPx(
                                requireView().findViewById<IndicatorView>(R.id.indicator_view).context,
                                6f
                            ).toFloat(), AppUtils2.dpToPx(
                                requireView().findViewById<IndicatorView>(R.id.indicator_view).context,
                                16f
                            ).toFloat()
                        )
                    requireView().findViewById<IndicatorView>(R.id.indicator_view).setSliderHeight(
                        AppUtils2.dpToPx(
                            requireView().findViewById<IndicatorView>(R.id.indicator_view).context,
                            6f
                        ).toFloat()
                    )
                    requireView().findViewById<IndicatorView>(R.id.indicator_view)
                        .setSlideMode(4)
                    requireView().findViewById<IndicatorView>(R.id.indicator_view).setIndicatorStyle(4)
                    requireView().findViewById<IndicatorView>(R.id.indicator_view)
                        .setPageSize(adsAdapter.adCount)
                    requireView().findViewById<IndicatorView>(R.id.indicator_view).notifyDataChanged()
                    // The callback is only created here; the tab observer registers it when this
                    // tab is shown and unregisters it when another tab is.
                    pageChangeCallback = object : OnPageChangeCallback() {
                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {
                            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                            // Pager positions keep growing under auto-scroll, so they are reduced
                            // modulo adCount to pick a dot; with 3 ads, position 7 maps to dot 1.
                            requireView().findViewById<IndicatorView>(R.id.indicator_view)
                                .onPageScrolled(
                                    position % adsAdapter.adCount,
                                    positionOffset,
                                    positionOffsetPixels
                                )
                        }

                        override fun onPageSelected(position: Int) {
                            super.onPageSelected(position)
                            requireView().findViewById<IndicatorView>(R.id.indicator_view)
                                .onPageSelected(position % adsAdapter.adCount)
                            val map = HashMap<String, String>()
                            // The tracked carousel number is 1-based; with 3 ads, position 7 is
                            // reported as "2".
                            map["carousels"] = (position % adsAdapter.adCount + 1).toString()
                            Tracker.trackEvent(
                                "my_banner",
                                "show_banner",
                                "",
                                null,
                                map
                            )
                        }
                    }
                }
            }

        } else {
            requireView().findViewById<AdFrameLayout>(R.id.ad_layout).visibility = View.GONE
        }
        updateVersionText()

        // The listener gets the fragment, so the unread message count read from the local database
        // can update the page.
        WebSocketDao.countUnread(MessageCountListener(this))

        //confirm promotion entrance visibility
        doAsync {
            // Counting runs off the main thread and only the badge update goes back to the UI
            // thread. The badge is hidden for 0, shows the count up to 99 and "99+" above that,
            // for example 150.
            val unViewedPromotionCount =
                ServiceLocator.promotionManager().countUnViewedPromotions()
            uiThread {
                if (unViewedPromotionCount > 0) {
                    requireView().findViewById<TextView>(R.id.mine_promotion_count).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.mine_promotion_count).text =
                        if (unViewedPromotionCount > 99) "99+" else unViewedPromotionCount.toString()
                } else {
                    requireView().findViewById<TextView>(R.id.mine_promotion_count).visibility =
                        View.GONE
                }
            }
        }
        doAsync {
            // Computed from the ids of all current promotions on a background thread; nothing here
            // waits for it, and the result is only used when the promotion list is opened.
            promotionDot =
                PromotionBadgeUtils.promotionDot(ServiceLocator.promotionManager()
                    .promotions.map { it.id() })
        }

        if (!account.info().isBusinessLinked && account.info().isPaymentEnabled) {
            WalletManager.getInstance()
            WalletManager.getInstance()
            WalletManager.getInstance()
            WalletManager.getInstance()
        }
    }

    @SuppressLint("CheckResult")
    private fun setupToolbar() {
        val toolbar = requireView().findViewById<View>(R.id.mine_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        // The toolbar starts hidden, transparent and untitled, so it appears only once the scroll
        // listener below passes its threshold.
        getToolbar()!!.visibility = View.GONE
        getToolbar()!!.title = "";
        getToolbar()!!.findViewById<TextView>(R.id.mine_toolbar_title).text = "";
        getToolbar()!!.alpha = 0f
        val scroll_view = requireView().findViewById<NestedScrollView>(R.id.mine_scroll_view)
        scroll_view.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                val mine_user_name = requireView().findViewById<TextView>(R.id.mine_user_name)
                // With the name at y=200: scrollY 120 gives 0.6, which shows the toolbar at alpha
                // (0.6-0.5)*3 = 0.3 and switches to the black message icon. From about 0.833 the
                // alpha stays at 1, and scrollY 168 (0.84) shows the title.
                var v =
                    (scrollY * 1.0f) / mine_user_name.y;
                if (v > 0.5f) {
                    var alpha: Float = (v - 0.5f) * 3;
                    getToolbar()!!.alpha = if (alpha > 1f) 1f else alpha;
                    getToolbar()!!.title = "";
                }
                //title哪里
                getToolbar()!!.visibility =
                    if (v > 0.5f) View.VISIBLE else View.GONE
                //消息小图标哪里
                if (v >= 0.6f) {
                    requireView().findViewById<ImageView>(R.id.mine_msg_icon)
                        .setImageResource(R.drawable.redesign_vd_mine_message_black)
                    requireView().findViewById<TextView>(R.id.mine_msg_count)
                        .setBackgroundResource(R.drawable.redesign_bg_circle_black)
                } else {
                    requireView().findViewById<ImageView>(R.id.mine_msg_icon)
                        .setImageResource(R.drawable.redesign_vd_mine_message_white)
                    requireView().findViewById<TextView>(R.id.mine_msg_count)
                        .setBackgroundResource(R.drawable.redesign_bg_circle_mime)
                }

                if (v >= 0.84f) {
                    // The title is read from the account manager's current account, not from this
                    // fragment's account property.
                    getToolbar()!!.findViewById<TextView>(R.id.mine_toolbar_title).text =
                        ServiceLocator.accountManager().account.info().userName
                } else {
                    getToolbar()!!.findViewById<TextView>(R.id.mine_toolbar_title).text = ""
                }
            }
        })
    }

    private fun refreshAccountType() {

        refreshAvatar()

        val upgradeAccountTv: TextView = requireView().findViewById(R.id.mine_account_type)

        // A master account is always labeled master, whatever its service level.
        val accountTypeStr = if (account.info().isMaster) {
            getString(R.string.master)
        } else {
            val currentUserLevel = account.info().serviceLevel

            // This when has no else branch, so it must cover every ServiceLevel value to compile.
            // PREMIUM on a business-linked account marked isInvalid shows the business name
            // instead of the premium label.
            when (currentUserLevel) {
                ServiceLevel.BASIC, ServiceLevel.PLUS_MINUS -> {
                    getString(R.string.redesign_account_basic)
                }
                ServiceLevel.PLUS -> getString(R.string.redesign_account_plus)
                ServiceLevel.PREMIUM -> if (account.info().isBusinessLinked && account.isInvalid)
                    account.info().businessName
                else
                    getString(R.string.redesign_account_premium)
                ServiceLevel.PRO -> getString(R.string.redesign_account_pro)
                ServiceLevel.BUSINESS -> getString(R.string.redesign_account_business)
            }
        }

        upgradeAccountTv.text = accountTypeStr

        // The account level icon follows the default account
        val accountIcon: Int? = when (ServiceLocator.defaultAccount().info().serviceLevel) {
            // Levels without a case here, such as PLUS_MINUS and BUSINESS, give null, and then the
            // compound drawables are left as they were.
            ServiceLevel.BASIC -> R.drawable.ic_account_basic
            ServiceLevel.PLUS -> R.drawable.ic_account_plus
            ServiceLevel.PREMIUM -> R.drawable.ic_account_premium
            ServiceLevel.PRO -> if (ServiceLocator.defaultAccount().info().isMaster)
                R.drawable.ic_aacount_super_vip
            else
                R.drawable.ic_account_pro
            else -> null
        }
        if (accountIcon != null) {
            val drawableRight = resources.getDrawable(R.drawable.redesign_vd_arrow_right)
            // A business-linked account marked isInvalid gets no left icon, only the right arrow.
            val drawableLeft: Drawable? =
                if (account.info().isBusinessLinked && account.isInvalid) {
                    null
                } else {
                    resources.getDrawable(accountIcon, null).apply {
                        setBounds(0, 0, minimumWidth, minimumHeight)
                    }
                }
            upgradeAccountTv.setCompoundDrawablesWithIntrinsicBounds(
                drawableLeft,
                null,
                drawableRight,
                null
            )
        }

        val accountListArea: ConstraintLayout =
            requireView().findViewById(R.id.mine_area_account_list)
        // Both list items show the same user name and an empty avatar, with different emails. The
        // checked state comes from isInvalid for the business item and from isPersonal for the
        // personal item, and each item has its own click listener built with the fragment.
        if (account.info().isBusinessLinked) {
            accountListArea.visibility = View.VISIBLE
            val businessItem: AccountItemComponent =
                requireView().findViewById(R.id.mine_account_list_item_business)
            val personalItem: AccountItemComponent =
                requireView().findViewById(R.id.mine_account_list_item_personal)
            businessItem.setMName(account.info().userName)
            personalItem.setMName(account.info().userName)
            businessItem.setMAvatar("")
            personalItem.setMAvatar("")
            businessItem.setMEmail(account.info().businessName)
            personalItem.setMEmail(account.info().email)
            businessItem.setChecked(account.isInvalid)
            personalItem.setChecked(account.isPersonal)
            businessItem.setBusiness(true)
            personalItem.setBusiness(false)
            businessItem.refresh()
            personalItem.refresh()
            personalItem.setOnClickListener(PersonalAccountClickListener(this))
            businessItem.setOnClickListener(BusinessAccountClickListener(this))
        } else {
            accountListArea.visibility = View.GONE
        }

        // Uses the same login-and-config condition as the background request in refreshUserInfo
        // and the course entry in onViewCreated.
        val homepageTv: TextView = requireView().findViewById(R.id.mine_yx_homepage)
        homepageTv.visibility =
            if (UserProfileManager.isLoggedIn() && ConfigManager.getInstance()
                    .getConfig("discovery_feed_visible", true)
            ) View.VISIBLE else View.GONE
    }

    internal fun refreshSyncStatus() {
        // Undoes the spinner and "syncing" text set by the sync tap, replacing them with the
        // account's own status message.
        val syncProgressBar: ProgressBar = requireView().findViewById(R.id.mine_btn_sync_pb)
        syncProgressBar.visibility = View.GONE
        val syncBtnDesc: TextView = requireView().findViewById(R.id.mine_btn_sync_desc)
        syncBtnDesc.text = account.info().syncStatusMessage
    }

    @SuppressLint("StringFormatInvalid")
    internal fun updateVersionText() {
        var versionText: String = ""
        try {
            val pm = (mActivity as EvernoteFragmentActivity).packageManager
            val versionName =
                pm.getPackageInfo((mActivity as EvernoteFragmentActivity).packageName, 0).versionName
            versionText = versionName
        } catch (e: Exception) {
            e.printStackTrace()
            finishVersionText(versionText)
            return
        }

        try {
            // The first matching build type wins, in the order CI, Dev, Beta. For example, version
            // 1.0 in a beta build gives "1.0 Beta".
            versionText = if (ServiceLocator.features().isCiBuild()) {
                "$versionText CI"
            } else if (ServiceLocator.features().isDevBuild) {
                "$versionText Dev"
            } else if (ServiceLocator.features().isBetaBuild()) {
                "$versionText Beta"
            } else {
                versionText
            }

            // Revision and git hash are shown only in CI and beta builds
            if (ServiceLocator.features().isCiBuild() || ServiceLocator.features().isBetaBuild()) {
                val info = BuildInfo.getInstance(Evernote.getAppContext())
                val build = (mActivity as EvernoteFragmentActivity).resources.getString(
                    R.string.build,
                    info.getProperty(
                        BuildInfo.Category.BUILD,
                        BuildInfo.BuildInfoKey.REVISION
                    )
                )
                // Adds " <build/hash>", where build is the formatted R.string.build containing the
                // revision. If anything in this block throws, the text built so far is still
                // shown.
                versionText += " <" + build + "/" + info.getProperty(
                    BuildInfo.Category.BUILD,
                    BuildInfo.BuildInfoKey.GIT_HASH
                ) + ">"
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        finishVersionText(versionText)
    }


    private fun finishVersionText(versionText: String) {
        // Every path of updateVersionText ends here, so the version row is always rewritten, even
        // if it was showing an update-check message.
        val versionInfo: TextView = requireView().findViewById(R.id.mine_current_version)
        versionInfo.text = (mActivity as EvernoteFragmentActivity).resources.getString(
            R.string.version_number,
            versionText
        )
    }


    internal fun loadBackground(url: String?) {
        // An empty or null URL, or an exception from the loader, sets the default as the view's
        // background resource. A real URL is loaded with the account's token in an "auth" header,
        // using the same default as placeholder.
        if (!TextUtils.isEmpty(url)) {
            try {
                ImageLoader.showImageWithHeaders(
                    requireView().findViewById(R.id.mine_bg_image),
                    mapOf("auth" to account.authToken),
                    url, R.drawable.homepage_default_bg
                )
            } catch (ex: Exception) {
                requireView().findViewById<ImageView>(R.id.mine_bg_image)
                    .setBackgroundResource(R.drawable.homepage_default_bg)
            }
        } else {
            requireView().findViewById<ImageView>(R.id.mine_bg_image)
                .setBackgroundResource(R.drawable.homepage_default_bg)
        }
    }

    internal fun switchAccount() {
        // The target account comes from resolveAccount on this fragment's account. If it is
        // already the manager's active account, only the hosting activity is switched; otherwise
        // the manager's active account changes.
        val newAccount = ServiceLocator.accountManager().resolveAccount(account)
        if (ServiceLocator.accountManager().account == newAccount) {
            mActivity.setAccount(newAccount, true)
        } else {
            ServiceLocator.accountManager().setActiveAccount(newAccount)
        }
        // The refresh is posted to the handler, so it runs after this call returns rather than in
        // the middle of the switch.
        mHandler.post {
            onActiveAccountChanged(newAccount)
        }
    }

    private fun refreshAvatar() {
        // A profile-service login decides the avatar source: its avatar URL, or else the photo URL
        // of the account manager's account.
        requireView().findViewById<AvatarImageView>(R.id.mine_user_avatar)
            .loadAvatar(
                if (UserProfileManager.isLoggedIn()) UserProfileManager.getInstance()
                    .avatarUrl else ServiceLocator.accountManager().account.info()
                    .photoUrl
            )

        val masterBadge: ImageView = requireView().findViewById(R.id.mine_user_avatar_badge)
        // The badge appears only for a business-linked account marked isInvalid.
        masterBadge.visibility =
            if (account.info().isBusinessLinked && account.isInvalid) View.VISIBLE else View.GONE

    }

    /**
     * The parameter is not read: refreshAccountType works from the fragment's own account property
     * and only refreshes avatar, label and account list. Storage and the other sections wait for
     * the next refreshUserInfo.
     */
    override fun onActiveAccountChanged(account: AbstractAccount) {
        refreshAccountType()
    }

    override fun getTrackName(): String {
        return ""
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host activity is not an EvernoteFragmentActivity; the other
        // methods rely on mActivity having that type.
        mActivity = activity as EvernoteFragmentActivity
    }

    /**
     * Only refreshUserInfo assigns it, and only when there are two or more ads; until then it is
     * null and the tab observer skips registering it.
     */
    var pageChangeCallback: OnPageChangeCallback? = null
        private set

    /** The main screen's tab index and this page's observer of it, removed in onDestroy. */
    private var mainTabIndexModel: MainTabIndexModel? = null
    private var tabIndexObserver: Observer<Int?>? = null

    /** The sync-done subscription from the last sync tap, released when the view is destroyed. */
    private var syncDisposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The view is inflated without being attached to the container, and the base class's
        // return value is discarded.
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Registers the listeners that onDestroy removes. The tab model is scoped to the activity,
        // so this tab and the main screen read the same tab index.
        super.onActivityCreated(savedInstanceState)
        WalletManager.getInstance().addBalanceListener(this)
        WalletManager.getInstance().addWalletListener(this)
        MembershipListenerRegistry.getInstance().addListener(MembershipType.MATERIAL_VIP, this)
        mainTabIndexModel =
            activity?.let {
                ViewModelProvider(
                    it,
                    ViewModelProvider.AndroidViewModelFactory.getInstance(it.application)
                ).get(MainTabIndexModel::class.java)
            }
        // The observer stays until onDestroy removes it. Tab index 3 is treated as this tab; null
        // or any other index pauses the carousel.
        tabIndexObserver = object : Observer<Int?> {
            // Selecting this tab calls refreshUserInfo, so an adapter and callback created there
            // are ready before registration and auto-scroll below.
            override fun onChanged(tabIndex: Int?) {
                //面板在底部
                if (tabIndex == null || tabIndex != 3) {
                    // Leaving the tab unregisters the page callback and drops any pending scroll
                    // task, which stops the carousel.
                    if (pageChangeCallback != null) {
                        requireView().findViewById<ViewPager2>(R.id.mine_area_ad)
                            .unregisterOnPageChangeCallback(pageChangeCallback!!)
                    }
                    requireView().findViewById<ViewPager2>(R.id.mine_area_ad)
                        .removeCallbacks(autoScrollTask)
                } else {
                    refreshUserInfo()
                    if (pageChangeCallback != null) {
                        requireView().findViewById<ViewPager2>(R.id.mine_area_ad)
                            .registerOnPageChangeCallback(pageChangeCallback!!)
                    }
                    // Any pending task is removed before a new one is posted, so there is one
                    // repeating chain. Without this, every return to the tab would add another
                    // chain and speed up scrolling.
                    requireView().findViewById<ViewPager2>(R.id.mine_area_ad)
                        .removeCallbacks(autoScrollTask)
                    requireView().findViewById<ViewPager2>(R.id.mine_area_ad)
                        .postDelayed(autoScrollTask, 1500)
                }
            }
        }
        // observeForever ignores lifecycle state, so this observer also fires while the fragment
        // is stopped.
        mainTabIndexModel!!.tabIndex.observeForever(tabIndexObserver!!)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()

        // Tints the right arrow for the homepage entry; the same arrow is loaded again, untinted,
        // for the account type label.
        val iconBank = resources.getDrawable(R.drawable.redesign_vd_arrow_right)
        ColorUtil.tintDrawable(
            iconBank,
            resources.getColor(R.color.redesign_yx_homepage_color),
            true
        )
        requireView().findViewById<TextView>(R.id.mine_yx_homepage)
            .setCompoundDrawablesWithIntrinsicBounds(null, null, iconBank, null)

        //head promition logo
        val promotionLogoUrl =
            ConfigManager.getInstance().getConfig("promotion_activity_logo", "")
        // The promotion icon needs a logo URL, a non-business account with payment enabled and the
        // promotion_entrance_enable flag, plus the EldarenUtil.isPromotionActive() check.
        if (!TextUtils.isEmpty(promotionLogoUrl) && !account.info()
                .isBusinessLinked && account.info().isPaymentEnabled
        ) {
            val promotionEnable =
                ConfigManager.getInstance().getConfig("promotion_entrance_enable", false)
            if (promotionEnable && com.davemorrissey.labs.subscaleview.EldarenUtil.isPromotionActive()) {
                requireView().findViewById<ImageView>(R.id.promotion_icon).visibility =
                    View.VISIBLE
                // Glide ties the load to the icon view, so the logo request follows that view's
                // lifecycle.
                Glide.with(requireView().findViewById<ImageView>(R.id.promotion_icon))
                    .load(promotionLogoUrl)
                    .into(requireView().findViewById<ImageView>(R.id.promotion_icon))
                Tracker.trackEvent("2020_double_11_promotion", "show_home_lottery_4", "", null)
            } else {
                requireView().findViewById<ImageView>(R.id.promotion_icon).visibility = View.GONE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.promotion_icon).visibility = View.GONE
        }

        val myRewardsEnable =
            ConfigManager.getInstance().getConfig("my_rewards_entrance", false)
        // The rewards entry requires the config flag, the EldarenUtil.isPromotionActive() check, a non-business account
        // with payment enabled and enabled promotions.
        if (myRewardsEnable && com.davemorrissey.labs.subscaleview.EldarenUtil.isPromotionActive() && !account.info()
                .isBusinessLinked && account.info().isPaymentEnabled && PromotionPreferenceFragment.isPromotionEnabled()
        ) {
            requireView().findViewById<TextView>(R.id.my_rewards).visibility = View.VISIBLE
            Tracker.trackEvent("2020_double_11_promotion", "show_home_lottery_5", "", null)
        } else {
            requireView().findViewById<TextView>(R.id.my_rewards).visibility = View.GONE
        }

        // Wallet and transcription entries both need a personal (not business-linked) account with
        // payment enabled.
        if (!account.info().isBusinessLinked && account.info().isPaymentEnabled) {
            requireView().findViewById<RelativeLayout>(R.id.wallet_layout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.transcriptions_layout).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.wallet_layout).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.transcriptions_layout).visibility =
                View.GONE
        }

        //我的课程 发现号登录状态 显示
        if (UserProfileManager.isLoggedIn() && ConfigManager.getInstance()
                .getConfig("discovery_feed_visible", true)
        ) {
            requireView().findViewById<TextView>(R.id.my_course).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.my_course).setOnClickListener(
                CoursesClickListener(this)
            )
        } else {
            requireView().findViewById<TextView>(R.id.my_course).visibility = View.GONE
        }

        // Visibility and text come from two separate config keys, so the text is set even while
        // the view is hidden.
        requireView().findViewById<TextView>(R.id.promotion_text).visibility =
            if (ConfigManager.getInstance()
                    .getConfig("mine_wallet_promotion_enable", false)
            ) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.promotion_text).text =
            ConfigManager.getInstance()
                .getConfig("mine_wallet_promotion_text", "")

        // The course entry and the account list items use their own listeners; every view below
        // shares itemClickListener.
        requireView().findViewById<AvatarImageView>(R.id.mine_user_avatar)
            .setOnClickListener(itemClickListener)
        requireView().findViewById<TextView>(R.id.mine_user_name)
            .setOnClickListener(itemClickListener)
        requireView().findViewById<TextView>(R.id.mine_user_start_time)
            .setOnClickListener(itemClickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_area_account_info)
            .setOnClickListener(itemClickListener)
        requireView().findViewById<TextView>(R.id.mine_account_type)
            .setOnClickListener(itemClickListener)
        requireView().findViewById<TextView>(R.id.mine_yx_homepage)
            .setOnClickListener(itemClickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_msg_container)
            .setOnClickListener(itemClickListener)
        requireView().findViewById<TextView>(R.id.my_rewards)
            .setOnClickListener(itemClickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_btn_account_upgrade)
            .setOnClickListener(itemClickListener)
        requireView().findViewById<RelativeLayout>(R.id.wallet_layout)
            .setOnClickListener(itemClickListener)
        requireView().findViewById<TextView>(R.id.transcriptions)
            .setOnClickListener(itemClickListener)
        requireView().findViewById<RelativeLayout>(R.id.mine_activities_layout)
            .setOnClickListener(itemClickListener)
        requireView().findViewById<TextView>(R.id.mine_settings)
            .setOnClickListener(itemClickListener)
        requireView().findViewById<TextView>(R.id.mine_help)
            .setOnClickListener(itemClickListener)
        requireView().findViewById<TextView>(R.id.mine_about)
            .setOnClickListener(itemClickListener)
        requireView().findViewById<LinearLayout>(R.id.mine_update_check_layout)
            .setOnClickListener(itemClickListener)
        requireView().findViewById<ConstraintLayout>(R.id.mine_area_sync)
            .setOnClickListener(itemClickListener)
    }

    /**
     * Shared across refreshes and recreated views. itemCount decides whether the ad area shows,
     * and adCount drives the dots, the modulo mapping and auto-scroll.
     */
    val adsAdapter = AdsAdapter()

    /**
     * Advances the pager by one page every 1500 ms and reposts itself. While the user touches the
     * ad it only reposts. The chain stops once the view is gone, the pager has no adapter or there
     * are fewer than two ads.
     */
    internal val autoScrollTask: Runnable = object : Runnable {
        override fun run() {
            if (view?.findViewById<ViewPager2>(R.id.mine_area_ad) != null) {
                if (requireView().findViewById<ViewPager2>(R.id.mine_area_ad).adapter != null
                    && adsAdapter.adCount > 1
                ) {
                    val adFrameLayout: AdFrameLayout = requireView().findViewById(R.id.ad_layout)
                    if (!adFrameLayout.isUserTouching) {
                        requireView().findViewById<ViewPager2>(R.id.mine_area_ad)
                            .setCurrentItem(
                                requireView().findViewById<ViewPager2>(R.id.mine_area_ad).currentItem + 1,
                                true
                            )
                    }
                    requireView().findViewById<ViewPager2>(R.id.mine_area_ad)
                        .postDelayed(this, 1500)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the page whenever the fragment comes back to the foreground, in addition to the
        // refresh on tab selection.
        refreshUserInfo()
    }

    override fun onDestroyView() {
        // Disposed before the view is torn down, so a late SyncDone never reaches views that no
        // longer exist.
        syncDisposable?.dispose()
        syncDisposable = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Run in onDestroy rather than onDestroyView, matching registration in onActivityCreated.
        super.onDestroy()
        // These remove the listeners and the tab observer added in onActivityCreated.
        tabIndexObserver?.let { mainTabIndexModel?.tabIndex?.removeObserver(it) }
        WalletManager.getInstance().removeBalanceListener(this)
        WalletManager.getInstance().removeWalletListener(this)
        MembershipListenerRegistry.getInstance().removeMaterialVipListener(this)
    }

    companion object {

        const val DEFAULT_INDEX = 0
        /**
         * Records the tap, opens the promotion list and saves the current promotionDot with
         * apply(), which writes in the background. The saved value is whatever the last background
         * computation stored, or 0 if none has finished yet.
         */
        fun openPromotionList(fragment: MineFragment) {
            Tracker.trackEvent(
                "internal_android_click",
                "enter_perk_list",
                "promotions",
                null
            )
            val intent = Intent()
            intent.setClass(
                fragment.requireActivity(),
                PromotionListActivity::class.java
            )
            fragment.startActivity(intent)
            PreferenceHelper.getDefaultPreferences().edit()
                .putInt(
                    "PROMOTION_DOT",
                    fragment.promotionDot
                ).apply()
        }
    }
}
