/*
 * Hosts the collector's main screen, keeps one of four tab fragments visible, and turns clipboard
 * contents, screenshots, share intents and deep links into clip reminders or saved files. onCreate
 * registers this screen on the event bus, shows the home tab, builds the clipboard helpers and
 * registers two result launchers. It also schedules screenShotCheckRunnable. That runnable first
 * consumes a pending share intent, then arms the screenshot listener, then reads the clipboard
 * through handleClip. Saving a file goes through a quota check, then the paywall launcher, then
 * the payment launcher. pendingClipUri carries the file across these screens so that it can be
 * saved once payment returns.
 */
package com.obnevio.eldaren.activity

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.appcompat.view.menu.a_2
import androidx.lifecycle.Lifecycle
import com.evernote.Evernote
import com.evernote.clipper.ClipboardHelper
import com.evernote.util.BitmapFileUtil
import com.evernote.util.MimeTypes
import com.evernote.util.ServiceLocator
import com.evernote.util.SystemServices
import com.evernote.util.StringUtils
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.RxCheckPermissionBean
import com.obnevio.eldaren.bean.RxCheckRemindClipperBean
import com.obnevio.eldaren.bean.RxShowGuidTipsViewBean
import com.obnevio.eldaren.clip.BlackAndWhiteListRequest
import com.obnevio.eldaren.clip.CollectorClipHelp
import com.obnevio.eldaren.clip.EldarenClipSourceUtil
import com.obnevio.eldaren.dialog.DialogManager
import com.obnevio.eldaren.dialog.HomeAddWeblinkController
import com.obnevio.eldaren.fragment.CollectorSquareFragment
import com.obnevio.eldaren.fragment.EldarenMainFragment
import com.obnevio.eldaren.fragment.PicSaveDialogFragment
import com.obnevio.eldaren.notice.ExportNoticeManager
import com.obnevio.eldaren.paywall.KPaywallDialogActivity
import com.obnevio.eldaren.repository.SolviraSyncService
import com.obnevio.eldaren.repository.SolviraTagSyncService
import com.obnevio.eldaren.tab.BottomTabView
import com.obnevio.eldaren.tab.CollectionTab
import com.obnevio.eldaren.tab.MainViewModel
import com.obnevio.eldaren.tab.TabListener
import com.obnevio.eldaren.util.ClipQuotaChecker
import com.obnevio.eldaren.util.SolviraSyncEvent
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.util.StatusBarUtils
import com.obnevio.eldaren.util.launchDetail
import com.obnevio.eldaren.util.screenshot.ScreenShotManager
import com.obnevio.library.UriPathUtils
import com.obnevio.main.activity.MainActivity
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.service.WebSocketService
import app.util.AppUtils
import logging.Logger2 as Logger
import appinit.AppInitializer
import bus.RxBus as EventBus
import handler.MainHandler

class EldarenMainActivity : EvernoteFragmentActivity(), TabListener {
    /**
     * Built over clip_container in onCreate. It shows and dismisses the clip file card, writes
     * clips to the database and decides whether plain text earns a reminder card.
     */
    private lateinit var collectorClipHelp: CollectorClipHelp
    /**
     * Its clipEventLiveData is observed from onCreate for the life of this screen.
     */
    private val mainViewModel by viewModels<MainViewModel>()

    /**
     * The getter is renamed because a property named mainFragment would otherwise compile to
     * getMainFragment(), which clashes with the overridden getMainFragment() below.
     */
    @get:JvmName("mainFragmentValue")
    private val mainFragment by lazy {
        // A widget's action that starts the screen is handed to the home tab, which runs it when
        // it is created (onNewIntent hands on the actions that reach a running screen).
        EldarenMainFragment.newInstance(
            type = CollectionTab.TAB_HOME,
            action = intent?.action ?: ""
        )
    }
    /**
     * Each tab's fragment is created the first time showFragment touches it, so unvisited tabs are
     * never built.
     */
    private val squareFragment by lazy { CollectorSquareFragment() }
    /**
     * The star and label tabs reuse EldarenMainFragment and differ only by the tab type passed in.
     */
    private val starFragment by lazy {
        EldarenMainFragment.newInstance(
            type = CollectionTab.TAB_STAR
        )
    }
    private val labelFragment by lazy {
        EldarenMainFragment.newInstance(
            type = CollectionTab.TAB_LABEL
        )
    }
    /**
     * The fragment shown last. showFragment hides it and caps it at STARTED when another tab is
     * shown.
     */
    private var currentFragment: EvernoteFragment? = null
    /**
     * While true, handleClip returns without reading the clipboard. It is true only when neither
     * main guide has been shown. A permission result clears it, and RxCheckPermissionBean
     * recomputes it.
     */
    private var isNeedReCheckRemindClip =
        !(EldarenUtil.isMainGuideV2Shown || EldarenUtil.isMainGuideV3Shown)

    /**
     * Set by a screenshot or by saveClipFile when it is not running from a result. paymentLauncher
     * reads it and then resets it to null.
     */
    private var pendingClipUri: Uri? = null
    /**
     * Both launchers are registered in onCreate, before the screen starts, and are only launched
     * after that.
     */
    private lateinit var paywallLauncher: ActivityResultLauncher<Intent>
    private lateinit var paymentLauncher: ActivityResultLauncher<Intent>
    /**
     * Runs 500 ms after scheduleRemindCardRefresh. The share intent is checked first, so a shared
     * text is already on the clipboard by the time handleClip reads it.
     */
    private val screenShotCheckRunnable = Runnable {
        checkOutsideShareIntent(intent)

        val screenShotManager = ScreenShotManager.getOrCreate(application)
        screenShotManager.setListener(object : ScreenShotManager.ScreenShotListener {
            override fun onScreenShot(url: String, uri: Uri) {
                // The screenshot is placed on the clipboard so that handleClip picks it up like
                // any copied picture. pendingClipUri keeps it for the payment result.
                pendingClipUri = uri
                try {
                    val clip = ClipData.newRawUri("Screen_Shot", uri)
                    clip.addItem(ClipData.Item(url ?: ""))
                    SystemServices.getClipboardManager(Evernote.getAppContext()).primaryClip =
                        clip
                } catch (e: Exception) {
                    AppUtils.logError("putOutScreenShotClip", e)
                }
                // The delayed handleClip sees the screenshot clip just set. If setting the clip
                // failed, it reads whatever was there before.
                scheduleClipperCheck()
            }
        })
        screenShotManager.acquireScreenShot()
        // The screenshot listener stays registered even when this early return skips reading the
        // clipboard.
        if (HomeAddWeblinkController.isWeblinkDialogVisible(this)) {
            return@Runnable
        }
        handleClip()
    }
    lateinit var remindClipperChecker: ClipboardHelper

    private fun scheduleClipperCheck() {
        // Does nothing while the weblink dialog is visible. Otherwise handleClip runs 500 ms later.
        if (!HomeAddWeblinkController.isWeblinkDialogVisible(this)) {
            MainHandler.getHandler()
                .postDelayed({ handleClip() }, 500)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestFeature has to be called before any content is added to the window, so it
        // precedes super.onCreate.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // Returning here leaves the lateinit fields unset. onDestroy only touches the window and
        // WebSocketService, and leaves the event bus unless registration ran, so finishing early
        // is still allowed.
        if (checkIfLoginNeeded()) {
            finish()
            return
        }
        StatusBarUtils.setTransparentStatusBar(this)
        StatusBarUtils.setDarkStatusBar(this)
        // This pairs with the unregister in onDestroy. That unregister uses remindClipperChecker
        // being initialised as its sign that onCreate got past the login check.
        EventBus.getDefault().register(this)
        BlackAndWhiteListRequest.requestList()
        // Touching mainFragment here creates the home tab with the launch intent's action.
        showFragment(mainFragment)
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.obnevio.action.SAVE_NOTE_DONE")
        remindClipperChecker = ClipboardHelper()
        val layoutContainer = findViewById<FrameLayout>(R.id.clip_container)
        collectorClipHelp = CollectorClipHelp(layoutContainer)
        // Events are delivered only while this screen's lifecycle is at least STARTED.
        mainViewModel.clipEventLiveData.observe(this, ClipEventObserver(this))

        // Tab clicks come back to this screen through onTabSelected.
        findViewById<BottomTabView>(R.id.bottom_bar).setOnTabItemClickListener(this)

        AppUtils.logDebug("EldarenMainActivity_ isNeedReCheckRemindClip is $isNeedReCheckRemindClip")
        // Schedules the first clipboard and screenshot pass, 500 ms after creation.
        scheduleRemindCardRefresh()
        // The app initializer Evernote.onCreate runs too (a second call only logs a warning).
        AppInitializer.init(application)
        SolviraSyncService.subscribeSync()
        SolviraTagSyncService.syncTags(true)
        handleDeepLinkIntent(intent)
        // A re-created screen (a theme switch) has already handed its intent on.
        if (savedInstanceState == null) showNoteListOnNotesHome(intent)
        // The socket starts only for a logged-in account that also passes the a_2.isYinxiangAccount check.
        // onDestroy stops it unconditionally.
        if (ServiceLocator.accountManager().isLoggedIn && a_2.isYinxiangAccount(
                "Global.accountManager()",
                "Global.accountManager().account.info()"
            )
        ) {
            WebSocketService.start(this)
        }
        ExportNoticeManager.instance.refresh()
        // An OK result whose data carries extra_from 2 goes on to payment with the "file_size"
        // offer. Every other result dismisses the clip card: a cancel, no data, or extra_from
        // missing, which reads as 0.
        paywallLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == RESULT_OK) {
                    val code = result.data?.getIntExtra("extra_from", 0) ?: 0
                    if (code == 2) {
                        launchPaymentWithOfferCode("file_size")
                        return@registerForActivityResult
                    }
                }
                collectorClipHelp.dismissCard(false)
            }
        // This result runs saveClipFile with isFromResult set to true only when payment returned
        // OK and a file is pending. That skips showing the card again, but the quota check runs
        // once more. Any other outcome shows the failure toast and dismisses the card.
        paymentLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == RESULT_OK && pendingClipUri != null) {
                    val type =
                        MimeTypes.getMimeType(pendingClipUri, this)
                    saveClipFile(pendingClipUri!!, type, true)
                } else {
                    showToast()
                    collectorClipHelp.dismissCard(false)
                }
                pendingClipUri = null
            }
    }

    /**
     * The offer code passed here is the one the paywall result chose, currently only "file_size".
     */
    private fun launchPaymentWithOfferCode(offercode: String) {
        val intent = Intent(this, KPaymentActivity::class.java)
        intent.putExtra("OFFER_CODE_INTENT_EXTRA", offercode)
        paymentLauncher.launch(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a runnable still queued by scheduleRemindCardRefresh, so it cannot run on a
        // destroyed screen.
        window.decorView.removeCallbacks(screenShotCheckRunnable)
        if (::remindClipperChecker.isInitialized) {
            EventBus.getDefault().unregister(this)
        }
        WebSocketService.stop(this)
    }

    /**
     * A null intent is logged and ignored. setIntent is never called here, so the runnable's
     * checkOutsideShareIntent(intent) still sees the launch intent, or null once that intent is
     * consumed.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "onNewIntent() intent == null")
            }
            return
        }
        val action = intent.action
        AppUtils.logDebug("EldarenMainActivity_ onNewIntent action is $action")
        if ("action_outside_share" == action) {
            // Only a shared text returns true. That puts it on the clipboard, and handleClip then
            // runs 500 ms later.
            if (checkOutsideShareIntent(intent))
                scheduleClipperCheck()
        } else {
            // Any other non-null action, such as a widget's, goes to the home tab, which is
            // created first if needed.
            intent.action?.let { getMainFragment().handleAction(it) }
        }
        // Deep links and the notes-home redirect are handled for every non-null intent, whatever
        // its action.
        handleDeepLinkIntent(intent)
        showNoteListOnNotesHome(intent)
    }

    /** An intent with FRAGMENT_ID 2100 is for the notes home: a copy of it, with its action and extras, opens MainActivity, which shows the note list it asks for (a tag's notes, a search's results). */
    private fun showNoteListOnNotesHome(intent: Intent?) {
        // A missing intent or a missing extra reads as 0, so nothing starts.
        if (intent?.getIntExtra("FRAGMENT_ID", 0) == 2100) {
            startActivity(Intent(intent).setClass(this, MainActivity::class.java))
        }
    }

    /**
     * 检查是否是本地软件分享出来的内容
     *
     * @param intent
     * @return boolean
     */
    private fun checkOutsideShareIntent(intent: Intent?): Boolean {
        // Only intents whose fromWhere extra is "outside_share" are handled. setIntent(null)
        // consumes the launch intent, so a later run of the runnable does not handle the same
        // share twice.
        if (intent != null && "outside_share" == intent.getStringExtra("fromWhere")) {
            setIntent(null)
            if (MimeTypes.isText(intent.type)) { // 文本分享
                val text =
                    intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString() ?: ""
                AppUtils.logDebug("分享内容 文本= $text")
                // For example, text/plain with EXTRA_TEXT "hello" becomes an intent clip and
                // returns true. A text share with no EXTRA_TEXT falls through to handleShareIntent
                // and returns false.
                if (text.isNotEmpty()) {
                    try {
                        SystemServices.getClipboardManager(Evernote.getAppContext()).primaryClip =
                            ClipData.newIntent("Outside_Share", intent)
                    } catch (e: Exception) {
                        AppUtils.logError("putClipText", e)
                    }
                    // True is returned even when setting the clipboard threw.
                    return true
                } else {
                    handleShareIntent(intent)
                }
            } else { // 资源分享
                handleShareIntent(intent)
            }
        }
        return false
    }

    /**
     * Returns the lazy home fragment and creates it on the first call.
     */
    override fun getMainFragment(): EldarenMainFragment {
        return mainFragment
    }

    private fun handleDeepLinkIntent(intent: Intent?) {
        // Links are matched with contains, not by prefix. Data that matches neither pattern is
        // ignored.
        val deepLink = intent?.dataString
        if (deepLink != null) {
            if (deepLink.contains("yxkollector://openCollectionsDetail")) {
                val solviraGuid: String? = Uri.parse(deepLink).getQueryParameter("guid")
                if (!solviraGuid.isNullOrEmpty()) {
                    val choose = Intent(
                        this,
                        SolviraRoomActivity::class.java
                    ).putExtra("solviraGuid", solviraGuid)
                    startActivity(choose)
                }
            } else if (deepLink.contains("yxkollector://openPublishedCollection")){
                val solviraBookGuid: String? = Uri.parse(deepLink).getQueryParameter("guid")
                val solviraGuid: String? =
                    Uri.parse(deepLink).getQueryParameter("collectionsGuid")
                if (!(solviraGuid.isNullOrEmpty()||solviraBookGuid.isNullOrEmpty())) {
                    launchDetail(solviraBookGuid, solviraGuid)
                }
            }
        }
    }

    private fun handleShareIntent(intent: Intent) {
        // The content comes from the intent's data, or else from EXTRA_STREAM. If both are
        // missing, nothing happens.
        val data = intent.data ?: intent.getParcelableExtra<Uri>(
            Intent.EXTRA_STREAM
        )
        AppUtils.logDebug("分享内容 文件地址= $data")
        if (data != null) {
            val type = MimeTypes.getMimeType(data, this)
            // Images go to the picture save dialog as a file path. Any other MIME type is saved
            // straight away through the quota check.
            if (MimeTypes.isImage(type)) {
                showPicSaveDialog(UriPathUtils.getFilePath(data)) // 弹出图片保存界面
            } else {
                saveClipFile(data, type, false)
            }
        }
    }

    /**
     * 保存图片、文件、视频到Evernote
     *
     * @param picUri 本地图片地址URI
     * @param type   文件的 MIME 类型
     */
    fun saveClipFile(picUri: Uri, type: String, isFromResult: Boolean = false) {
        val picPath = UriPathUtils.getFilePath(picUri)
        // A null path is measured as "", so the size comes from BitmapFileUtil's handling of an empty
        // path.
        val fileSize = BitmapFileUtil.getFileSize(picPath ?: "")
        // A direct call shows the file card and remembers the URI for the payment result. A call
        // from the payment result already has both.
        if (!isFromResult) {
            pendingClipUri = picUri
            collectorClipHelp.showClipFileView(this, picUri, type)
        }
        // The code is "clip_num" when no clip quota is left at all. It is "file_size" when quota
        // remains but canUploadFile still rejects this size. The code is sent as both the offer
        // code and the type code, and extra_from 2 marks where the request came from.
        if (!ClipQuotaChecker.canUploadFile(fileSize)) {
            val code: String = if (!ClipQuotaChecker.hasClipQuota()) {
                "clip_num"
            } else {
                "file_size"
            }
            val rintent = Intent(this, KPaywallDialogActivity::class.java)
            rintent.putExtra(
                "pay_wall_type_extra_offer_code",
                code
            )
            rintent.putExtra("pay_wall_extra_type_code", code)
            rintent.putExtra("extra_from", 2)
            paywallLauncher.launch(rintent)
        } else {
            // Only files that pass the quota check are written to the database here.
            collectorClipHelp.setClipFileToDb(this, picUri, type)
        }
    }

    /**
     * Logs the action and always returns false.
     */
    override fun handleSyncEvent(context: Context?, intent: Intent): Boolean {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EldarenMainActivity handleSyncEvent action is ${intent.action}")
        }
        return false
    }

    override fun onTabSelected(tabType: CollectionTab) {
        // The bottom bar is updated before the fragment changes, so it also matches when the tab
        // is chosen from code.
        findViewById<BottomTabView>(R.id.bottom_bar).setSelectedTab(tabType)
        when (tabType) {
            CollectionTab.TAB_HOME -> {
                showFragment(getMainFragment())
                EldarenTracker.trackButtonbarClick("index_click")
            }
            // Tags are synced each time this tab is opened, before it is shown.
            CollectionTab.TAB_LABEL -> {
                SolviraTagSyncService.syncTags(true)
                showFragment(labelFragment)
                EldarenTracker.trackButtonbarClick("tag_click")
            }
            else -> {
                showFragment(starFragment)
                EldarenTracker.trackButtonbarClick("like_click")
            }
        }
    }

    /**
     * A null fragment is ignored. Any exception in building or committing the transaction is
     * swallowed by runCatching.
     */
    fun showFragment(fragment: EvernoteFragment?) {
        if (fragment == null) {
            return
        }
        runCatching {
            val beginTransaction = supportFragmentManager.beginTransaction()
            if (!fragment.isAdded) {
                // Capping the previous tab at STARTED keeps only the visible tab RESUMED. The two
                // branches differ only in add versus show.
                currentFragment?.let {
                    beginTransaction.hide(it)
                    beginTransaction.setMaxLifecycle(
                        it,
                        Lifecycle.State.STARTED
                    )
                }
                beginTransaction.add(R.id.fragment_container, fragment)
            } else {
                currentFragment?.let {
                    beginTransaction.hide(it)
                    beginTransaction.setMaxLifecycle(
                        it,
                        Lifecycle.State.STARTED
                    )
                }
                beginTransaction.show(fragment)
            }
            beginTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            currentFragment = fragment
            // commitAllowingStateLoss lets a tab switch that happens after state saving go through
            // without throwing.
            beginTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * This layout holds the fragment container, clip container, bottom bar and guide tip views
     * that this screen looks up by id.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_main_collector
    }

    /**
     * Returning false keeps this screen out of PIN locking.
     */
    override fun isPinLockable(): Boolean {
        return false
    }

    /**
     * Posted events that arrive within 500 ms of each other collapse into one run, because
     * scheduleRemindCardRefresh removes any pending runnable first.
     */
    @Keep
    @RxBusSubscribe
    fun receiveCheckCard(show: RxCheckRemindClipperBean) {
        AppUtils.logDebug("EldarenMainActivity_ receiveCheckCard")
        scheduleRemindCardRefresh()
    }

    /**
     * Recomputes the guard from the guide flags, so a later handleClip may read the clipboard
     * again.
     */
    @Keep
    @RxBusSubscribe
    fun receiveCheckPermission(checkPermissionBean: RxCheckPermissionBean) {
        isNeedReCheckRemindClip =
            !(EldarenUtil.isMainGuideV2Shown || EldarenUtil.isMainGuideV3Shown)
    }

    @Keep
    @RxBusSubscribe
    fun receiveSolviraSyncEvent(event: SolviraSyncEvent) {
        SolviraTagSyncService.syncTags(true)
    }

    /**
     * Any permission result clears the guard, whatever the request code or grant result, and the
     * clipboard is then read at once, with no delay.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (isNeedReCheckRemindClip) {
            isNeedReCheckRemindClip = false
        }
        handleClip()
    }

    /**
     * 读取剪贴板内容，需要时弹出剪藏提醒卡片
     */
    private fun handleClip() {
        // This also applies to clipboard checks scheduled earlier that run while the guard is
        // still set.
        if (isNeedReCheckRemindClip) {
            AppUtils.logDebug("EldarenMainActivity_ refreshRemindClipperCard isNeedReCheckRemindClip true")
            return
        }
        val spaceClipInfo = remindClipperChecker.readClipboard()
        if (spaceClipInfo != null) {
            val clipText = spaceClipInfo.text
            val pasteSource: Boolean = spaceClipInfo.isOutClip
            // After the picture card starts, the clipboard is replaced with empty text and the
            // helper's static web fields are reset, so a later read does not find the same
            // picture.
            if (spaceClipInfo.isPic) {
                EldarenClipRemindCardActivity.start(
                    this,
                    EldarenClipRemindCardActivity.ClipType.CLIP_PIC,
                    copyContent = clipText,
                    outClip = pasteSource,
                    uri = spaceClipInfo.uri
                )
                try {
                    SystemServices.getClipboardManager(Evernote.getAppContext())?.setPrimaryClip(
                        ClipData.newPlainText(null, "")
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                ClipboardHelper.webUrl = ""
                ClipboardHelper.webTitle = ""
                ClipboardHelper.webIconUrl = ""
                ClipboardHelper.currentShowUrl = ""
            } else {
                // The text is trimmed only to find a link. The plain-text branch tests and shows
                // the untrimmed clipText.
                val url = EldarenClipSourceUtil.getSourceWebUrl(clipText.trim())
                AppUtils.logDebug("剪藏内容 url = $url ; clipText = $clipText")
                // Links are resolved through ClipRemindCallback. Plain text shows a card only when
                // shouldShowCard allows it.
                if (EldarenClipSourceUtil.isWebLink(url)) { // 网络链接
                    remindClipperChecker.handleClipText(
                        ClipRemindCallback(
                            this,
                            url,
                            pasteSource
                        ), url
                    )
                } else if (!StringUtils.isEmptyText(clipText)) { // 纯文本
                    if (collectorClipHelp.shouldShowCard(clipText)) {
                        EldarenClipRemindCardActivity.start(
                            this,
                            EldarenClipRemindCardActivity.ClipType.CLIP_COPY_TEXT,
                            copyContent = clipText
                        )
                    }
                }
            }
        }
    }

    @Keep
    @RxBusSubscribe
    fun receiveResult(result: RxShowGuidTipsViewBean) {
        // The guide image is moved down by the event's marginTop before the overlay is shown.
        val mr = result.marginTop
        val iv = findViewById<ImageView>(R.id.guidTipsIv)
        val ivLP = iv.layoutParams as ViewGroup.MarginLayoutParams
        ivLP.topMargin = mr
        findViewById<ImageView>(R.id.guidTipsIv).layoutParams = ivLP
        findViewById<RelativeLayout>(R.id.guidTipsLt).visibility = View.VISIBLE
        // An empty click listener makes the overlay consume taps, so they do not reach the views
        // beneath it.
        findViewById<RelativeLayout>(R.id.guidTipsLt).setOnClickListener { }

        findViewById<ImageView>(R.id.guidTipsIv).setOnClickListener(GuideTipsClickListener(this))
        EldarenTracker.track(GuideShowTrackLambda)
    }

    /**
     * Posting on the decor view lets onDestroy cancel the runnable. For example, calls at 0 ms and
     * 300 ms produce a single run at 800 ms.
     */
    private fun scheduleRemindCardRefresh() {
        val decorView = window.decorView
        decorView.removeCallbacks(screenShotCheckRunnable)
        decorView.postDelayed(
            screenShotCheckRunnable, 500
        )
    }

    private fun showPicSaveDialog(picPath: String?) {
        // When another clip dialog is open, the shared picture is only logged and dropped.
        if (!DialogManager.hasOpenDialogs()) {
            val fragment = PicSaveDialogFragment.newInstance(picPath ?: "", 1)
            fragment.show(supportFragmentManager, "PicSaveDialogFragment")
        } else {
            AppUtils.logDebug("还有剪藏窗口")
        }
    }

    /**
     * Shown when payment did not complete. It is a long custom toast at the top of the screen,
     * offset 80 pixels down.
     */
    private fun showToast() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_toast_clip_result, null)
        val toast = Toast(this)
        toast.view = view
        val tvTip = view.findViewById<TextView>(R.id.tv_content)
        tvTip.text = getString(R.string.eldaren_clip_faile)
        tvTip.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_clip_failed,
            0,
            0,
            0
        )
        toast.duration = Toast.LENGTH_LONG
        toast.setGravity(Gravity.TOP, 0, 80)
        toast.show()
    }
}
