/*
 * Base activity for the detail pages of one solvira. It inflates a shared layout, puts the
 * subclass layout into its container, and routes the common toolbar and bottom-sheet menu clicks
 * through onClick. It then loads the item by the intent's guid through SolviraDetailViewModel and
 * observes the results. Changes made elsewhere arrive through the RxBus subscriber
 * receiveSolviraEvent, and results from the operate delegate arrive through invoke; both act on
 * the shared solvira field. Most handlers need that field, so they return early unless hasSolvira
 * is true. onResume records the first resume time, and onStop uses it to report reading time and
 * to start a cleanup action.
 */
package com.obnevio.eldaren.activity

import app.util.AppUtils
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.observe
import app.ui.layout.FreshTipHandler
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ToastUtils
import com.google.android.exoplayer2.util.MixedUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.eldaren.R
import com.obnevio.eldaren.delegate.SolviraEventProxy
import com.obnevio.eldaren.delegate.SolviraOperateDelegate
import com.obnevio.eldaren.repository.SolviraDetailViewModel
import com.obnevio.eldaren.share.ShareDialog
import com.obnevio.eldaren.util.SolviraEventBean
import com.obnevio.eldaren.util.SolviraUtils
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.RxUtils
import com.obnevio.eldaren.util.triggerOnClick
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import com.obnevio.login.LoginUtils
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.ToastUtils2
import bus.RxBus as EventBus
import eldaren.model.CollectionAction as KollectionEventType
import org.koin.androidx.viewmodel.ext.android.viewModel
import ui.DialogWindowUtil
import java.util.ArrayList

/**
 * Implementing the function type (SolviraEventBean) -> Unit lets the activity itself be passed as
 * the result callback to SolviraOperateDelegate in the delegate property.
 */
abstract class BaseSolviraDetailActivity : EvernoteFragmentActivity(), View.OnClickListener, (SolviraEventBean) -> Unit {
    /**
     * Stays unset until the solvira is assigned. Reading it earlier throws
     * UninitializedPropertyAccessException, which is why handlers check hasSolvira() first.
     */
    lateinit var solvira: Solvira

    /**
     * Zero means the page has not been resumed yet. It is set only on the first onResume and never
     * reset here, so each onStop measures from that first resume. For example, resumed at 10,000
     * ms and stopped at 25,500 ms gives 15 seconds after integer division.
     */
    internal var resumeTimeMillis: Long = 0L

    /**
     * Assigned in onCreate from R.id.bottom_sheet; hideBottomSheet and the iv_more branch would
     * throw if reached before that.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    /**
     * Read from the intent in onCreate and only used there for logging and widget click tracking.
     */
    private var widgetClickLabel: String? = null
    /**
     * Set when a DELETE event for this solvira arrives, so onStop skips the cleanup action for
     * an item that is already gone.
     */
    internal var deleted = false

    /**
     * Holds the dialog from the latest shareSolvira call, replacing any earlier one. Async
     * callbacks reach it with safe calls because it is nullable.
     */
    private var shareHelper: ShareDialog? = null

    class IdTriple(val first: Int, val second: Int, @IdRes val third: Int)

    /**
     * Defaults to null; subclasses may return their own list.
     */
    open fun getRelatedIds(): ArrayList<Int>? {
        return null
    }

    /**
     * 隐藏抽屉菜单
     */
    private fun hideBottomSheet() {
        // The state is written only when the sheet is not already hidden.
        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Koin's viewModel delegate creates the view model on first access and scopes it to this
     * activity.
     */
    internal val viewModel by viewModel<SolviraDetailViewModel>()

    @CallSuper
    open fun bindClickListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_entry_ai).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_tag).setOnClickListener(this)
        findViewById<View>(R.id.iv_star).setOnClickListener(this)
        findViewById<View>(R.id.ic_eldaren_detail_comment).setOnClickListener(this)
        findViewById<View>(R.id.iv_more).setOnClickListener(this)
        findViewById<View>(R.id.view_cover).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_share).triggerOnClick { shareSolvira() }
    }

    /**
     * Default does nothing; the comment button's click is tracked in onClick whether or not a
     * subclass overrides this.
     */
    open fun onCommentClick() {
    }

    /**
     * 显示评论入口及评论数，超过 99 时显示 "99+"
     */
    open fun updateCommentCount(show: Boolean, count: Int) {
        // With show=false the whole comment container becomes GONE and neither the count nor
        // solvira is touched.
        findViewById<ConstraintLayout>(R.id.container_collector_detail_comment).visibility =
            if (show) View.VISIBLE else View.GONE
        if (show) {
            solvira.commentCount = count
            // 99 shows "99" and 100 shows "99+". A count of 0 or less keeps the slot but hides the
            // text, using INVISIBLE rather than GONE so the layout does not shift. With show=true
            // this writes into solvira, so it must already be set.
            findViewById<TextView>(R.id.text_num).text = if (count <= 99) count.toString() else "99+"
            findViewById<TextView>(R.id.text_num).visibility = if (count <= 0) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * Reads the parameter rather than the field, so it can be called with an item before or apart
     * from the stored solvira.
     */
    fun updateStarIcon(solvira: Solvira) {
        findViewById<ImageView>(R.id.iv_star).setImageResource(
            if (solvira.isStar) R.drawable.ic_collector_detail_collect_started
            else R.drawable.ic_collector_detail_collect_normal
        )
    }

    /**
     * Checks the lateinit backing field through its property reference, so it never throws.
     */
    protected fun hasSolvira() = ::solvira.isInitialized

    /**
     * The back button calls this instead of finish directly, so subclasses can add their own exit
     * steps.
     */
    open fun exitPage() {
        finish()
    }

    /**
     * Closes the page. A changed item is announced to the lists first; toExtraFromNote then opens
     * the web page this item was extracted from (extracts are made only from web page details).
     */
    fun finishActivity(changed: Solvira?, toExtraFromNote: Boolean) {
        // The UPDATE event is posted before the page finishes, so bus subscribers get the changed
        // copy.
        changed?.let { EventBus.getDefault().post(SolviraEventBean(KollectionEventType.UPDATE, it)) }
        if (toExtraFromNote) {
            // Reads solvira, so it must be set when toExtraFromNote is true; a null
            // makeExtractsGuid is passed on as an empty string.
            com.obnevio.eldaren.util.startSolviraActivity(this, solvira.attributes.makeExtractsGuid ?: "",
                SolviraWebPageDetailActivity::class.java, null, null)
        }
        finish()
    }

    /**
     * Only stored and returned by the two accessors below; its value is not read elsewhere in this
     * class.
     */
    private var displayMode: Int = 5

    fun setDisplayMode(displayMode: Int) {
        this.displayMode = displayMode
    }

    fun getDisplayMode() = displayMode

    /**
     * 分享
     */
    fun shareSolvira() {
        if (!hasSolvira()) return
        // A solvira that has not been synced yet cannot be shared, so only a toast is shown.
        if (solvira.isNewCollection) {
            ToastUtils.showText(getString(R.string.eldaren_pending_sync), 1)
            return
        }
        // The lambda shows a share-failed toast when the dialog reports a failure;
        // shouldShowShareDialog is passed through.
        shareHelper = ShareDialog(
            this, solvira, null, false, shouldShowShareDialog()
        ) {
            ToastUtils.showText(getString(R.string.share_failed), 1)
        }
        // The progress bar is shown before any request, and every branch below dismisses it before
        // showing the dialog.
        EldarenNetLoadingUtil.showProgressBar(this)
        // CHAR_RECORD items skip the pre-share request and show the dialog at once.
        if (solvira.type != KollectionType.CHAR_RECORD) {
            viewModel.executeBeforeShareItem(solvira.guid) { response ->
                shareHelper?.shareUrlResponse = response
                // Client source type 1 stops here: tips and the dialog are shown without any
                // publish or unpublish section.
                if (response.shareInfo?.clipperSourceType == 1) {
                    EldarenNetLoadingUtil.dismissProgressBar(this)
                    shareHelper?.showTips()
                    shareHelper?.show()
                    return@executeBeforeShareItem
                }
                val collectionGuid = response.shareInfo?.collectionGuid ?: ""
                val collectionName = response.shareInfo?.collectionName ?: ""
                // An empty collection guid means the item is not published, which leads to the
                // publish path in the else branch.
                if (collectionGuid.isNotEmpty()) {
                    // 已发布到收藏夹：提供取消发布
                    shareHelper?.showUnpublishSection(collectionName) {
                        // On success the dialog is dismissed and this page is finished; on failure
                        // only a toast appears and the dialog stays.
                        viewModel.unPublishCollection(collectionGuid, solvira.guid) { success ->
                            if (success) {
                                shareHelper?.dismiss()
                                ToastUtils.show(R.string.eldaren_unpublish_success)
                                finish()
                            } else {
                                ToastUtils.show(R.string.eldaren_unpublish_failed)
                            }
                        }
                    }
                    EldarenNetLoadingUtil.dismissProgressBar(this)
                    shareHelper?.show()
                } else {
                    // hasSolvira is checked again because this runs in an async callback. Room
                    // sharing covers only non-special VIDEO, WEB_PAGE, SHORTHAND and IMAGE.
                    val roomShareSupported = hasSolvira() && when (solvira.type) {
                        KollectionType.VIDEO -> !SolviraUtils.isSpecialVideo(solvira)
                        KollectionType.WEB_PAGE, KollectionType.SHORTHAND, KollectionType.IMAGE -> true
                        else -> false
                    }
                    if (roomShareSupported) {
                        // The publish section is added only when rooms come back non-empty; the
                        // dialog is shown either way.
                        viewModel.fetchMineRoom { rooms, flag ->
                            val helper = shareHelper
                            if (!rooms.isNullOrEmpty() && helper != null) {
                                helper.showPublishSection(rooms, flag, PublishSolviraAction(this, helper))
                            }
                            EldarenNetLoadingUtil.dismissProgressBar(this)
                            shareHelper?.show()
                        }
                    } else {
                        EldarenNetLoadingUtil.dismissProgressBar(this)
                        shareHelper?.show()
                    }
                }
            }
        } else {
            EldarenNetLoadingUtil.dismissProgressBar(this)
            shareHelper?.show()
        }

        // Runs right after the share flow starts, before any async response, so every click past
        // the early returns is tracked.
        EldarenTracker.track {
            event("detail_share", "click", "share", "detail", "click")
            solviraGuid = solvira.guid
        }
    }

    open fun shouldShowShareDialog(): Boolean {
        // False only for SolviraSpecialVideoDetailActivity and its subclasses.
        return this !is SolviraSpecialVideoDetailActivity
    }

    override fun invoke(operateEvent: SolviraEventBean) {
        // Delegate results may arrive off the main thread, so they are handled on the UI thread. A
        // page destroyed by then ignores them, as it gets no bus events after onDestroy either.
        runOnUiThread { if (!isDestroyed) receiveSolviraEvent(operateEvent) }
    }

    /**
     * Hook for TITLE events; the default does nothing.
     */
    open fun onTitleSet(title: String) {
    }

    /**
     * Hook for INFO events with the new title and description; the default does nothing.
     */
    open fun onTitleUpdated(title: String, desc: String?) {
    }

    /**
     * 重新加载
     */
    open fun onRefresh() {}

    @RxBusSubscribe
    @Keep
    fun receiveSolviraEvent(eventBean: SolviraEventBean) {
        if (!hasSolvira()) return
        // Events for other kollections are ignored. UPDATE replaces the whole object with the
        // event's copy; TITLE and INFO, from the edit dialogs, show the new title (and description).
        if (TextUtils.equals(solvira.guid, eventBean.solvira.guid)) {
            when (eventBean.operateType) {
                // Only the field is replaced here; no view refresh and no onSolviraLoaded call
                // follow.
                KollectionEventType.UPDATE -> this.solvira = eventBean.solvira
                KollectionEventType.TITLE -> onTitleSet(eventBean.solvira.title)
                KollectionEventType.INFO -> onTitleUpdated(eventBean.solvira.title, eventBean.solvira.itemDesc)
                KollectionEventType.DELETE -> {
                    // Set before finish, so the onStop that follows sees it and skips
                    // CollectionCleanupAction.
                    deleted = true
                    finish()
                    AppUtils.logInfo("receiveSolviraEvent $eventBean")
                }
                else -> {

                }
            }
        }
    }

    open fun onFontResize() {
    }

    /**
     * Lazy, so it is built on first use. onDestroy's release call builds it too if no click needed
     * it before.
     */
    private val delegate by lazy { SolviraEventProxy(SolviraOperateDelegate(this, this)) }

    override fun onClick(v: View?) {
        // Clicks are dropped for disabled views and until the solvira is loaded.
        if (!hasSolvira() || v?.isEnabled != true) return
        // Menu ids under eldaren_detail_ are handled here as long as their views use this activity
        // as their listener.
        when (v.id) {
            R.id.iv_back -> {
                exitPage()
            }
            R.id.iv_entry_ai -> {
                onEntryAiClick()
            }
            R.id.view_cover -> {
                // Tapping the cover hides it, and the hideBottomSheet call after the when then
                // closes the sheet.
                findViewById<View>(R.id.view_cover).visibility = View.GONE
            }
            R.id.eldaren_detail_refresh -> {
                onRefresh()
                EldarenTracker.trackPressMenu("refresh_click", getNoteIdPair())
            }
            R.id.eldaren_detail_menu_archive -> {
                // The label is chosen from the archive state before the toggle, so it names the
                // action being taken.
                EldarenTracker.trackPressMenu(
                    if (solvira.isArchive) "unarchive_click" else "archive_click",
                    getNoteIdPair()
                )
                delegate.toggleArchive(solvira)
            }
            R.id.ic_eldaren_detail_comment -> {
                onCommentClick()
                EldarenTracker.trackDetailButtonbar("comment_click", getNoteIdPair())
            }
            R.id.iv_star -> {
                delegate.toggleStar(solvira)
                EldarenTracker.trackDetailButtonbar("like_click", getNoteIdPair())
            }
            R.id.eldaren_detail_menu_delete -> {
                delegate.delete(solvira, "")
                EldarenTracker.trackPressMenu("delete_click,", getNoteIdPair())
            }
            // Shows the cover, then opens the sheet collapsed. The return skips the final
            // hideBottomSheet, which would otherwise close the sheet again.
            R.id.iv_more -> {
                findViewById<View>(R.id.view_cover).visibility = View.VISIBLE
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                EldarenTracker.trackDetailButtonbar("more_click", getNoteIdPair())
                return
            }
            R.id.eldaren_detail_menu_access_web -> {
                // Without a sourceUrl nothing opens, but the click is still tracked.
                solvira.attributes.sourceUrl?.let {
                    DialogWindowUtil.openUrl(this, it)
                }
                EldarenTracker.trackPressMenu("web_visit_click", getNoteIdPair())
            }
            R.id.eldaren_detail_menu_edit_title -> {
                delegate.editTitle(solvira, "")
                EldarenTracker.trackPressMenu("title_edit_click", getNoteIdPair())
            }
            R.id.eldaren_detail_menu_resize_font -> {
                onFontResize()
                EldarenTracker.trackPressMenu("style_click", getNoteIdPair())
            }
            R.id.eldaren_detail_menu_edit_tag -> {
                delegate.editTags(solvira, "")
                EldarenTracker.trackPressMenu("tag_edit_click", getNoteIdPair())
            }
            R.id.iv_tag -> {
                delegate.editTags(solvira, "")
                EldarenTracker.trackDetailButtonbar("tag_click", getNoteIdPair())
            }
            R.id.eldaren_detail_menu_edit_title_and_desc -> {
                delegate.editTitleAndDesc(solvira, "")
                EldarenTracker.trackPressMenu("info_edit_click", getNoteIdPair())
            }
            R.id.eldaren_detail_menu_original_link -> {
                ScreenUtils.copyToClipboard(this, solvira.attributes.sourceUrl)
                // The success toast is shown right after the copy call, whatever sourceUrl holds.
                Toast.makeText(this, R.string.eldaren_detail_copy_success, Toast.LENGTH_SHORT).show()
                EldarenTracker.trackPressMenu("original_url_click", getNoteIdPair())
            }
        }

        // Runs after every click that passes the guard except the more button, including ids not
        // listed above.
        hideBottomSheet()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_solvira_detail)//  设置统一布局，使用内部container控制，这样可以把点击、抽屉逻辑全部收束起处理，具体页面只需要处理自身内容
        // Registered before any observer is attached; unregistered first thing in onDestroy.
        EventBus.getInstance().register(this)
        val contentContainer = findViewById<FrameLayout>(R.id.container_content)
        // Inflating with attachToRoot=false and then calling addView gives the subclass root the
        // FrameLayout's layout params.
        contentContainer.addView(layoutInflater.inflate(getLayoutId(), contentContainer, false))
        // Called after the subclass layout is added, so views from either layout can be found.
        bindClickListeners()
        // The sheet starts hidden, and its callback is attached only after that first hide.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<View>(R.id.bottom_sheet))
        hideBottomSheet()
        bottomSheetBehavior.setBottomSheetCallback(BottomSheetStateCallback(this))
        // Subclass view setup runs after the shared views and the sheet exist, and before any data
        // is requested.
        onInitViews()
        val guid = intent.getStringExtra("SOLVIRA_GUID") ?: ""
        // With an empty guid nothing loads, solvira stays unset, and every guarded handler does
        // nothing.
        if (guid.isEmpty()) {
            AppUtils.logError("数据异常，guid为空", null)
        } else {
            viewModel.fetchCollectionMeta(guid)
            viewModel.solviraLiveData.observe(this, SolviraObserver(this))
            viewModel.collectionDeletedLiveData.observe(this, CollectionDeletedObserver(this))
            // A null error is ignored. Error 0 shows the phone-binding tip and opens phone number
            // management; any other value, such as 3, shows the server-busy toast.
            viewModel.shareStatus.observe(this@BaseSolviraDetailActivity) { error ->
                if (error == null) return@observe
                when (error) {
                    0 -> {
                        ToastUtils.showText(getString(R.string.eldaren_mobile_binding_tips), 1)
                        LoginUtils.startPhoneNumberManagement(this, "eldaren")
                    }
                    else -> {
                        ToastUtils.showText(getString(R.string.library_third_party_server_busy), 1)
                    }
                }
                // Every error dismisses the progress bar, which shareSolvira may have shown.
                EldarenNetLoadingUtil.dismissProgressBar(this@BaseSolviraDetailActivity)
            }
        }
        // Read from the intent, so a recreated activity tracks the same widget click again.
        widgetClickLabel = intent.getStringExtra("extra_widget_click_label")
        AppUtils.logInfo("BaseSolviraDetailActivity widgetClickLabel = $widgetClickLabel")
        widgetClickLabel?.let {
            EldarenTracker.trackWidgetClick(it)
        }
    }

    override fun onDestroy() {
        // Unregistering first stops bus events before the delegate is released.
        EventBus.getInstance().unregister(this)
        delegate.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Only the first resume is recorded, so later resumes do not restart the reading timer.
        if (resumeTimeMillis == 0L) {
            resumeTimeMillis = System.currentTimeMillis()
        }
    }

    override fun onStop() {
        super.onStop()
        if (hasSolvira()) {
            // Skipped for QuickNoteActivity and for deleted items. The action runs through
            // RxUtils.runIo, and its result is ignored by the empty subscribe.
            if (this !is QuickNoteActivity && !deleted) {
                RxUtils.runIo(CollectionCleanupAction(this)).subscribe()
            }
            if (resumeTimeMillis != 0L) {
                // Unsynced items report no reading time and send no reading event.
                if (!solvira.isNewCollection) {
                    // Elapsed milliseconds are divided by 1000 and truncated; for example, 59,999
                    // ms gives 59.
                    val readingTimeSeconds =
                        ((System.currentTimeMillis() - resumeTimeMillis) / 1000).toInt()
                    viewModel.reportReadingTime(solvira.guid, readingTimeSeconds, ReadingTimeReportCallback(this))

                    // Items that support AI summary also send ai_summary as 1 or 0, depending on
                    // isAiSummaryEnabled.
                    if (SolviraUtils.supportsAiSummary(solvira)) {
                        EldarenTracker.sendEvent(
                            "detail",
                            "reading",
                            null,
                            "ai_summary" to (if (isAiSummaryEnabled()) 1 else 0).toString(),
                            getNoteIdPair(), "time" to "$readingTimeSeconds"
                        )
                    } else {
                        EldarenTracker.sendEvent(
                            "detail",
                            "reading",
                            null,
                            getNoteIdPair(), "time" to "$readingTimeSeconds"
                        )
                    }
                }
            }
        }
    }

    /**
     * Hook called from onCreate after the shared views are bound; the default does nothing.
     */
    open fun onInitViews() {}

    /**
     * The layout returned here is inflated into container_content in onCreate.
     */
    protected abstract override fun getLayoutId(): Int

    /**
     * Always true for detail pages.
     */
    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * Hook for subclasses; the base class never calls it itself.
     */
    open fun onSolviraLoaded(solvira: Solvira) {
        // subClass do
    }

    /**
     * With the default false, showEntryAiGuide does nothing and the AI button keeps its layout
     * visibility.
     */
    open fun isEntryAiEnabled() = false
    open fun openEntryAi() {
        // do nothing
    }

    /**
     * 显示AI 查看原文的气泡引导
     */
    open fun showEntryAiGuide() {
        // The button is shown and the tip is posted only when entry AI is enabled and the
        // review-version check is false. Posting defers the tip until after the current UI work,
        // so it is anchored to a laid-out view.
        if (isEntryAiEnabled() && !MixedUtils.isReviewVersionMatch()) {
            findViewById<AppCompatImageView>(R.id.iv_entry_ai).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_entry_ai).post {
                entryAiHelper.showTip(findViewById<AppCompatImageView>(R.id.iv_entry_ai))
            }
        }
    }

    /**
     * Throws if solvira is unset, so callers must already be past a hasSolvira check.
     */
    fun getNoteIdPair() = "note ID" to solvira.guid

    /**
     * AI 入口点击：未同步或状态为 5001、5002 时只提示，否则打开AI入口
     */
    open fun onEntryAiClick() {
        // Rapid repeat taps are dropped before solvira is read.
        if (ToastUtils2.isFastClick()) return
        // A synced item whose syncErrorCode is neither 5001 nor 5002 opens AI. An unsynced item,
        // or one with code 5001, gets only the toast.
        if (!solvira.isNewCollection && solvira.attributes.syncErrorCode != 5001 && solvira.attributes.syncErrorCode != 5002) {
            openEntryAi()
            return
        }
        ToastUtils.show(R.string.txt_tip_file_note_synced)
    }

    /**
     * 是否开启了AI速记
     */
    open fun isAiSummaryEnabled() = false

    /**
     * Created on first access, which happens when showEntryAiGuide anchors its tip.
     */
    val entryAiHelper by lazy {
        FreshTipHandler()
    }
}
