/*
 * Hosts the main tab screen. Tab fragments are created lazily, cached in fields and shown or
 * hidden in the main frame by switchFragment. Each fragment getter also resets the status bar and
 * decides whether the promotion floating icon appears. The layout is rebuilt for tablet landscape
 * or portrait whenever the configuration changes. An RxJava interval timer shows a periodic popup
 * and shares its state with the lifecycle callbacks through popupIntervalDisposable and the Pref
 * counters. Launch and new intents are posted through mHandler and then routed by their extras.
 */
package com.obnevio.main.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.PreferenceHelper
import com.evernote.client.AbstractAccount
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.NoteActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.PromotionPreferenceFragment
import com.evernote.util.ActionBarUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.TabletUtils
import com.obnevio.base.BaseActivity
import com.obnevio.discoveryinxiang.EverHubEntranceConfig
import com.obnevio.discoveryinxiang.EverHubHomeFragment
import com.obnevio.discoveryinxiang.model.AllChannelBean
import com.obnevio.discoveryinxiang.ui.DiscoveryUiHelper
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.eldaren.R
import com.obnevio.main.presenter.MainPresenter
import com.obnevio.main.presenter.MainPresenterFactory
import com.obnevio.main.view.MainTabIndexModel
import com.obnevio.main.view.MainTabView
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.search.fragment.SearchFragment
import com.obnevio.shortcut.ShortcutListFragment
import com.obnevio.utils.PreferenceUtils
import com.obnevio.websocket.service.WebSocketService

import broadcast.Broadcaster
import app.config.ConfigManager
import display.DisplayUtils
import logging.Logger2
import maintab.MainTabFragmentProvider
import app.notify.PendingUrlOpener
import app.ocr.OcrManager
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import bus.RxBus
import app.session.SessionStore
import share.NoteType
import io.reactivex.Observable
import io.reactivex.functions.Consumer

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import org.jetbrains.anko.error
import org.jetbrains.anko.info
import org.json.JSONException
import org.json.JSONObject

/**
 * MainTabView asks this activity for tab fragments through MainTabFragmentProvider and reports tab
 * changes back through MainTabIndexListener.
 */
class MainActivity : BaseActivity(), MainTabFragmentProvider, MainTabView.MainTabIndexListener {

    /**
     * Assigned in onCreate. Every lateinit view field must be found before the first
     * getHomeFragment call, because that getter reads mainTabView and
     * promotionFloatingViewContainer.
     */
    internal lateinit var mainTabView: MainTabView
    /**
     * Holds at most one custom bottom view, placed there by showCustomBottomView. Its child count
     * and visibility decide whether the tab bar stays hidden in portrait.
     */
    private lateinit var mainTabMenuContainer: LinearLayout
    /**
     * Every fragment getter first hides this container. Only getHomeFragment can make it visible
     * again.
     */
    internal lateinit var promotionFloatingViewContainer: ConstraintLayout
    /**
     * The icon is loaded with Glide and the click listeners are attached inside getHomeFragment,
     * each time it decides to show the floating container.
     */
    private lateinit var promotionFloatingView: ImageView
    private lateinit var promotionFloatingClose : ImageView

    /**
     * Scoped to this activity through ViewModelProviders, so it is kept across configuration
     * changes instead of being rebuilt.
     */
    private lateinit var presenter: MainPresenter

    /**
     * everhub弹窗的时间间隔的disposable
     */
    private var popupIntervalDisposable: Disposable? = null

    /**
     * Created on the first getHomeFragment call and reused afterwards, so the fragment keeps its
     * state while other tabs are shown.
     */
    internal var homeFragment: HomeFragment? = null
    private var searchFragment: SearchFragment? = null
    private var everHubHomeFragment: EverHubHomeFragment? = null
    private var mineFragment: MineFragment? = null
    private var initialized = false

    /**
     * Stays null until the last step of onCreate. Until then setMainTabIndex does nothing, because
     * of its safe calls.
     */
    private var mainTabIndexModel: MainTabIndexModel? = null
    /**
     * Key in the default preferences holding a time in milliseconds. getHomeFragment compares it
     * against a 24-hour window.
     */
    val promotionFloatingTimeKey = "PROMOTION_FLOATING_TIME"
    /**
     * Key in the default preferences. A missing value counts as true, meaning the floating icon
     * may show.
     */
    val promotionFloatingEnableKey = "PROMOTION_FLOATING_ENABLE"
    /**
     * Disposed in onDestroy together with the popup timer.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * 更新首页fragment与底部导航栏的布局
     */
    private fun updateMainLayout() {
        // The main frame always fills the parent. Only its margin changes: 50dp at the start for
        // the landscape side tab bar, or 50dp at the bottom for the portrait bar.
        val relativeLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT)
        // Landscape handling needs both a tablet or xlarge screen and landscape orientation. A
        // phone in landscape takes the portrait branch.
        if ((TabletUtils.isTablet() || TabletUtils.isXLarge()) && Broadcaster.isLandscape(this)) {
            //横屏
            relativeLayoutParams.setMargins(DisplayUtils.dpToPx(this, 50), 0, 0, 0)
            val mainFrameLayout = findViewById<FrameLayout>(R.id.main_frame)
            mainFrameLayout.layoutParams = relativeLayoutParams

            // In landscape the tab bar is always visible, even while a custom bottom view is
            // shown.
            mainTabView.visibility = View.VISIBLE
            mainTabView.setLandscapeModel()
            getHomeFragment().applyLandscapeLayout()
            // The custom bottom container copies the home container's width and sits past the 50dp
            // side bar. If those layout params are null, the error is logged and the container
            // keeps its old params.
            try {
                val width = getHomeFragment().getHomeContainer().layoutParams!!.width
                val layoutParamsTwo = RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT)
                layoutParamsTwo.marginStart = DisplayUtils.dpToPx(this, 50)
                layoutParamsTwo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                layoutParamsTwo.addRule(RelativeLayout.ALIGN_PARENT_START)
                mainTabMenuContainer.layoutParams = layoutParamsTwo
            } catch (e: Exception) {
                error { e.toString() }
            }
        } else {
            //竖屏
            relativeLayoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(this, 50))
            // This mirrors showCustomBottomView: while a custom bottom view is on screen in
            // portrait, the tab bar stays hidden.
            if (mainTabMenuContainer.childCount > 0 && mainTabMenuContainer.visibility == View.VISIBLE) {
                mainTabView.visibility = View.GONE
            } else {
                mainTabView.visibility = View.VISIBLE
            }
            mainTabView.setPortraitModel()
            getHomeFragment().applyPortraitLayout()
            // In portrait the bottom container spans the full width and is anchored at the bottom
            // start.
            val layoutParamsTwo = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            layoutParamsTwo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParamsTwo.addRule(RelativeLayout.ALIGN_PARENT_START)
            mainTabMenuContainer.layoutParams = layoutParamsTwo
        }
        val mainFrameLayout = findViewById<FrameLayout>(R.id.main_frame)
        mainFrameLayout.layoutParams = relativeLayoutParams
        // Runs after the visibility and mode changes above, so the tab view lays itself out for
        // its final state.
        mainTabView.refreshLayout()
    }

    /**
     * Writes the tab index into the shared view model. Calls made before onCreate finishes are
     * dropped.
     */
    override fun setMainTabIndex(index: Int) {
        mainTabIndexModel?.tabIndex?.value = index
    }

    /**
     * Clears the cached auth token before the tab view reacts to the new account. The popup timer
     * starts only for a logged-in user with discovery_feed_visible (default true), and only if
     * none is running. Otherwise any running timer is stopped.
     */
    override fun onActiveAccountChanged(account: AbstractAccount) {
        super.onActiveAccountChanged(account)
        SessionStore.clearAuthToken()

        mainTabView.onAccountChanged(account)
        if (UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig("discovery_feed_visible", true)) {
            if (popupIntervalDisposable == null) {
                if (Logger2.isLoggable(Log.INFO, null)) {
                    Logger2.log(Log.INFO, null, null, "onActiveAccountChanged startPopupInterval")
                }
                startPopupInterval()
            }
        } else {
            stopPopupInterval()
        }
    }

    /**
     * These three request codes go to OcrManager with a null second argument and without
     * resultCode. All other results go to the base activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 401
                || requestCode == 404
                || requestCode == 1001) {
            val ocrManager = OcrManager.getInstance()
            ocrManager.onActivityResult(this, null, requestCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back handling stops at the first step that applies: close an open tab menu, then dismiss an
     * open panel, then return to tab 0. From tab 0 it sends the user to the launcher. onBackKey is
     * always notified first.
     */
    override fun onBackPressed() {
        mainTabView.onBackKey()
        if ((mainTabView.findCachedViewById(R.id.maintab_menu_container_parent) as LinearLayout).visibility == View.VISIBLE
                || (mainTabView.findCachedViewById(R.id.maintab_menu_container_left_parent) as LinearLayout).visibility == View.VISIBLE) {
            mainTabView.hideMenu()
        } else if (mainTabView.hasOpenPanel()) {
            mainTabView.dismissPopup()
        } else if (mainTabView.currentTabIndex() != 0) {
            mainTabView.selectTab(0)
        } else {
            // Starting the home launcher moves the task to the background without finishing this
            // activity. super.onBackPressed is never called.
            val intent = Intent()
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
        }
    }

    /**
     * Recomputes margins, tab bar mode and bottom container size for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateMainLayout()
    }

    /**
     * The order of steps matters. Views are found before getHomeFragment touches them, and the
     * home fragment is added before the tabs are initialized. The view model is created last, so
     * index changes reported during setup are ignored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        RxBus.getInstance().register(this)

        presenter = ViewModelProviders.of(this, MainPresenterFactory()).get(MainPresenter::class.java)

        mainTabView = findViewById(R.id.main_tab)
        mainTabView.setMainTabIndexChangeListener(this)
        mainTabMenuContainer = findViewById(R.id.main_tab_bottom_container)
        promotionFloatingViewContainer = findViewById(R.id.floating_container)
        promotionFloatingView = findViewById(R.id.floating_logo)
        promotionFloatingClose = findViewById(R.id.floating_logo_close)
        mainTabView.setIMain(this)
        // Home is the first fragment placed in the main frame. getHomeFragment also sets the
        // status bar color and evaluates the promotion icon here.
        switchFragment(getHomeFragment())
        mainTabView.initTabs()
        val changeIcon = EverHubEntranceConfig.shouldShowEntranceIcon()
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "changeIcon = $changeIcon")
        }
        if (changeIcon) {
            // Both entrance icons load asynchronously into callback targets. DelayedIconRunnable
            // then runs after changeLong milliseconds, since postDelayed takes milliseconds.
            Glide.with(this).asDrawable().load(EverHubEntranceConfig.unselectedIconUrl).into(UnselectedIconCallback(this))
            Glide.with(this).asDrawable().load(EverHubEntranceConfig.selectedIconUrl).into(SelectedIconCallback(this))
            mainTabView.postDelayed(DelayedIconRunnable(this), EverHubEntranceConfig.changeLong)
        } else {
            mainTabView.showDefaultIcon()
        }

        val showPopup = EverHubEntranceConfig.shouldShowPopup()
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "showPopup = $showPopup")
        }
        // When the popup is enabled, its icons are loaded and the timer is started. Otherwise the
        // popup entrance is hidden in the tab view.
        if (showPopup) {
            loadPopupIcons()
            startPopupInterval()
        } else {
            mainTabView.hidePopupEntrance()
        }
        updateMainLayout()
        PendingUrlOpener.openPendingUrl(this)

        val showPrompt = PreferenceUtils.getBoolean(this, "sp_home_main_tab_create_note_show_prompt", false)
        info { "showPrompt - $showPrompt" }

        Tracker.trackEvent("abtest", "redesign", "a", null)
        // The web socket service starts only for an account that is ready to sync and has web
        // sockets enabled. onDestroy stops it unconditionally.
        if (ServiceLocator.accountManager().account.isReadyToSync() && ServiceLocator.accountManager().account.info().isWebSocketEnabled) {
            WebSocketService.start(this)
        }
        // The OCR widget intent is handled here only on a fresh creation. Because
        // handleOcrWidgetIntent clears its extra after handling, the later posted
        // handleLaunchIntent pass over the same intent does not repeat the OCR action.
        if (savedInstanceState == null) {
            handleOcrWidgetIntent(intent)
        }
        // Intent routing is posted through mHandler rather than run inline. It therefore happens
        // after onCreate has returned.
        if (intent != null) {
            mHandler.post(object : Runnable {
                override fun run() {
                    handleLaunchIntent(intent)
                }
            })
        }

        if (!initialized) initialized = true

        // Uses the application-scoped AndroidViewModelFactory. The non-null assertion throws if
        // the application instance is null.
        mainTabIndexModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(Evernote.getInstance()!!))
                .get(MainTabIndexModel::class.java)
    }

    /**
     * Stops the popup timer, disposes the remaining subscriptions and undoes the RxBus
     * registration made in onCreate before the base class tears down.
     */
    override fun onDestroy() {
        stopPopupInterval()
        compositeDisposable.dispose()
        RxBus.getInstance().unregister(this)
        WebSocketService.stop(this)
        super.onDestroy()
    }

    /**
     * A null intent is ignored. Otherwise routing is deferred exactly as in onCreate. getIntent()
     * keeps returning the original intent, since setIntent is not called.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        mHandler.post(object : Runnable {
            override fun run() {
                handleLaunchIntent(intent)
            }
        })
    }

    /**
     * Reverses onStop's bookkeeping. For example, an active count of 3 becomes 4 in onStop and
     * returns to 3 here. This holds only when the account is ready to sync in both callbacks.
     */
    override fun onRestart() {
        super.onRestart()
        if (ServiceLocator.accountManager().account.isReadyToSync()) {
            Pref.EVERHUB_POPUP_ACTIVE_COUNT.increase(-1)
            Pref.EVERHUB_POPUP_SHOW_COUNT.increase(-1)
            Pref.EVERHUB_POPUP_SHOW.set(false)
        }
    }

    /**
     * onStop clears popupIntervalDisposable, so returning to the foreground finds it null, reloads
     * the popup icons and starts a new timer. A pending SHOW flag set by onStop is cleared first.
     */
    override fun onResume() {
        super.onResume()
        if (ServiceLocator.accountManager().account.isReadyToSync()) {
            if (Pref.EVERHUB_POPUP_SHOW.value()) {
                Pref.EVERHUB_POPUP_SHOW.set(false)
            }
            if (popupIntervalDisposable == null) {
                loadPopupIcons()
                if (Logger2.isLoggable(Log.INFO, null)) {
                    Logger2.log(Log.INFO, null, null, "popup: onResume startPopupInterval")
                }
                startPopupInterval()
            }
        }

    }

    // 不调用父类，不保存状态
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * Any exception from expanding the app bar is logged at info level and swallowed.
     */
    fun refreshHomeFragment() {
        try {
            getHomeFragment().expandAppBar()
        } catch (e: Exception){
            info { e.toString() }
        }
    }

    /**
     * Repeats the login and discovery_feed_visible gate, so callers that do not check it
     * themselves, like onCreate and onResume, still respect it.
     */
    private fun startPopupInterval() {
        val showPopup = UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig("discovery_feed_visible", true)
        if (!showPopup) {
            return
        }
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "popup: startPopupInterval")
        }
        // The interval value is used as both the initial delay and the period, in minutes. For
        // example, 30 gives a first tick after 30 minutes and then one every 30 minutes. Ticks
        // arrive on the computation scheduler, which is why all UI work below goes through
        // runOnUiThread.
        val sp = EverHubEntranceConfig.popupIntervalMinutes
        // The Disposable exists only after subscribe returns, so the tick code cannot capture it
        // directly. This holder is filled right after subscribing. Null checks in the tick code
        // cover a tick that arrives before that.
        val ownDisposable = AtomicReference<Disposable>()
        popupIntervalDisposable = Observable.interval(
                sp,
                sp,
                TimeUnit.MINUTES,
                io.reactivex.schedulers.Schedulers.computation()
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(object : Consumer<Long> {
                    // For example, with totalPopupCount 3 and a stored count of 2, a tick that may
                    // show the popup shows it and raises the count to 3. The check below then
                    // dismisses the popup and ends the timer.
                    override fun accept(t: Long) {
                        if (EverHubEntranceConfig.shouldShowPopup()) {
                            if (!this@MainActivity.isFinishing) {
                                this@MainActivity.runOnUiThread(PopupShowRunnable(this@MainActivity))
                            }
                            // The count increases even when the activity is finishing and nothing
                            // was shown.
                            Pref.EVERHUB_POPUP_SHOW_COUNT.increase(1)
                        }

                        // Read after the possible increment, so the limit check counts the popup
                        // just shown.
                        val hasShowCount = Pref.EVERHUB_POPUP_SHOW_COUNT.value()
                        if (Logger2.isLoggable(Log.INFO, null)) {
                            Logger2.log(Log.INFO, null, null, "popup: startPopupInterval hasShowCount $hasShowCount")
                        }

                        // Once the show count reaches the configured maximum, the popup is
                        // dismissed and this subscription stops itself. The field is cleared on
                        // the main thread only if it still holds this subscription, so a later
                        // onResume can start a new one.
                        if (hasShowCount >= EverHubEntranceConfig.totalPopupCount) {
                            if (!this@MainActivity.isFinishing) {
                                this@MainActivity.runOnUiThread(PopupDismissRunnable(this@MainActivity))
                            }
                            val own = ownDisposable.get()
                            own?.dispose()
                            this@MainActivity.runOnUiThread {
                                if (own != null && popupIntervalDisposable === own) {
                                    popupIntervalDisposable = null
                                }
                            }
                        }
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        // Links the new subscription to its own tick code, so it can dispose itself once the show
        // limit is reached.
        ownDisposable.set(popupIntervalDisposable)
    }

    /**
     * Can be called repeatedly. The field is always cleared, even when the subscription was
     * already disposed, so a later onResume or account change can start a fresh timer.
     */
    private fun stopPopupInterval() {
        val disposable = popupIntervalDisposable
        if (disposable != null) {
            if (Logger2.isLoggable(Log.INFO, null)) {
                Logger2.log(Log.INFO, null, null, "popup: stop interval")
            }
            if (!disposable.isDisposed) {
                disposable.dispose()
                if (Logger2.isLoggable(Log.INFO, null)) {
                    Logger2.log(Log.INFO, null, null, "popup: dispose interval")
                }
            }
        }
        popupIntervalDisposable = null
    }

    /**
     * 加载everhub悬浮窗的两个图标
     */
    private fun loadPopupIcons() {
        // Requests are tied to this activity's lifecycle through Glide.with(this). Each icon is
        // handed to the tab view only if its load succeeds, and the portrait and landscape icons
        // arrive independently.
        Glide.with(this@MainActivity).asDrawable().load(EverHubEntranceConfig.portraitUrl).into(object : SimpleTarget<Drawable>() {
            override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
                mainTabView.setPortraitPopupIcon(drawable)
            }
        })
        Glide.with(this@MainActivity).asDrawable().load(EverHubEntranceConfig.landscapeUrl).into(object : SimpleTarget<Drawable>() {
            override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
                mainTabView.setLandscapePopupIcon(drawable)
            }
        })
    }

    override fun onStart() {
        super.onStart()

    }

    /**
     * Records when the popup was last dismissed, in milliseconds, and raises both counters and the
     * SHOW flag, all of which onRestart reverses. The timer is then stopped whatever the account
     * state, so no ticks run while the activity is stopped.
     */
    override fun onStop() {
        super.onStop()
        if (ServiceLocator.accountManager().account.isReadyToSync()) {
            Pref.EVERHUB_POPUP_LAST_DISMISS_TIME.set(System.currentTimeMillis())
            Pref.EVERHUB_POPUP_ACTIVE_COUNT.increase(1)
            Pref.EVERHUB_POPUP_SHOW_COUNT.increase(1)
            Pref.EVERHUB_POPUP_SHOW.set(true)
        }
        stopPopupInterval()
    }

    /**
     * Notes are refreshed only while the tab bar is visible, which is not the case while a
     * portrait custom bottom view hides it. getHomeFragment here also re-runs its status bar and
     * promotion logic.
     */
    fun refreshHomeTab() {
        if (mainTabView.visibility == View.VISIBLE) {
            getHomeFragment().getNoteListFragment().refreshNotes()
        }
    }

    /**
     * Returns 0, the same as the first page, when the home fragment throws.
     */
    fun getHomePageIndex(): Int {
        try {
            return getHomeFragment().currentPageIndex()
        } catch (e: Exception) {
            info { e.toString() }
            return 0
        }
    }

    /**
     * Beyond returning the cached fragment, every call resets the status bar color and re-decides
     * the promotion icon. That icon needs tab 0, a non-empty promotion_floating config, an
     * eligible and unblocked account, the entrance switch, an active promotion and promotion
     * availability. For example, with the enable flag false and a stored time of 0, now minus 0
     * exceeds 86,400,000 ms, so the icon shows and the flag is set back to true.
     */
    override fun getHomeFragment(): HomeFragment{
        ActionBarUtils.setStatusBarColor(this, this.resources.getColor(R.color.yxcommon_day_fcfcfc))
        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }
        promotionFloatingViewContainer.visibility = View.GONE
        val promotionFloatingItem = ConfigManager.getInstance().getConfig("promotion_floating", "")
        if (mainTabView.checkedTabIndex() == 0 && !TextUtils.isEmpty(promotionFloatingItem) && !account.info().isPromotionBlocked && account.info().isPromotionEligible) {
            val switch = ConfigManager.getInstance().getConfig("promotion_entrance_enable", false)
            if (switch && EldarenUtil.isPromotionActive() && PromotionPreferenceFragment.isPromotionAvailable()) {
                if (PreferenceHelper.getDefaultPreferences().getBoolean(promotionFloatingEnableKey, true)) {
                    promotionFloatingViewContainer.visibility = View.VISIBLE
                    Tracker.trackEvent("2020_double_11_promotion", "show_home_lottery_3", "", null)
                } else if (System.currentTimeMillis() - PreferenceHelper.getDefaultPreferences().getLong(promotionFloatingTimeKey, 0) > (1000 * 60 * 60 * 24)) {
                    promotionFloatingViewContainer.visibility = View.VISIBLE
                    Tracker.trackEvent("2020_double_11_promotion", "show_home_lottery_3", "", null)
                    // 再次唤起悬浮球
                    PreferenceHelper.getDefaultPreferences().edit().putBoolean(promotionFloatingEnableKey, true).apply()
                } else {
                    promotionFloatingViewContainer.visibility = View.GONE
                }
                // Even after the checks above pass, a true hide_home_float config (the default)
                // combined with the account's hidden flag removes the icon again.
                if (promotionFloatingViewContainer.visibility == View.VISIBLE && ConfigManager.getInstance().getConfig("hide_home_float", true)
                        && (ServiceLocator.accountManager().account.info().isHomeFloatHidden)) {
                    promotionFloatingViewContainer.visibility = View.GONE
                } else if (promotionFloatingViewContainer.visibility == View.VISIBLE) {
                    promotionFloatingViewContainer.visibility = View.VISIBLE
                    // 初始化图标和链接
                    try {
                        // The config value is parsed as JSON. A missing icon or deeplink field
                        // yields an empty string from optString, and malformed JSON is caught and
                        // printed.
                        val promotionFloatingJo = JSONObject(promotionFloatingItem)
                        val icon = promotionFloatingJo.optString("icon")
                        val deepLink = promotionFloatingJo.optString("deeplink")
                        // Glide.with(view) ties the icon request to the floating view's own
                        // lifecycle.
                        Glide.with(promotionFloatingView).load(icon).into(promotionFloatingView)
                        promotionFloatingView.setOnClickListener(PromotionClickListener(this, deepLink))
                        promotionFloatingClose.setOnClickListener(PromotionCloseListener(this))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return homeFragment!!
    }

    /**
     * Like the other non-home getters, this hides the promotion icon, sets a white status bar and
     * caches a single instance.
     */
    override fun getSearchFragment() : SearchFragment {
        promotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        if (searchFragment == null) {
            searchFragment = SearchFragment()
        }
        return searchFragment!!
    }

    override fun getEverHubHomeFragment(): EverHubHomeFragment {
        promotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        if (everHubHomeFragment == null) {
            everHubHomeFragment = EverHubHomeFragment()
        }
        // Fragment.getActivity() returns null until the fragment is attached, so on the first call
        // the helper receives null.
        everHubHomeFragment?.let {
            DiscoveryUiHelper.refreshStatusBar(it.activity)
        }
        return everHubHomeFragment!!
    }

    override fun getMineFragment(): MineFragment {
        promotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        if (mineFragment == null) {
            mineFragment = MineFragment()
        }
        return mineFragment!!
    }

    /**
     * Unlike the other getters, this returns a new fragment on every call. switchFragment then
     * adds each one to the main frame and later only hides it.
     */
    override fun getShortcutFragment(): ShortcutListFragment {
        promotionFloatingViewContainer.visibility = View.GONE
        setStatusBarWhite()
        return ShortcutListFragment()
    }

    /**
     * On a landscape tablet, an intent for NoteActivity opens the note as a NewNoteFragment inside
     * the home fragment's landscape container instead of starting the activity. Intents flagged as
     * an edit click, and every other case, go to the base class.
     */
    override fun handleFragmentAction(fragment: Fragment, intent: Intent, requestCode: Int, extras: Bundle?) {
        if ((TabletUtils.isTablet() || TabletUtils.isXLarge()) && Broadcaster.isLandscape(this) && intent.component != null) {
            if (intent.component?.className == NoteActivity::class.java.name) {
                // 加多一条判断，平板上点编辑笔记会跳转到笔记编辑页面，此时不需要创建新的笔记，走父类的逻辑
                if ((intent.hasExtra("intent_param_pad_land_edit_click")) && intent.getBooleanExtra("intent_param_pad_land_edit_click", false)) {
                    super.handleFragmentAction(fragment, intent, requestCode, extras)
                    return
                }
                // The layout is refreshed before the note fragment is placed. The new fragment is
                // also stored in mMainFragment, which the base class holds.
                updateMainLayout()
                mMainFragment = NewNoteFragment.createFragmentFromIntent(intent, account, NoteType.fromIntent(intent))
                val noteFragment = mMainFragment as NewNoteFragment<*>
                val homeFragmentT = getHomeFragment()
                getHomeFragment()
                homeFragmentT.showLandNoteFragment(noteFragment, R.id.mTableLandNoteContainer)
                return
            }
        }
        super.handleFragmentAction(fragment, intent, requestCode, extras)
    }

    /**
     * Shows [fragment] in the main frame and hides the other tab fragments; each tab fragment is
     * added once and kept, so its state survives switching tabs.
     */
    fun switchFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        for (added in supportFragmentManager.fragments) {
            // Only fragments placed in the main frame are hidden. Fragments in any other container
            // are left as they are.
            if (added !== fragment && added.id == R.id.main_frame) {
                transaction.hide(added)
            }
        }
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.main_frame, fragment)
        }
        // commitAllowingStateLoss lets a switch commit even after the state has been saved. That
        // fits this activity, whose onSaveInstanceState stores nothing.
        transaction.commitAllowingStateLoss()
    }

    /**
     * 隐藏自定底部View
     */
    fun hideCustomBottomView() {
        // Undoes showCustomBottomView: the container is emptied and hidden, and the tab bar is
        // shown again.
        if (mainTabMenuContainer.childCount > 0) {
            mainTabMenuContainer.removeAllViews()
        }
        mainTabMenuContainer.visibility = View.GONE
        mainTabView.visibility = View.VISIBLE
    }

    /**
     * 处理桌面小组件OCR入口的intent
     * @param intent 接收的intent
     */
    private fun handleOcrWidgetIntent(intent: Intent) {
        // The intent is handled only when both the action and the extra match. Clearing the extra
        // on the same Intent object makes any later pass over it a no-op.
        if (intent.action == "com.evernote.widget.action.WIDGET_OCR") {
            if (intent.getBooleanExtra("extra_from_widget_ocr", false)) {
                val ocrManager = OcrManager.getInstance()
                ocrManager.handleWidgetIntent(intent, this)
                // 重置标志位
                intent.putExtra("extra_from_widget_ocr", false)
            }
        }
    }

    /**
     * 显示自定义底部View
     * @param view 底部View
     */
    fun showCustomBottomView(view: View) {
        // Replaces any earlier custom view, so the container never holds more than one child.
        if (mainTabMenuContainer.childCount > 0) {
            mainTabMenuContainer.removeAllViews()
        }
        mainTabMenuContainer.addView(view)
        mainTabMenuContainer.visibility = View.VISIBLE
        // On a landscape tablet the container is sized like the home container and placed past the
        // 50dp side bar, matching updateMainLayout.
        if ((TabletUtils.isTablet() || TabletUtils.isXLarge()) && Broadcaster.isLandscape(this)) {
            val width = getHomeFragment().getHomeContainer().layoutParams!!.width
            val layoutParams = RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT)
            layoutParams.marginStart = DisplayUtils.dpToPx(this, 50)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            mainTabMenuContainer.layoutParams = layoutParams
        }
        // The tab bar is hidden only when its landscape container is not showing. In landscape the
        // side bar therefore stays on screen beside the custom view.
        val landView = mainTabView.findViewById<ConstraintLayout>(R.id.maintab_container_land)
        if (landView.visibility != View.VISIBLE) {
            mainTabView.visibility = View.GONE
        }
    }

    /**
     * The index is read from the tab view itself, not from the view model.
     */
    fun getMainTabIndex() : Int {
        return mainTabView.currentTabIndex()
    }

    /**
     * 判断现在MainTabView是否显示
     * @return 是否显示
     */
    fun isMainTabVisible() : Boolean {
        return mainTabView.visibility == View.VISIBLE
    }

    /**
     * A note-list shortcut goes out over RxBus as type 0, with a notebook GUID taken from "KEY" or
     * an empty string if that extra is missing. Otherwise the action follows FRAGMENT_ID; the
     * default 0 matches no branch. FRAGMENT_ID 2100 shows the notes home, and a note list asked for
     * by its filter (VIEW_NOTELIST: a tag's notes, a search's results) goes to its note list, with
     * the current notebook left as it was.
     */
    private fun handleLaunchIntent(intent: Intent) {
        if (intent.getBooleanExtra("shortcut_start_to_note_list", false)) {
            val homeRxBusBean = HomeRxBusBean()
            homeRxBusBean.intent = intent
            homeRxBusBean.type = 0
            homeRxBusBean.notebookGuid = intent.getStringExtra("KEY") ?: ""
            RxBus.getInstance().post(homeRxBusBean)
        } else {
            // Each fragment id is compared on its own. Any one value matches at most one branch,
            // but the OCR widget check runs for every intent that is not a shortcut intent.
            val fragmentId = intent.getIntExtra("FRAGMENT_ID", 0)
            val showAllChannel = intent.getBooleanExtra("extra_show_all_channel", false)

            if (fragmentId == 2100) {
                switchFragment(getHomeFragment())
                mainTabView.selectTab(0)
                if ("com.obnevio.action.VIEW_NOTELIST" == intent.action) {
                    getHomeFragment().getNoteListFragment().setPendingIntent(intent)
                }
            }

            // Switches to the fragment at tab index 2. With extra_show_all_channel set, it also
            // posts an AllChannelBean over RxBus.
            if (fragmentId == 6975) {
                switchFragment(getEverHubHomeFragment())
                mainTabView.selectTab(2)
                if (showAllChannel) {
                    RxBus.getInstance().post(AllChannelBean(true))
                }
            }
            handleOcrWidgetIntent(intent)

            // Opens the message screen and passes the same FRAGMENT_ID on to it. The current tab
            // is left unchanged.
            if (fragmentId == 3750) {
                val messageIntent = Intent(this, MineMessageActivity::class.java)
                messageIntent.putExtra("FRAGMENT_ID", 3750)
                startActivity(messageIntent)
            }
        }

    }
}
