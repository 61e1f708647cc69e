/*
 * Runs the material library screen: a tabbed, sortable list or grid of materials read from
 * MaterialRepository, with ways to add material by camera, multishot camera, album, file picker or
 * audio recording, and ways to download, preview, play, delete or turn selected materials into a
 * note. Loads go from loadMaterialsFromDatabase to onMaterialsLoaded, which filters by tab,
 * restores selection and download state, then to refreshMaterialList, which sorts and inserts
 * date-header rows for MaterialListAdapter to bind. Every add path, whether from onActivityResult,
 * a send intent or the recorder, ends in uploadMaterials. Work from other threads returns through
 * mHandler as MSG_RECORD_TICK, MSG_ITEM_CHANGED or MSG_REFRESH, handled in handleMessage;
 * selection lives in LibraryMaterialSelection and download progress in materialIndexMap.
 * setArguments must run before onCreateView, because it fixes currentTab, viewMode and sortOption,
 * which the layout setup reads.
 */
package com.obnevio.library

import bus.RxBus
import tracking.AnalyticsKey
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.ActionMode
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.config.ConfigManager
import app.factory.ShareIntentHelper
import app.library.LibraryMaterialSelection
import app.library.SortOrder
import app.library.ViewModes
import app.library.ViewType
import app.recording.RequestTimer
import cached.CachedValue
import codes.ActionCodes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.Evernote
import com.evernote.EvernoteComponent
import com.evernote.Pref
import com.evernote.PreferenceHelper
import com.evernote.android.multishotcamera.magic.MagicIntent
import com.evernote.android.multishotcamera.magic.MagicResultIntent
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.android.permission.PermissionManager
import com.evernote.android.permission.PermissionManager.PermissionState
import com.evernote.audio.AudioPlayer
import com.evernote.audio.AudioPlayerUI
import com.evernote.client.StorageMigrationJob
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.help.TutorialCards
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.SmartNotebookSettingsActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.MediaUriHelper
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.Features
import com.evernote.util.ServiceLocator
import com.evernote.util.ShareUriExtractor
import com.evernote.util.StorageMemoryUtils
import com.evernote.util.SystemServices
import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtils
import com.google.android.exoplayer2.util.MixedUtils
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.ui.AlbumActivity
import com.obnevio.base.BaseActivity
import com.obnevio.audiotranscribe.controller.MaterialTranscribeController
import com.obnevio.c2t.C2tHelper
import com.obnevio.eldaren.R
import com.obnevio.library.bean.MatchType
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.MaterialInfoBean
import com.obnevio.library.http.LibraryServiceProvider
import com.obnevio.library.http.LibrarySyncService
import com.evernote.android.service.EvernoteJobIntentService
import com.obnevio.library.http.MaterialApi
import com.obnevio.library.http.MaterialApiClient
import com.obnevio.library.http.SyncEvent
import com.obnevio.library.view.AddMaterialDialog
import com.obnevio.library.view.SectorProgressBar
import com.obnevio.library.view.SortMaterialDialog
import com.obnevio.library.viewmodel.LibraryViewModel
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.wxapi.WechatApiHolder
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import constants.MaterialDataType
import component.ComponentRegistry
import codes.ActionCodes as EnumOrdinals
import bus.RxBus as EventDispatcher
import filter.FilterType
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.Logger2 as Logger
import logging.Logger2
import material.cache.MaterialRepository
import sync.SyncState
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import text2.AppUtils
import text2.AppUtils2
import text2.ConstantUtils
import text2.LayoutUtils
import text2.LogFormat
import viewext.setBackgroundColorRes
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

/**
 * Library list screen. It handles pull-to-refresh, handler messages and the multi-select action
 * mode.
 *
 * Serves as the host for the library list and its refresh, library, message and action-mode
 * callbacks; the holders below are inner classes so they can reach its activity and
 * importGuideClick.
 */
class MyLibraryFragment : EvernoteFragment(), SwipeRefreshLayout.OnRefreshListener, SimpleCallback, Handler.Callback, ActionMode.Callback {
    /**
     * Path inside the mini program that launchMiniProgram opens; its query string is passed
     * through unchanged as the request path.
     */
    private val miniProgramPath = "pages/list/list?tabIndex=2&fileUploadType=2"

    /**
     * Sent as the request's userName by launchMiniProgram.
     */
    private val miniProgramId = "YOUR_MINI_PROGRAM_ID"

    /**
     * Upper bound on share items taken from one picker result or send intent.
     * addAttachmentsFromIntent rejects a batch of 10 or more with a toast and uploads none of it;
     * the multishot branch of onActivityResult checks its own literal 9 instead of this field.
     */
    private val maxAttachmentCount = 9

    /**
     * Also reused as gaName and GA_NAME, so it keys the stored sort orders and view types per tab
     * as well as naming the screen for tracking.
     */
    private val TAG = "MyLibraryFragment"

    private val requestCodePermission = 1

    private val spanCount = 2

    /**
     * View-type codes for MaterialListAdapter, the distinct ints 1 to 5. getSpanSize gives
     * typeAll, typeAudio and typeVideo rows the full grid width, and every material row one cell.
     */
    private val typeAll = 1

    private val typeImage = 2

    /**
     * Returned for material rows when ActionCodes.fromCode(viewMode) is VIEW_LIST; every other
     * view mode gives typeImage.
     */
    private val typeFile = 3

    /**
     * Returned only for position 0 of an empty list, so exactly one placeholder row shows when
     * nothing matches.
     */
    private val typeAudio = 4

    /**
     * Returned for the date-header entries, the Material objects with a null materialId that
     * refreshMaterialList inserts.
     */
    private val typeVideo = 5

    /**
     * Set in onCreateView from the platform short-animation time; hideRootView and the slide back
     * in onResume use it, so it is 0 until the view exists.
     */
    private var animDuration = 0L

    /**
     * Request codes written as binary literals, 101 to 106 in decimal. They are all distinct so
     * onActivityResult and onRequestPermissionsResult can tell each flow apart.
     */
    private val requestCodeMultishot = 0b1100101

    private val requestCodeCamera = 0b1100110

    private val requestAlbum = 0b1100111

    private val requestCodeFile = 0b1101000

    /**
     * Its result is handled in onActivityResult as a search result carrying search_content and
     * search_result; a canceled return clears the search instead.
     */
    internal val requestCodeAudio = 0b1101001

    /**
     * Used only by startVideoCapture's direct requestPermissions call; onRequestPermissionsResult
     * sends every other code through the PermissionManager branch.
     */
    private val permissionRequestCode = 0b1101010

    /**
     * Read only by checkRecordingPhoneCall, as the delay in milliseconds before recordTimeoutTask
     * runs again, so a phone call is noticed within about one second of starting.
     */
    private val maxFileSizeLimit = 1000

    /**
     * Config key read in onResume; when it is false or missing the search bar bottomBar is hidden.
     */
    private val searchEnableKey = "material_search_enable"

    /**
     * Message codes handled by handleMessage. MSG_RECORD_TICK advances the recording timer once a
     * second while isRecording; MSG_ITEM_CHANGED carries a row position in arg1 and a progress
     * percent in arg2; MSG_REFRESH reloads the list on the main thread.
     */
    internal val MSG_RECORD_TICK = 203
    val MSG_ITEM_CHANGED = 303
    private val MSG_REFRESH = 403

    /**
     * Last orientation applied to the grid; onConfigurationChanged recomputes the span count only
     * when the new orientation differs from this.
     */
    private var orientation: Int = 0

    /**
     * Distance in pixels that hideRootView slides the root view upward; read from resources in
     * onCreateView.
     */
    private var toolbarHeight = 0f

    /**
     * Set by enterSelectionMode when the toolbar starts an action mode with this fragment as its
     * callback.
     */
    internal var actionMode: ActionMode? = null

    /**
     * Only onResume reads this: when true it slides the root view back to y = 0, undoing
     * hideRootView, and resets the flag. Nothing in this class sets it true.
     */
    var isMultiSelectMode = false

    /** 音频解析控制器 */
    internal var audioTranscribeController: MaterialTranscribeController? = null

    /**
     * Subscription of the last saveMaterials call; uploadMaterials disposes it before starting
     * another, and onDestroy disposes it.
     */
    private var disposable: Disposable? = null

    /**
     * Keeps takePicture from launching the multishot camera twice. Cleared when that request
     * returns, whether canceled or not, and when launching it fails.
     */
    private var isCapturing = false

    /**
     * Volatile because the recorder starts on an io thread while the handler, click listeners and
     * playAudio read it on the main thread. True from startRecording until stopRecordingAndAttach
     * or stopRecorder clears it.
     */
    @Volatile
    private var isRecording = false

    /**
     * Recording banner found in setupRecordView; setToolbarVisibility swaps it with the category
     * tabs.
     */
    private var recordLayout: RelativeLayout? = null

    /**
     * Holds a RequestTimer that starts, ticks, restarts, cancels and stops the recording and shows
     * the elapsed time in library_record_timer. setupRecordView creates it once; before that every
     * use here is skipped by the safe call.
     */
    private var materialUploader: RequestTimer? = null

    /**
     * Set just before playback starts and cleared in onComplete; while it is true, playAudio and
     * setupRecordView refuse to start and show a toast.
     */
    @Volatile
    private var isPlaying: Boolean = false

    /**
     * Created lazily by playAudio(String) on the audio_player view; paused in onPause, resumed in
     * onResume and released in onDestroy.
     */
    private var audioPlayer: AudioPlayer? = null


    /**
     * MaterialManager singleton set in onCreateView. Several paths act only while it is non-null,
     * even where they then call MaterialApiClient statically rather than through it.
     */
    private var libraryClient: MaterialManager? = null

    private var rootView: View? = null

    /**
     * Six tabs added in onCreateView in FilterType order; hidden while recording or playing audio.
     */
    private var categoryTabs: TabLayout? = null
    private var pullRefreshLayout: CustomSwipeRefreshLayout? = null

    var fileList: RecyclerView? = null

    /**
     * Created in onCreateView only while null. Its materials list is what refreshMaterialList
     * sorts and what every adapter position indexes into.
     */
    var adapter: MaterialListAdapter? = null

    /**
     * Both managers are rebuilt on each onCreateView; viewMode decides which one fileList uses,
     * and refreshLayoutManager switches back to the grid.
     */
    private var gridLayoutManager: GridLayoutManager? = null

    var layoutManager: LinearLayoutManager? = null

    /**
     * Formats createTime into the group keys of refreshMaterialList; two materials share a header
     * exactly when this format gives them the same string.
     */
    private var dateFormat: SimpleDateFormat? = null

    private var selectedPosition = -1

    /**
     * Bulk action bar shown by enterSelectionMode and hidden by onDestroyActionMode.
     */
    private var bottomLayout: LinearLayout? = null

    /**
     * Bulk action buttons: updateActionButtons enables them from the current selection and
     * onCreateActionMode wires their clicks.
     */
    private var createNoteButton: TextView? = null

    private var copyButton: TextView? = null

    private var deleteButton: TextView? = null

    /**
     * Search bar container; onResume shows it only when the searchEnableKey config is true.
     */
    private var bottomBar: LinearLayout? = null


    /**
     * Not focusable, so a tap goes to SearchClickListener instead of editing in place. Its text is
     * set from the search result and emptied by clearSearch.
     */
    internal var searchEditText: EditText? = null

    internal var clearSearchButton: ImageView? = null


    /**
     * Add-material button; showLoadingView and hideLoadingView fade it, and it stays hidden in
     * create-note mode and while selecting.
     */
    private var addFloatButton: View? = null

    /**
     * Built on first use by onClick or importGuideClick and reused afterwards, so both entry
     * points show the same dialog.
     */
    private var addMaterialDialog: AddMaterialDialog? = null

    /**
     * Output uri handed to the system camera; onActivityResult falls back to it when the camera
     * returns without a data intent.
     */
    private var albumUri: Uri? = null

    private var getFinished = false

    /**
     * Count of active materials from the last load, before tab filtering, pushed to the shared
     * view model's pageIndex.
     */
    private var currentPage = 0

    /**
     * Rebuilt on every showSortDialog call with the current sortOption preselected.
     */
    private var sortDialog: SortMaterialDialog? = null

    /**
     * True in selection mode and in create-note mode. While true the adapter shows no header row,
     * so an adapter position equals the list index; otherwise position 0 is the header and
     * position p shows materials[p - 1].
     */
    var actionModeActive = false

    // 判断是否用于选择素材来创建一个新笔记。
    var createNoteMode: Boolean = false

    // 顶部信息栏控制
    var bannerContainer: FrameLayout? = null

    /**
     * Caches the AudioManager, preferring mActivity and falling back to context. compute returns
     * null when neither is set, and isInPhoneCall then reports no call.
     */
    private val audioManagerHolder = object : CachedValue<AudioManager>() {
        override fun compute(): AudioManager? {
            val activity = mActivity
            return if (activity != null) {
                SystemServices.getAudioManager(activity)
            } else if (context != null) {
                SystemServices.getAudioManager(context)
            } else null
        }
    }

    /**
     * Both fades are loaded once on first use, set to 200 ms, and reused for every later fade.
     */
    private var fadeInAnimation: Animation? = null

    private var animation: Animation? = null

    /**
     * Set from the TAB_TYPE argument in setArguments. It decides the tab filter in
     * onMaterialsLoaded, whether the header and empty rows show the import guide, and which stored
     * sort and view settings apply.
     */
    var currentTab: FilterType = FilterType.TAB_ALL

    // 当前是显示列表或者表格中
    var viewMode: Int = 0

    /**
     * Restored per tab in setArguments with DATE_CREATED as default; onSortChanged changes and
     * stores it.
     */
    private var sortOption: SortOrder = SortOrder.DATE_CREATED

    /**
     * Download progress per materialId, in percent. onDownloadProgress inserts a value of at least
     * 1; onMaterialsLoaded removes an entry once it reads 100 and marks that material local. Bind
     * code treats 1 to 100 as in progress.
     */
    val materialIndexMap = HashMap<String, Int>()

    /**
     * Keyword returned by the search screen; onResume uses it to decide whether a renamed material
     * still matches the search.
     */
    private var searchKeyword: String? = null

    /**
     * Search hits returned by the search screen. While isSearchModel is true,
     * loadMaterialsFromDatabase keeps only materials whose id appears here.
     */
    private val materialInfos = ArrayList<MaterialInfoBean>()

    /**
     * Observable so the search field is shown or hidden only on a real change; assigning the
     * current value again does nothing.
     */
    private var isSearchModel: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            searchEditText?.visibility = if (newValue) View.VISIBLE else View.GONE
        }
    }

    // Re-checks for a phone call while a recording is running.
    private val recordTimeoutTask = Runnable {
        checkRecordingPhoneCall()
    }
    private var extraLayout: LinearLayout? = null
    /**
     * Set when takePicture has to request storage permission, so the next storage grant reruns
     * takePicture instead of pickFile.
     */
    private var isDragging = false
    private var noMaterialsView: LinearLayout? = null

    val gaName: String = TAG

    /**
     * Grid item width in pixels, from library_grid_item_width. Each span is that wide, so the span
     * count is the screen width divided by this value.
     */
    private var columnCount = 0

    private val GA_NAME: String = TAG

    private var isShowingSearchResult: Boolean by Delegates.observable(false) { _, _, _ -> }

    /**
     * Koin view model shared with the hosting activity; this fragment writes pageIndex to it and
     * observes refreshTrigger from it.
     */
    private val lazyBridge: Lazy<LibraryViewModel> = sharedViewModel()

    private val isSearchFilterOn: Boolean
        get() = isSearchModel

    private var dateFormatter: SimpleDateFormat? = null


    /**
     * Maps a tab position to its FilterType by ordinal, which holds because onCreateView adds the
     * tabs in the same order. A position that matches no ordinal sends no event.
     */
    fun trackTabClick(position: Int) {
        when (position) {
            FilterType.TAB_ALL.ordinal -> Tracker.trackEvent("Library", "click_all_tab", "", null as Long?)
            FilterType.TAB_PICTURE.ordinal -> Tracker.trackEvent("Library", "click_image_tab", "", null as Long?)
            FilterType.TAB_FILES.ordinal -> Tracker.trackEvent("Library", "click_file_tab", "", null as Long?)
            FilterType.TAB_AUDIO.ordinal -> Tracker.trackEvent("Library", "click_audio_tab", "", null as Long?)
            FilterType.TAB_VIDEO.ordinal -> Tracker.trackEvent("Library", "click_video_tab", "", null as Long?)
            FilterType.TAB_OTHER.ordinal -> Tracker.trackEvent("Library", "click_other_tab", "", null as Long?)
        }
    }

    /**
     * Sends a file-size paywall click event, labelled plus or basic, for accounts below premium;
     * premium or higher sends nothing. The user id goes along as the only parameter.
     */
    fun trackFileSizePaywallClick() {
        val info = ServiceLocator.accountManager().account.info()
        if (!info.isPremiumOrHigher) {
            val params = HashMap<AnalyticsKey, String>()
            params[AnalyticsKey.USER_ID] = account.info().userId.toString()
            if (info.isPlus) {
                Tracker.trackEvent("Library", "paywall", "plus_filesize_click", params, null)
            } else {
                Tracker.trackEvent("Library", "paywall", "basic_filesize_click", params, null)
            }
        }
    }

    /**
     * For accounts below pro, labels the show event pre, plus or basic, checked in that order; pro
     * or higher sends nothing.
     */
    fun trackFileSizePaywallShow() {
        val info = ServiceLocator.accountManager().account.info()
        if (!info.isProOrHigher) {
            val params = HashMap<AnalyticsKey, String>()
            params[AnalyticsKey.USER_ID] = account.info().userId.toString()
            if (info.isPremium) {
                Tracker.trackEvent("Library", "paywall", "pre_filesize_show", params, null)
            } else if (info.isPlus) {
                Tracker.trackEvent("Library", "paywall", "plus_filesize_show", params, null)
            } else {
                Tracker.trackEvent("Library", "paywall", "basic_filesize_show", params, null)
            }
        }
    }

    /**
     * Slides the whole root view up by toolbarHeight over animDuration; RootViewHideListener gets
     * the animation end. onResume moves it back to y = 0 when isMultiSelectMode is set.
     */
    internal fun hideRootView() {
        rootView?.let {
            it.animate().y(-toolbarHeight).setDuration(animDuration).setListener(RootViewHideListener(this)).start()
        }
    }

    /**
     * Passes the material to libraryClient.uploadMaterial with both flags false and
     * UploadMaterialCallback for the outcome; does nothing before onCreateView has set
     * libraryClient.
     */
    fun downloadMaterial(material: Material) {
        libraryClient?.uploadMaterial(material, false, false, UploadMaterialCallback(this))
    }

    /**
     * Wraps one uri as a share item and uploads it as a batch of one; a null uri is logged and
     * dropped.
     */
    private fun addAlbumImage(uri: Uri?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "albumUri = $uri")
        }
        if (uri == null) {
            return
        }
        val shareItems = ArrayList<ShareUriExtractor.ShareItem>()
        val shareItem = ShareUriExtractor.ShareItem()
        shareItem.uri = uri
        shareItem.mimeType = ""
        shareItems.add(shareItem)
        uploadMaterials(shareItems)
    }

    /**
     * Uploads every share item in the intent as one batch. Null data and an empty extract end
     * silently; more than maxAttachmentCount items shows a toast and uploads none of them.
     */
    private fun addAttachmentsFromIntent(data: Intent?) {
        if (data == null) {
            return
        }
        val shareItems = ShareUriExtractor.getShareItems(data) as ArrayList<ShareUriExtractor.ShareItem>
        if (shareItems.isEmpty()) {
            return
        }
        if (shareItems.size > maxAttachmentCount) {
            ToastUtils.showLong(R.string.library_attachment_overcount)
            return
        }
        uploadMaterials(shareItems)
    }

    /**
     * Without storage permission it requests it and returns; onRequestPermissionsResult calls
     * pickFile again on a grant unless isDragging marks a camera request. With permission it opens
     * a multi-select chooser for any openable file under requestCodeFile. A failed launch is only
     * logged, and add_file is tracked either way.
     */
    fun pickFile() {
        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity)
            getFinished = false
            return
        }
        val intent = Intent("android.intent.action.GET_CONTENT")
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true)
        intent.addCategory("android.intent.category.OPENABLE")
        intent.type = "*/*"
        val intent2 = Intent.createChooser(intent, resources.getString(R.string.select_a_file_from))
        try {
            startActivityForResult(intent2, requestCodeFile)
        } catch (e: Exception) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "Exception: $e")
            }
        }
        Tracker.trackEvent("Library", "add_file", "", null as Long?)
    }

    /**
     * True when some installed activity can handle the intent; requireActivity throws if the
     * fragment is detached.
     */
    private fun canResolveIntent(intent: Intent): Boolean {
        val packageManager = requireActivity().packageManager
        return intent.resolveActivity(packageManager) != null
    }

    /**
     * isSearchModel goes false before the reload, so loadMaterialsFromDatabase returns every
     * active material; clearing materialInfos leaves no old hits for a later search.
     */
    fun clearSearch() {
        isSearchModel = false
        searchEditText?.setText("")
        materialInfos.clear()
        loadMaterialsFromDatabase()
    }

    /**
     * Ends the pull-to-refresh spinner if it is showing; does nothing before the layout exists or
     * when no refresh is running.
     */
    private fun stopRefreshing() {
        val pullToRefreshLayout = pullRefreshLayout ?: return
        if (pullToRefreshLayout.isRefreshing) {
            pullRefreshLayout?.isRefreshing = false
        }
    }

    /**
     * Returns the composer component of the EvernoteComponent registered for this fragment;
     * playAudio, previewMaterial and playVideo use it to turn local files into readable uris.
     */
    private fun getViewModel() =
        ComponentRegistry.get(this, EvernoteComponent::class.java).composerComponent()

    /**
     * 开始播放
     */
    private fun playAudio(playUri: Uri): Boolean {
        categoryTabs?.visibility = View.GONE
        var started = false
        try {
            // isPlaying is set before play so that playAudio(String) rejects a second request
            // while this one is starting. Any exception or error stops the player and the method
            // returns false.
            isPlaying = true
            audioPlayer?.play(mActivity, playUri, playUri.lastPathSegment)
            started = true
        } catch (ie: Exception) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "play exception stop: $ie")
            }
            audioPlayer?.stop()
        } catch (error: Error) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "play error stop: $error")
            }
            audioPlayer?.stop()
        }

        return started
    }

    // ==================== 录音 ====================

    /** 开始录音 */
    fun startRecording() {
        // Without recording support, the user picks existing audio files instead, with
        // multi-select, under requestCodeFile; no phone-call or microphone check applies on this
        // path.
        if (!ServiceLocator.features().isAudioRecordingSupported(context)) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            intent.type = "audio/*"
            StorageMigrationJob.checkMigration()
            startActivityForResult(intent, requestCodeFile)
            return
        }

        // An ongoing call blocks recording, checked before any permission prompt so the user is
        // not asked for the microphone during a call.
        if (isInPhoneCall()) {
            ToastUtils.showLong(R.string.no_audio_record_phone_call)
            return
        }

        // A missing microphone permission is requested and the method returns; a GRANTED result
        // calls startRecording again from onRequestPermissionsResult.
        if (!PermissionManager.getInstance().hasPermission(Permission.MICROPHONE)) {
            PermissionManager.getInstance().requestPermission(Permission.MICROPHONE, mActivity)
            return
        }
        if (isRecording) {
            // 上次还没停止录音
            return
        }

        // Set before the asynchronous start, so a second tap while the recorder spins up returns
        // at the isRecording check above.
        isRecording = true

        // The recorder starts on an io thread. The two runnables go to RequestTimer.start: the
        // first cancels the recording, the second toasts on the main thread and then stops and
        // attaches what was recorded. The first checkRecordingPhoneCall also starts the one-second
        // polling. A failure cancels through stopRecorder, yet true is still emitted, so the
        // subscriber below runs in both cases.
        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            try {
                val start = Runnable {
                    stopRecorder()
                }
                val maxReached = Runnable {
                    mHandler.post {
                        if (isAttachedToActivity()) {
                            ToastUtils.showWithGravity(
                                R.string.material_reached_max_size_limit, 0, 0)
                        }
                    }
                    stopRecordingAndAttach()
                }
                val userId = account.info().accountIdLong
                materialUploader?.start(
                    requireContext(), start, maxReached, userId)
                checkRecordingPhoneCall()
            } catch (e: Exception) {
                e.printStackTrace()
                stopRecorder()
            }
            emitter.onNext(true)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // On the main thread, and only while still attached: shows the recording banner in
                // place of the tabs and starts the once-per-second timer ticks.
                if (isAttachedToActivity()) {
                    setToolbarVisibility(true)
                    scheduleRefresh()
                }
            }

    }

    // ==================== 初始化数据 ====================

    private fun startSyncFromInit() {
        // Shows what the database already holds before any sync result arrives.
        loadMaterialsFromDatabase()
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "start sync from init data list")
        }
        // Only loads the sync service; no sync is started here
        LibrarySyncService.getSyncing()
    }

    /**
     * Reads the active materials, keeps in search mode only those whose id is in materialInfos,
     * and hands the list to onMaterialsLoaded on the main thread; errors are only printed.
     * Example: with hits for ids a and c, a stored list a, b, c reaches onMaterialsLoaded as a, c.
     */
    fun loadMaterialsFromDatabase() {
        MaterialRepository
            .getActiveMaterials()
            .map { materials ->
                if (isSearchModel) {
                    materials.filter { material ->
                        materialInfos.any { info -> TextUtils.equals(material.materialId, info.materialId) }
                    }
                } else {
                    materials
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { material ->
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null,
                            "initDataFromDatabase size = ${material.size}")
                    }
                    onMaterialsLoaded(material)
                },
                { throwable -> throwable.printStackTrace() }
            )
    }

    /**
     * True only when the audio mode is MODE_IN_CALL; a null AudioManager counts as no call.
     */
    private fun isInPhoneCall(): Boolean {
        val manager = audioManagerHolder.get()
        return if (manager != null && manager.mode == AudioManager.MODE_IN_CALL) {
            true
        } else {
            false
        }
    }

    /**
     * True when storage permission is missing and PermissionHelper says the returned intent needs
     * it; callers then request the permission and drop that result.
     */
    private fun needsStoragePermission(intent: Intent): Boolean {
        return if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE) && PermissionHelper.requiresPermission(context, intent, 1)) {
            true
        } else {
            false
        }
    }

    /**
     * Opens the in-app AlbumActivity; the picks come back under requestAlbum as
     * EXTRA_CHECKED_IMAGES.
     */
    fun openAlbum() {
        val intent = Intent(requireContext(), AlbumActivity::class.java)
        startActivityForResult(intent, requestAlbum)
    }

    /**
     * Rebuilds adapter.materials from its own current contents: drops header rows with a null
     * materialId, then sorts by name or by size ascending, or by createTime descending with a
     * header row before each date group. Dropping headers first lets it run again after a sort
     * change without doubling them. Does nothing while the adapter is null.
     */
    private fun refreshMaterialList() {
        adapter?.materials?.let { oldList ->
            val newList = ArrayList<Material>(oldList.size)
            val filteredList = oldList.filter { it.materialId != null }
            when (sortOption) {
                SortOrder.TITLE -> {
                    newList.addAll(filteredList)
                    if (newList.size > 1) {
                        newList.sortWith(compareBy { it.name })
                    }
                }
                SortOrder.SIZE -> {
                    newList.addAll(filteredList)
                    if (newList.size > 1) {
                        newList.sortWith(compareBy { it.resourceSize })
                    }
                }
                SortOrder.DATE_CREATED -> {
                    val sortedList = filteredList.sortedWith(compareByDescending { it.createTime })
                    // groupBy keeps first-seen key order, so groups stay newest first. Example:
                    // three materials created on day B, day B and day A, B being later, become
                    // header B, two rows, header A, one row.
                    val groupedList = sortedList.groupBy { dateFormat?.format(it.createTime) }
                    groupedList.keys.forEach { dateStr ->
                        val dateGroup = groupedList[dateStr]
                        if (!dateGroup.isNullOrEmpty()) {
                            // A material carrying only a name acts as the date header of its group
                            val headerMaterial = Material()
                            headerMaterial.name = dateStr
                            newList.add(headerMaterial)
                            newList.addAll(dateGroup)
                        }
                    }
                }
                else -> {
                }
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "setSortCriteria list.size = ${newList.size}")
            }
            adapter?.materials = newList
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Starts the toolbar action mode only once, with this fragment as callback, then hides the add
     * button, shows the bulk bar and redraws every row. Setting actionModeActive removes the
     * header row, so all positions shift down by one in that redraw.
     */
    fun enterSelectionMode() {
        if (!isActionModeActive()) {
            actionMode = toolbar?.startActionMode(this)
            mActivity.setActionModeTitle(getString(R.string.library_please_select))
            updateActionButtons()
        }
        addFloatButton?.visibility = View.GONE
        bottomLayout?.visibility = View.VISIBLE
        actionModeActive = true
        adapter?.notifyDataSetChanged()
    }

    /**
     * Picks a capture path: the album when the camera is disabled for the account, the multishot
     * camera for premium accounts with that feature, otherwise the system camera once camera and
     * then storage permission are held. Each permission request returns, and
     * onRequestPermissionsResult calls takePicture again on a grant.
     */
    fun takePicture() {
        if (isCapturing) {
            return
        }
        if (!ServiceLocator.features().isCameraEnabled(account)) {
            openAlbum()
            return
        }
        // The multishot path checks no permission here; if its result needs storage,
        // onActivityResult asks for it and drops that result.
        if (ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.MULTISHOT_CAMERA, account)
            && account.info().isPremium
        ) {
            try {
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS)
                StorageMemoryUtils.dumpMemoryInfo()
                SmartNotebookSettingsActivity.Preferences.forAccount(ServiceLocator.accountManager().getAccount()).refresh()
                TutorialCards.updateFeatureUsed(mActivity, TutorialCards.Feature.SNAPSHOT, true)

                val intent = MagicIntent.Builder().setIsFromWidget(false).setAskForLocationPermission(Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.value()).build().createIntentFromOCR(mActivity)
                StorageMigrationJob.postpone()
                startActivityForResult(intent, requestCodeMultishot)
                isCapturing = true
                Tracker.trackPageView("/multishotCamera")
            } catch (e: Exception) {
                ToastUtils.showWithGravity(R.string.no_activity_found, 0, 0)
                albumUri = null
                isCapturing = false
                return
            }
            Tracker.trackEvent("internal_android_show", "GoTakeMultishotPicture", "", 0L)
            return
        }

        if (!PermissionManager.getInstance().hasPermission(Permission.CAMERA)) {
            PermissionManager.getInstance().requestPermission(Permission.CAMERA, mActivity)
            return
        }
        // isDragging records that this storage request came from takePicture, so a grant resumes
        // the capture rather than pickFile.
        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity)
            isDragging = true
            return
        }
        try {
            val intent = Intent("android.media.action.IMAGE_CAPTURE")
            if (!canResolveIntent(intent)) {
                ToastUtils.showWithGravity(R.string.no_activity_found, 0, 0)
            } else {
                // The output uri is kept in albumUri because the camera may come back without a
                // data intent, and onActivityResult then uses this value.
                albumUri = MediaUriHelper.createCaptureUri(true)
                if (albumUri == null) {
                    ToastUtils.showWithGravity(R.string.no_pic_captured, 1, 0)
                    return
                }
                intent.putExtra("output", albumUri)
                StorageMigrationJob.postpone()
                startActivityForResult(intent, requestCodeCamera)
                Tracker.trackPageView("/phoneCamera")
            }
        } catch (e: Exception) {
            ToastUtils.showWithGravity(R.string.pic_upload_error, 0, 0)
            albumUri = null
        }
        // Reached after every system-camera attempt, launched or not, except when createCaptureUri
        // returned null.
        Tracker.trackEvent("internal_android_show", "GoTakePicture", "", 0L)
    }


    /**
     * Requests any missing camera and write-storage permissions together under
     * permissionRequestCode, or launches video capture right away. When all are granted
     * onRequestPermissionsResult calls this again and block runs. The result shares
     * requestCodeCamera with photos and reaches addAlbumImage with the returned data uri.
     */
    fun startVideoCapture() {
        val block = {
            val intent = Intent("android.media.action.VIDEO_CAPTURE")

            if (canResolveIntent(intent)) {
                startActivityForResult(intent, requestCodeCamera)
            } else {
                ToastUtils.showWithGravity(R.string.no_activity_found, 0, 0)
            }
        }

        val permissions = arrayListOf<String>()

        if (!PermissionManager.getInstance().hasPermission(Permission.CAMERA)) {
            permissions.add("android.permission.CAMERA")
        }

        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE")
        }

        if (permissions.isNotEmpty()) {
            requestPermissions(permissions.toTypedArray(), permissionRequestCode)
        } else {
            block()
        }
    }

    /**
     * Marks recording over and removes the pending tick and phone-call check first, so neither
     * runs again, then stops the recorder on an io thread and takes its file. A stop failure, a
     * missing file or an empty file emits nothing, so nothing is uploaded; otherwise the file uri
     * is uploaded on the main thread as audio/amr and the tabs come back.
     */
    private fun stopRecordingAndAttach() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "stop record")
        }
        isRecording = false
        mHandler.removeMessages(MSG_RECORD_TICK)
        mHandler.removeCallbacks(recordTimeoutTask)
        val recordedUri = Observable.create(ObservableOnSubscribe<Uri> { subscriber ->
            if (Pref.Test.CE_DELAY_STOP_RECORD.value()) {
                try {
                    Thread.sleep(3000L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            var amrFile: File? = null
            try {
                amrFile = materialUploader?.stopAndGetFile(requireContext())
            } catch (e: Exception) {
                e.printStackTrace()
                stopRecorder()
                return@ObservableOnSubscribe
            }
            amrFile?.let {
                if (it.exists()) {
                    val fileLength = it.length()
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "amrFileLength = $fileLength")
                    }
                    // An empty recording returns without emitting or completing, so the subscriber
                    // never runs for it.
                    if (fileLength <= 0L) {
                        return@ObservableOnSubscribe
                    }
                    val resultUri = Uri.fromFile(it)
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "resultUri = $resultUri")
                    }
                    subscriber.onNext(resultUri)
                    subscriber.onComplete()
                }
            }
        })
        recordedUri.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Uri> { fileUri ->
                if (isAttachedToActivity) {
                    setToolbarVisibility(false)
                }
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "fileUri = $fileUri")
                }
                val shareItems = arrayListOf<ShareUriExtractor.ShareItem>()
                shareItems.add(ShareUriExtractor.ShareItem().apply {
                    uri = fileUri
                    mimeType = "audio/amr"
                })
                uploadMaterials(shareItems)
            }, Consumer<Throwable> { it.printStackTrace() })
    }

    /**
     * Joins tab, view and sort into one key for Tracker.trackFilterKey. Example: TAB_PICTURE in
     * GRID sorted by SIZE gives pic_thumb_FileSize.
     */
    private fun buildFilterKey(): String {
        val tabKey = when (currentTab) {
            FilterType.TAB_ALL -> "all"
            FilterType.TAB_PICTURE -> "pic"
            FilterType.TAB_FILES -> "doc"
            FilterType.TAB_AUDIO -> "audio"
            FilterType.TAB_VIDEO -> "video"
            FilterType.TAB_OTHER -> "other"
        }

        val viewKey = when (ViewType.fromId(viewMode)) {
            ViewType.GRID -> "_thumb"
            ViewType.LIST -> "_list"
        }

        val sortKey = when (sortOption) {
            SortOrder.TITLE -> "_FileName"
            SortOrder.SIZE -> "_FileSize"
            SortOrder.DATE_CREATED -> "_AddDate"
        }

        return tabKey + viewKey + sortKey
    }

    /**
     * Shows the selected count, or the please-select prompt when nothing is selected. In
     * create-note mode the text goes to the toolbar title and the add button state is refreshed;
     * otherwise it goes to the action-mode title and the bulk buttons are re-evaluated.
     */
    fun updateSelectionTitle() {
        val size = LibraryMaterialSelection.selectedMaterials.size
        if (size > 0) {
            if (createNoteMode) {
                toolbar?.setTitle(getString(R.string.library_selected_n, size))
                LibraryMaterialSelection.updateAddButtonState()
            } else {
                mActivity.setActionModeTitle(getString(R.string.library_selected_n, size))
                updateActionButtons()
            }
        } else if (createNoteMode) {
            toolbar?.setTitle(getString(R.string.library_please_select))
            LibraryMaterialSelection.updateAddButtonState()
        } else {
            mActivity.setActionModeTitle(getString(R.string.library_please_select))
            updateActionButtons()
        }
    }

    /**
     * With an empty selection all three buttons are off. Otherwise new-note needs every selected
     * material to be local, copy needs at least one not local, and delete is on. Example: two
     * selected, one local and one not, gives new-note off, copy on and delete on.
     */
    private fun updateActionButtons() {
        if (LibraryMaterialSelection.selectedMaterials.isEmpty()) {
            createNoteButton?.isEnabled = false
        } else {
            createNoteButton?.isEnabled = LibraryMaterialSelection.selectedMaterials.values.filterNot { it.hasLocalFile }.isEmpty()
        }
        if (LibraryMaterialSelection.selectedMaterials.isEmpty()) {
            copyButton?.isEnabled = false
        } else {
            copyButton?.isEnabled = LibraryMaterialSelection.selectedMaterials.values.filterNot { it.hasLocalFile }.isNotEmpty()
        }
        if (LibraryMaterialSelection.selectedMaterials.isEmpty()) {
            deleteButton?.isEnabled = false
        } else {
            deleteButton?.isEnabled = LibraryMaterialSelection.selectedMaterials.isNotEmpty()
        }
    }

    /**
     * Cancels the recorder and clears isRecording; the finally posts VoiceCaptureTimeoutRunnable
     * to the handler whether cancel succeeded or threw.
     */
    private fun stopRecorder() {
        try {
            try {
                materialUploader?.cancel()
                isRecording = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            mHandler.post(VoiceCaptureTimeoutRunnable(this))
        }
    }

    /**
     * Routes by extension: audio plays in the embedded player, images and video open
     * MaterialPreviewActivity, and anything else opens the local file in an external viewer
     * through ACTION_VIEW with a read grant. For that last case an empty local path returns before
     * display_material is tracked, and launch failures are only printed.
     */
    fun previewMaterial(material: Material) {
        Tracker.trackEvent("Library", "click_material", "", null)
        val type = material.extension.orEmpty()

        if (AppUtils2.isAudioExtension(type)) {
            playAudio(material.localFilePath)
        } else if (AppUtils2.isImageExtension(type) || AppUtils2.isVideoExtension(type)) {
            // Multi-select mode is switched off before leaving, so onResume does not take its
            // multi-select reload branch on return.
            LibraryMaterialSelection.setMultiSelectMode(false)
            val previewIntent = Intent()
            previewIntent.putExtra("EXTRA_MATERIAL_INFO", material)
            previewIntent.setClass(Evernote.getAppContext(), MaterialPreviewActivity::class.java)
            startActivity(previewIntent)
        } else {
            try {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "preview localFilePath = ${material.localFilePath}")
                }
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "preview extension = ${material.extension}, mime = ${material.mime}")
                }
                if (TextUtils.isEmpty(material.localFilePath)) {
                    return
                }
                val uri = Uri.fromFile(File(material.localFilePath))
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.putExtra("is_evernote_premium", ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.PDF_ANNOTATION, account))
                getViewModel()?.addUriToIntent(intent, ServiceLocator.accountManager().getAccount().userId, uri, ShareIntentHelper.AccessMode.READ, material.mime)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Tracker.trackPageView("display_material")
    }

    /**
     * Polls for a phone call while recording: a call stops and attaches the recording with a
     * toast, otherwise recordTimeoutTask runs again after maxFileSizeLimit ms. The loop ends once
     * isRecording is false, the activity is gone or the fragment has exited.
     */
    private fun checkRecordingPhoneCall() {
        if (isRecording && mActivity != null && !mbIsExited) {
            if (isInPhoneCall()) {
                stopRecordingAndAttach()
                ToastUtils.showLong(R.string.no_audio_record_phone_call)
            } else {
                mHandler.postDelayed(recordTimeoutTask, maxFileSizeLimit.toLong())
            }
        }
    }

    /** The import guide offers the ways to add material: the add-material dialog, built once. */
    fun importGuideClick(activity: BaseActivity) {
        if (addMaterialDialog == null) {
            addMaterialDialog = AddMaterialDialog(activity, AddMaterialActionListener(this))
        }
        if (addMaterialDialog?.isShowing() == false) {
            addMaterialDialog?.show()
        }
    }

    /**
     * Opens the mini program at miniProgramPath through WechatApiHolder when WeChat is installed,
     * otherwise shows a toast. Release builds send type 0 and all other builds type 2.
     */
    fun launchMiniProgram() {
        if (!WechatApiHolder.isWxAppInstalled(WechatApiHolder.getWxApi(), context)) {
            ToastUtils.showLong(R.string.wechat_not_installed_account_preference)
            return
        }
        val launchMiniProgramReq = WXLaunchMiniProgram.Req()
        launchMiniProgramReq.userName = miniProgramId
        launchMiniProgramReq.path = miniProgramPath
        launchMiniProgramReq.miniprogramType = if (Evernote.isReleaseBuild()) 0 else 2
        WechatApiHolder.getWxApi().sendReq(launchMiniProgramReq)
    }

    /**
     * Opens the local file in an external video player with a read grant, or shows a toast when no
     * player resolves the intent. A null material or null path throws at the non-null assertion.
     */
    fun playVideo(material: Material?) {
        val videoFile = File(material?.localFilePath!!)
        val videoUri = Uri.fromFile(videoFile)
        val intent = Intent(Intent.ACTION_VIEW)
        getViewModel()?.addUriToIntent(intent, ServiceLocator.accountManager().account.userId, videoUri, ShareIntentHelper.AccessMode.READ, "video/*")
        if (!canResolveIntent(intent)) {
            ToastUtils.showLong(R.string.library_video_notsupport)
        } else {
            startActivity(intent)
            Tracker.trackEvent("Library", "play_video", "", null)
        }
    }

    /**
     * Creates one MaterialTranscribeController on first use and lets it bind the transcription
     * views of every material row, passing whether selection mode is on.
     */
    private fun transcribeMaterial(holder: RecyclerView.ViewHolder, material: Material) {
        if (audioTranscribeController == null) {
            audioTranscribeController = MaterialTranscribeController(this)
        }
        audioTranscribeController?.bindItemView(this, holder, material, actionModeActive)

    }

    /**
     * Applies the tab filter, restores selection flags, folds finished downloads into
     * hasLocalFile, then installs the list and sorts it. A null list is ignored. The typed tabs
     * require every material to have a non-null extension, since each filter asserts it.
     */
    private fun onMaterialsLoaded(materials: List<Material>?) {
        if (Logger2.instance.isLoggable(4, null)) {
            Logger2.instance.log(4, null, null, "refreshListView")
        }
        if (materials == null) return

        // currentPage counts every active material, before the tab filter is applied.
        currentPage = materials.size
        lazyBridge.value.pageIndex.value = currentPage

        var toShownMaterials = when (currentTab) {
            FilterType.TAB_FILES -> materials.filter { m ->
                val extension = m.extension!!
                LogFormat.getDocumentTypes().any { extension.equals(LogFormat.documentExtension(it), ignoreCase = true) }
            }
            FilterType.TAB_PICTURE -> materials.filter { m ->
                val extension = m.extension!!
                LogFormat.getImageTypes().any { extension.equals(LogFormat.imageExtensionName(it), ignoreCase = true)}
            }
            FilterType.TAB_AUDIO -> materials.filter { m ->
                val extension = m.extension!!
                AppUtils.audioFormatValues().any { extension.equals(AppUtils.audioFormatName(it), ignoreCase = true)}
            }
            FilterType.TAB_VIDEO -> materials.filter { m ->
                val extension = m.extension!!
                LayoutUtils.videoContainerValues().any { extension.equals(LayoutUtils.videoContainerName(it), ignoreCase = true)}
            }

            FilterType.TAB_OTHER -> materials.filter { m ->
                AppUtils2.isOtherFileExtension(m.extension!!)
            }
            else -> materials
        }
        // Selection is restored from LibraryMaterialSelection so checked items stay checked across reloads.
        val selectedMaterials = LibraryMaterialSelection.selectedMaterials.keys
        toShownMaterials.forEach {
            it.selected = selectedMaterials.contains(it.materialId)
        }
        // A finished download (100) means the file is now local
        toShownMaterials.forEach {
            if (!it.hasLocalFile
                    && materialIndexMap.containsKey(it.materialId)) {
                // Example: an entry of 100 sets hasLocalFile and removes the id from the map; an
                // entry of 40 keeps the row remote and keeps tracking it.
                if (materialIndexMap[it.materialId] == 100) {
                    it.hasLocalFile = true
                    materialIndexMap.remove(it.materialId)
                } else {
                    it.hasLocalFile = false
                }
            }
        }
        // Once no download is tracked, pending downloads in MaterialApiClient are cleared, but only
        // while libraryClient is set.
        if (materialIndexMap.isEmpty()) {
            libraryClient?.let {
                MaterialApiClient.clearDownload()
            }
        }

        // Both branches install the list; only a non-empty one goes through refreshMaterialList to
        // be sorted and given date headers.
        if (toShownMaterials.isEmpty()) {
            adapter?.materials = toShownMaterials
            adapter?.notifyDataSetChanged()
        } else {
            adapter?.materials = toShownMaterials
            refreshMaterialList()
        }

        // The select menu item is disabled while the current tab shows nothing.
        toolbar?.menu?.findItem(R.id.library_main_select)?.isEnabled = !toShownMaterials.isEmpty()
    }

    /**
     * Ignores choosing the current order again. Otherwise it resorts the loaded rows in place
     * without a database reload, stores the order for this tab under gaName and reports the new
     * filter key.
     */
    internal fun onSortChanged(order: SortOrder) {
        if (sortOption == order) return
        sortOption = order
        refreshMaterialList()
        SortOrder.setSortOrder(gaName, currentTab, sortOption)
        Tracker.trackFilterKey(buildFilterKey())
    }

    /**
     * Builds a modal popup anchored to the row's more button, sized from resources and aligned to
     * the end. Its items come from one of four string arrays, chosen by whether C2tHelper is
     * enabled and whether transcription applies; MoreOperationAdapter and
     * MaterialMenuClickListener receive the same view and material.
     */
    internal fun showMoreOptions(view: View, material: Material) {
        Tracker.trackEvent("Library", "display_material", "more_options", null)
        if (context == null) return
        val window = ListPopupWindow(requireContext())
        val resources = context?.resources ?: return
        window.width = resources.getDimensionPixelSize(R.dimen.library_popup_window_width)
        window.height = ListPopupWindow.WRAP_CONTENT
        window.verticalOffset = -resources.getDimensionPixelSize(R.dimen.library_popup_window_offset)
        window.isModal = true
        window.anchorView = view
        window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.yxcommon_day_ffffffff_5)))
        window.setDropDownGravity(Gravity.END)
        val account = ServiceLocator.accountManager().account
        // Transcription is offered only for audio files and when the account allows it
        val audioTranscribeEnable = if (account.isLoggedIn && account.info().hasTranscribeEntitlement()
                && !account.info().isTranscribeRestricted()) {
            val extension = material.extension!!
            AppUtils.audioFormatValues().any { extension.equals(AppUtils.audioFormatName(it), ignoreCase = true) }
        } else {
            false
        }
        val c2tEnable = C2tHelper.isEnabled()
        // Example: with C2tHelper enabled and an audio file on an entitled, unrestricted account,
        // the menu uses the array with both export and transcribe entries.
        val stringArray = if (c2tEnable && audioTranscribeEnable) {
            resources.getStringArray(R.array.library_material_more_operation_with_export_to_et_with_transcribe)
        } else if (c2tEnable && !audioTranscribeEnable) {
            resources.getStringArray(R.array.library_material_more_operation_with_export_to_et)
        } else if (!c2tEnable && audioTranscribeEnable) {
            resources.getStringArray(R.array.library_material_more_operation_with_transcribe)
        } else {
            resources.getStringArray(R.array.library_material_more_operation)
        }
        window.setAdapter(MoreOperationAdapter(stringArray, this, view, material))
        window.setOnItemClickListener(MaterialMenuClickListener(window, this, view, material))
        window.show()
    }

    /**
     * Acts only while libraryClient is set; an empty list does nothing.
     */
    fun deleteMaterials(materials: List<Material>) {
        if (Logger2.instance.isLoggable(4, null)) {
            Logger2.instance.log(4, null, null, "delete list size = ${materials.size}")
        }
        // Only the first material is sent for deletion; the whole list goes to
        // DeleteMaterialCallback.
        if (materials.isNotEmpty()) {
            val material = materials.firstOrNull()
            if (material != null) {
                if (Logger2.instance.isLoggable(4, null)) {
                    Logger2.instance.log(4, null, null, "delete materialId = ${material.materialId}")
                }
                if (libraryClient != null) {
                    MaterialApiClient.deleteMaterial(material, DeleteMaterialCallback(this, materials))
                }
            }
        }
    }

    /**
     * Swaps the recording banner with the category tabs: true shows the banner and hides the tabs,
     * false does the reverse.
     */
    internal fun setToolbarVisibility(visible: Boolean) {
        if (visible) {
            recordLayout?.setVisibility(View.VISIBLE)
            categoryTabs?.visibility = View.GONE
        } else {
            recordLayout?.setVisibility(View.GONE)
            categoryTabs?.visibility = View.VISIBLE
        }
    }

    /**
     * Uses the hardware-specific message when any material has a non-zero source. Confirm hands
     * the list and the multiSelected flag to ConfirmSaveMaterialsListener; the cancel button goes
     * to DismissDialogListener and back to NoOpCancelListener.
     */
    fun showDeleteDialog(multiSelected: Boolean, materials: MutableList<Material>) {
        val containsHardware = materials.find {
            it.source != 0
        }
        val message = if (containsHardware != null)
            R.string.library_delete_message_hardware else R.string.library_delete_message

        val deleteDialog = ENAlertDialogBuilder(context).setTitle(R.string.library_delete_title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, ConfirmSaveMaterialsListener(this@MyLibraryFragment, materials,
                        multiSelected)).setNegativeButton(R.string.cancel,
                        DismissDialogListener)
                .setOnCancelListener(NoOpCancelListener).create()
        deleteDialog.show()
    }

    /**
     * A new dialog is built on each call, so the showing check sees a fresh dialog; a null dialog
     * would count as showing and nothing would appear.
     */
    internal fun showSortDialog() {
        sortDialog = SortMaterialDialog(mActivity, sortOption, SortOrderSelectedListener(this))
        if (!(sortDialog?.isShowing ?: true)) {
            sortDialog?.show()
        }
    }

    fun onDownloadProgress(material: Material, itemPosition: Int?) {
        if (Logger2.instance.isLoggable(4, null)) {
            Logger2.instance.log(4, null, null, "download itemPosition = $itemPosition")
        }
        // A download starts only for a non-empty id with a known row position that is not already
        // in materialIndexMap, so a second tap on an in-flight item is ignored.
        if (!TextUtils.isEmpty(material.materialId) && (!materialIndexMap.containsKey(material.materialId)) && itemPosition != null) {
            val materialId = material.materialId!!
            val downloadSize = PreferenceHelper.getPackagePreferences(Evernote.getAppContext())
                    .getLong(materialId, 0)
            // Resumes from the byte count stored under the material id in package preferences.
            // Example: 250 of 1000 bytes gives 25; nothing stored or a zero size gives 0, raised
            // to 1 so the row leaves its download icon for the progress bar, since the payload
            // bind swaps at 1 or less and the full bind shows the bar for 1 to 100.
            var percent = if (material.resourceSize > 0) (downloadSize * 100 / material.resourceSize).toInt() else 0
            if (percent <= 0) {
                percent = 1
            }
            if (Logger2.instance.isLoggable(4, null)) {
                Logger2.instance.log(4, null, null, "download progress = $percent")
            }
            materialIndexMap[materialId] = percent
            // The row update goes through the handler as MSG_ITEM_CHANGED with position and
            // percent, and is drawn by the payload path of onBindViewHolder.
            val msg = mHandler.obtainMessage(MSG_ITEM_CHANGED)
            msg.arg1 = itemPosition
            msg.arg2 = percent
            mHandler.sendMessage(msg)


            if (libraryClient != null) {
                MaterialApiClient.downloadMaterial(material, itemPosition, MaterialDownloadListener(this, material, materialId))
            }
        }
    }

    /**
     * Reloads the list and the selection title. Callers may run on any thread, so the work is
     * posted to the handler as MSG_REFRESH.
     */
    fun finishRecording() {
        mHandler.sendEmptyMessage(MSG_REFRESH)
    }

    /**
     * Restarts the recorder's timer and queues the first MSG_RECORD_TICK one second out;
     * handleMessage then queues one more each second while isRecording.
     */
    private fun scheduleRefresh() {
        materialUploader?.restart()
        mHandler.sendEmptyMessageDelayed(MSG_RECORD_TICK, 1000)
    }

    /**
     * Fades the view in if it is not visible yet.
     */
    fun showLoadingView() {
        // The view here is addFloatButton; the visibility check keeps a repeated call from
        // replaying the fade.
        if (addFloatButton?.visibility != View.VISIBLE) {
            if (fadeInAnimation == null) {
                fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_fast)
                fadeInAnimation?.duration = 200L
            }
            addFloatButton?.startAnimation(fadeInAnimation)
            addFloatButton?.visibility = View.VISIBLE
        }
    }

    /**
     * Fades the view out if it is not gone yet.
     */
    fun hideLoadingView() {
        // The view here is addFloatButton; a repeated call while it is already gone starts no
        // animation.
        if (addFloatButton?.visibility != View.GONE) {
            if (animation == null) {
                animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_fast)
                animation?.duration = 200L
            }
            addFloatButton?.startAnimation(animation)
            addFloatButton?.visibility = View.GONE
        }
    }

    /**
     * Disposes the previous save's subscription before starting a new one. saveMaterials reports
     * each saved material through onMaterialAdded and uses onRefresh for the file-size limit,
     * which shows the limit banner and tracks its dismissal as a paywall click. Before
     * libraryClient is set no save starts and disposable becomes null.
     */
    fun uploadMaterials(itemList: ArrayList<ShareUriExtractor.ShareItem>) {
        val disposable = this.disposable
        if (disposable != null) disposable.dispose()
        this.disposable =
            libraryClient?.saveMaterials(
                itemList,
                account,
                object : MaterialAddedCallback {
                    override fun onMaterialAdded(material: Material) {
                        // A saved material ends any recording, confirms with a toast, then uploads it
                        // (through downloadMaterial).
                        finishRecording()
                        ToastUtils.showToast(R.string.library_add_success_tips)
                        downloadMaterial(material)
                    }

                    override fun onRefresh() {
                        trackFileSizePaywallShow()
                        val activity = this@MyLibraryFragment.mActivity
                        if (activity != null) {
                            EvernoteBanner.showFileSizeLimitBanner(
                                activity,
                                this@MyLibraryFragment,
                                bannerContainer,
                                object : EvernoteBanner.OnDismissListener {
                                    override fun onDismiss() {
                                        trackFileSizePaywallClick()
                                    }
                                }
                            )
                        }
                    }
                }
            )
    }

    /**
     * For accounts below the top tier it tracks a quota show event labelled plus, pre, pro or
     * basic, checked in that order; the quota banner itself is shown for every account. Dismissing
     * it tracks a click labelled plus, pre or basic.
     */
    fun showPaywallBanner() {
        val info = ServiceLocator.accountManager().account.info()
        if (!info.isTopTierMember()) {
            val params = HashMap<AnalyticsKey, String>()
            params.put(
                AnalyticsKey.USER_ID,
                account.info().userId.toString()
            )
            when {
                info.isPlus() -> {
                    Tracker.trackEvent("Library", "paywall", "plus_quota_show", params, null)
                }
                info.isPremium() -> {
                    Tracker.trackEvent("Library", "paywall", "pre_quota_show", params, null)
                }
                info.isPro() -> {
                    Tracker.trackEvent("Library", "paywall", "pro_quota_show", params, null)
                }
                else -> {
                    Tracker.trackEvent("Library", "paywall", "basic_quota_show", params, null)
                }
            }
        }
        EvernoteBanner.showQuotaLimitBanner(
            mActivity,
            this,
            bannerContainer,
            object : EvernoteBanner.OnDismissListener {
                override fun onDismiss() {
                    val accountInfo = ServiceLocator.accountManager().account.info()
                    if (!accountInfo.isTopTierMember()) {
                        val params = HashMap<AnalyticsKey, String>()
                        params.put(
                            AnalyticsKey.USER_ID,
                            account.info().userId.toString()
                        )
                        when {
                            accountInfo.isPlus() -> {
                                Tracker.trackEvent("Library", "paywall", "plus_quota_click", params, null)
                            }
                            accountInfo.isPremium() -> {
                                Tracker.trackEvent("Library", "paywall", "pre_quota_click", params, null)
                            }
                            else -> {
                                Tracker.trackEvent("Library", "paywall", "basic_quota_click", params, null)
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Entry point for audio playback: refuses while recording or already playing, needs an
     * existing file, builds the AudioPlayer on first use with this fragment as its UI callback,
     * then turns the file into a readable uri and plays it. Any throwable is only logged.
     */
    fun playAudio(filePath: String?) {
        try {
            Tracker.trackEvent("Library", "play_audio", "", null)
            val logger = Logger2.instance
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "startPlay filePath = $filePath")
            }
            if (TextUtils.isEmpty(filePath)) return
            if (isRecording) {
                ToastUtils.showToast(R.string.library_recording_tips)
                return
            }
            if (isPlaying) {
                ToastUtils.showToast(R.string.library_playing_tips)
                return
            }
            val file = File(filePath!!)
            if (!file.exists()) return
            if (audioPlayer == null) {
                val view = rootView
                val playerUi = view?.findViewById<AudioPlayerUI>(R.id.audio_player)
                if (playerUi != null) playerUi.setShowAnimation(false)
                if (playerUi != null) playerUi.setUiCallback(this)
                audioPlayer = AudioPlayer(playerUi, false)
            }
            val viewModel = getViewModel()
            val fileUri = viewModel?.getUriForFile(file, ShareIntentHelper.AccessMode.READ)
            if (fileUri != null) {
                playAudio(fileUri)
            }
        } catch (throwable: Throwable) {
            val logger = Logger2.instance
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "startPlay error ex = $throwable")
            }
        }
    }

    /**
     * Refused while audio is playing. Finds the recording banner, wires its stop button to attach
     * the recording only while isRecording, creates the RequestTimer once bound to the timer text,
     * then calls startRecording.
     */
    fun setupRecordView() {
        if (isPlaying) {
            ToastUtils.showToast(R.string.library_playing_tips)
            return
        }
        recordLayout = rootView?.findViewById(R.id.audio_record)
        val stopRecordBtn = rootView?.findViewById<ImageView>(R.id.library_stop_record)
        if (stopRecordBtn != null) {
            stopRecordBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (isRecording) {
                        stopRecordingAndAttach()
                        setToolbarVisibility(false)
                    }
                }
            })
        }
        if (materialUploader == null) {
            val view = rootView
            materialUploader =
                RequestTimer(
                    if (view != null) view.findViewById<TextView>(R.id.library_record_timer) else null,
                    false
                )
        }
        startRecording()
    }

    override fun getSubtitle(): String = GA_NAME

    override fun getFragmentName(): String = GA_NAME

    /**
     * Handles the three MSG codes and returns true for every message, unknown ones included.
     * MSG_ITEM_CHANGED passes arg2 as a payload so only the progress view is rebound;
     * MSG_ITEM_CHANGED and MSG_REFRESH are dropped when the fragment is detached.
     */
    override fun handleMessage(message: Message): Boolean {
        if (message.what == MSG_RECORD_TICK) {
            if (isRecording) {
                val requestTimer = materialUploader
                if (requestTimer != null) requestTimer.tick()
                mHandler.sendEmptyMessageDelayed(MSG_RECORD_TICK, 1000L)
            }
        } else if (message.what == MSG_ITEM_CHANGED) {
            if (isAttachedToActivity()) {
                val adapter = adapter
                if (adapter != null) adapter.notifyItemChanged(message.arg1, message.arg2)
            }
        } else if (message.what == MSG_REFRESH && isAttachedToActivity()) {
            updateSelectionTitle()
            loadMaterialsFromDatabase()
        }
        return true
    }

    override fun getTitleText(): String {
        if (createNoteMode) {
            return getString(R.string.library_please_select)
        }
        return getString(R.string.library)
    }

    /**
     * Non-OK results only reset state: a canceled search clears search mode and a multishot return
     * clears isCapturing. OK results then go to exactly one branch by request code, and each
     * branch returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(
                4, null, null,
                "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode +
                    ", intent = " + data
            )
        }
        // -1 is Activity.RESULT_OK, 0 is Activity.RESULT_CANCELED
        if (resultCode != -1) {
            if (requestCode == requestCodeAudio && resultCode == 0) {
                clearSearch()
            }
            if (requestCode == requestCodeMultishot) {
                isCapturing = false
            }
            return
        }
        // Reached only for OK results, so super never sees canceled ones.
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the permission explanation screen: only the camera explanation types retry
        // takePicture, anything else just returns.
        if (requestCode == 8290) {
            if (data != null) {
                val explanation =
                    data.getSerializableExtra("EXTRA_EXPLANATION") as PermissionExplanationActivity.ExplanationType
                if (explanation == PermissionExplanationActivity.ExplanationType.CAMERA ||
                    explanation == PermissionExplanationActivity.ExplanationType.CAMERA_DENIED
                ) {
                    takePicture()
                }
            }
            return
        }
        if (requestCode == requestAlbum) {
            if (data != null) {
                // If storage permission is still needed the picked images are dropped, not kept
                // for after the grant.
                if (needsStoragePermission(data)) {
                    PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity)
                } else {
                    // Each AlbumFile path is parsed as a uri and keeps its own mime type, unlike
                    // the camera paths.
                    val list = data.getParcelableArrayListExtra<AlbumFile>("EXTRA_CHECKED_IMAGES")
                    if (list != null && list.size != 0) {
                        val items = ArrayList<ShareUriExtractor.ShareItem>()
                        for (next in list) {
                            val item = ShareUriExtractor.ShareItem()
                            item.uri = Uri.parse(next.path)
                            item.mimeType = next.mimeType
                            items.add(item)
                        }
                        uploadMaterials(items)
                    }
                }
            }
            return
        }
        if (requestCode == requestCodeMultishot) {
            isCapturing = false
            if (data != null) {
                if (needsStoragePermission(data)) {
                    PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity)
                    return
                }
                if (ServiceLocator.features().shouldLogMemory()) StorageMemoryUtils.dumpMemoryInfo()
                val magicResultIntent = MagicResultIntent.wrap(data)
                // The multishot camera can hand off to the album instead of returning images.
                if (magicResultIntent != null && magicResultIntent.isOpenAlbum()) {
                    openAlbum()
                    Tracker.trackEvent("note", "click_gallery", "taking_photo", null)
                    return
                }
                val imageResults = magicResultIntent.getImageResults()
                if (imageResults.isEmpty()) {
                    ToastUtils.showCustomToast(R.string.no_pic_captured, 0, 0)
                    return
                }
                // More than nine images uploads nothing and shows no message; within that limit a
                // missing file is skipped with a toast while the rest still upload.
                if (imageResults.size <= 9) {
                    val items = ArrayList<ShareUriExtractor.ShareItem>()
                    for (imageResult in imageResults) {
                        if (logger.isLoggable(4, null)) {
                            logger.log(4, null, null, imageResult.toString())
                        }
                        val file = File(imageResult.getImagePath())
                        if (file.exists()) {
                            val fromFile = Uri.fromFile(file)
                            val item = ShareUriExtractor.ShareItem()
                            item.uri = fromFile
                            item.mimeType = ""
                            items.add(item)
                        } else {
                            ToastUtils.showCustomToast(R.string.library_no_material_attached, 0, 0)
                        }
                    }
                    uploadMaterials(items)
                }
            }
            return
        }
        if (requestCode == requestCodeCamera) {
            // Prefers the returned data uri and falls back to albumUri, set by takePicture, when
            // no data intent came back.
            addAlbumImage(if (data == null) {
                albumUri
            } else {
                data.getData()
            })
            return
        }
        if (requestCode == requestCodeFile) {
            addAttachmentsFromIntent(data)
            return
        }
        // Applies a search result: stores the keyword and the hit list, shows the keyword, enters
        // search mode and reloads filtered to those hits. Without a data intent the previous
        // keyword and hits are reused.
        if (requestCode == requestCodeAudio) {
            if (data != null) {
                searchKeyword = data.getStringExtra("search_content")
                val list = materialInfos
                list.clear()
                val parcelableArrayListExtra =
                    data.getParcelableArrayListExtra<MaterialInfoBean>("search_result")
                list.addAll(parcelableArrayListExtra ?: ArrayList())
            }
            val editText = searchEditText
            if (editText != null) editText.setText(searchKeyword)
            isSearchModel = true
            loadMaterialsFromDatabase()
            return
        }
    }

    override fun onAttach(context: Context) {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "onAttach")
        }
        super.onAttach(context)
    }

    /**
     * super.onClick runs first for any view; the add button then opens the shared
     * AddMaterialDialog, building it on first use, and tracks add_material.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        if (view.getId() == R.id.add_material_float_btn) {
            if (addMaterialDialog == null) {
                addMaterialDialog = AddMaterialDialog(
                    mActivity,
                    AddMaterialActionListener(this)
                )
            }
            val addMaterialDialog = addMaterialDialog
            if (addMaterialDialog == null || !addMaterialDialog.isShowing()) {
                this.addMaterialDialog?.show()
            }
            Tracker.trackEvent("Library", "add_material", "", null)
        }
    }

    /**
     * Recomputes grid spans only when the orientation changed, and needs columnCount from
     * onCreateView, since a zero width would divide by zero. Example: 1080 px with 360 px items
     * gives 3 spans; rotated to 1920 px it gives 5.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(
                4, null, null,
                "onConfigurationChanged newOrientation = " + newConfig.orientation + ", oldOrientation = " + orientation
            )
        }
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == orientation) return
        val displayMetrics = this.getResources().getDisplayMetrics()
        if (displayMetrics == null) return
        val spanCount = displayMetrics.widthPixels / columnCount
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "GridLayoutManager spanCount = $spanCount")
        }
        val gridLayoutManager = gridLayoutManager
        if (gridLayoutManager != null) gridLayoutManager.setSpanCount(spanCount)
        val adapter = adapter
        if (adapter != null) adapter.refreshLayoutManager()
        orientation = newConfig.orientation
    }

    /**
     * Registers with the bus so syncCompleteRefresh receives SyncEvent; onDestroy unregisters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "onCreate")
        }
        super.onCreate(savedInstanceState)
        EventDispatcher.getInstance().register(this)
    }

    /**
     * Wires the bulk buttons each time an action mode starts. New note refuses with a toast while
     * any selected material lacks a local file; otherwise it sends the local file uris and their
     * ids to the create-note action and clears the selection. The action mode ends in either case.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        val createButton = createNoteButton
        if (createButton != null) {
            createButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (LibraryMaterialSelection.selectedMaterials.values.filter { !it.hasLocalFile }.isNotEmpty()) {
                        ToastUtils.showToast(R.string.library_tips_please_dowload)
                    } else {
                        val map =
                            LibraryMaterialSelection.selectedMaterials.values.filter { it.hasLocalFile }
                        val list1 =
                            map.map { material -> Uri.fromFile(File(material.localFilePath)) }
                        val list = ArrayList<Uri>()
                        list.addAll(list1)
                        val list3 = map.map { material -> material.materialId }
                        val list2 = ArrayList<String>()
                        list2.addAll(list3)
                        LibraryMaterialSelection.clearSelection()
                        val intent = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", list)
                        intent.putStringArrayListExtra("android.intent.extra.LOCAL_ONLY", list2)
                        intent.putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
                        intent.addFlags(268435456)
                        intent.addFlags(1)
                        this@MyLibraryFragment.mActivity.startActivity(intent)
                    }
                    this@MyLibraryFragment.mActivity.dismissActionMode()
                }
            })
        }
        val copyAction = copyButton
        if (copyAction != null) copyAction.setOnClickListener(CopyButtonClickListener(this))
        val removeButton = deleteButton
        if (removeButton != null) {
            removeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    showDeleteDialog(
                        true,
                        LibraryMaterialSelection.selectedMaterials.values.toMutableList()
                    )
                }
            })
        }
        return true
    }

    /**
     * Create-note mode shows an add item whose action view gets its own click listener; normal
     * mode shows the library menu. Either menu is stored in LibraryMaterialSelection so it can
     * update the add button state.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (createNoteMode) {
            inflater.inflate(R.menu.library_menu_add, menu)

            // #素材库#选择素材后续操作
            val doneItem = menu.findItem(R.id.library_main_add)
            if (doneItem != null) {
                val addActionView = doneItem.actionView
                addActionView?.setOnClickListener(MyLibraryFragmentMenuClickListener(menu, doneItem))
            }
        } else {
            inflater.inflate(R.menu.library_menu, menu)
        }
        LibraryMaterialSelection.setOptionsMenu(menu)
        LibraryMaterialSelection.updateAddButtonState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "onCreateView")
        }
        super.onCreateView(inflater, container, savedInstanceState)

        rootView = inflater.inflate(R.layout.library_fragment_material_list, container, false)
        // Create-note mode is on when the arguments' EXTRA_TEXT names the create-note action. It
        // decides the menu, the title, the close icon, the hidden add button and whether ending
        // the action mode finishes the activity.
        createNoteMode = "com.obnevio.action.CREATE_NEW_NOTE" == arguments?.getString(Intent.EXTRA_TEXT)
        initToolbar(requireActivity().findViewById<Toolbar>(R.id.toolbar))
        categoryTabs = rootView?.findViewById(R.id.library_indicator)
        if (null != categoryTabs) {
            // Tabs are added in FilterType order so a tab position equals its ordinal, which
            // trackTabClick relies on.
            categoryTabs?.addTab(categoryTabs?.newTab()!!.setText(R.string.library_all))
            categoryTabs?.addTab(categoryTabs?.newTab()!!.setText(R.string.library_picture))
            categoryTabs?.addTab(categoryTabs?.newTab()!!.setText(R.string.library_files))
            categoryTabs?.addTab(categoryTabs?.newTab()!!.setText(R.string.library_audio))

            categoryTabs?.addTab(categoryTabs?.newTab()!!.setText(R.string.library_video))
            categoryTabs?.addTab(categoryTabs?.newTab()!!.setText(R.string.library_other))

            categoryTabs?.addOnTabSelectedListener(LibraryTabSelectedListener(this))
        }
        libraryClient = MaterialManager.getInstance()
        dateFormat = SimpleDateFormat(getString(R.string.library_date_format_with_year), Locale.getDefault())
        pullRefreshLayout = rootView?.findViewById(R.id.library_pull_refresh)
        pullRefreshLayout?.setOnRefreshListener(this)
        pullRefreshLayout?.setColorSchemeResources(R.color.pull_to_refresh)
        // 初始化屏幕朝向
        orientation = if (ViewUtils.isLandscape(mActivity)) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT
        val displayMetrics = resources.displayMetrics
        columnCount = resources.getDimensionPixelOffset(R.dimen.library_grid_item_width)
        // spanCount is how many item widths fit the screen, and offset splits the leftover width
        // evenly to both sides of each column. Example: 1080 px with 320 px items gives 3 spans
        // and (1080 - 960) / 6 = 20 px per side.
        val spanCount = displayMetrics.widthPixels / columnCount
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "GridLayoutManager spanCount = " + spanCount)
        }
        val offset = (displayMetrics.widthPixels - columnCount * spanCount) / (spanCount * 2)
        gridLayoutManager = GridLayoutManager(mActivity, spanCount)
        layoutManager = LinearLayoutManager(mActivity)
        fileList = rootView?.findViewById(R.id.library_file_list)

        if (adapter == null) {
            adapter = MaterialListAdapter()
            adapter!!.materials = ArrayList(0)
            fileList?.addItemDecoration(LibraryItemDecoration(this, offset))
            // Maps the stored view mode to its branch below
            when (OrdinalSwitchMaps.`$SwitchMap$sort$SortOrder`[EnumOrdinals.ordinal(viewMode)]) {
                1 -> {
                    adapter?.refreshLayoutManager()
                    fileList?.layoutManager = gridLayoutManager
                }

                2 -> fileList?.layoutManager = layoutManager
            }

            fileList?.adapter = adapter
        }

        // 顶部信息栏初始化
        bannerContainer = rootView?.findViewById(R.id.info_card_container)

        addFloatButton = rootView?.findViewById(R.id.add_material_float_btn)
        addFloatButton?.setOnClickListener(this)
        fileList?.addOnScrollListener(LibraryScrollListener(this))

        // #素材库- bottom bar views
        bottomLayout = rootView?.findViewById(R.id.multi_select_operation)
        bottomLayout?.visibility = View.GONE
        createNoteButton = rootView?.findViewById(R.id.new_note_with_material)
        copyButton = rootView?.findViewById(R.id.offline_material)
        deleteButton = rootView?.findViewById(R.id.delete_material)
        if (createNoteMode) {
            var actionBarToolbar = toolbar

            actionBarToolbar!!.setNavigationIcon(R.drawable.vd_ic_close_action_mode)
            addFloatButton?.setVisibility(View.GONE)
        }
        // The selection is cleared and actionModeActive starts equal to createNoteMode, so
        // create-note mode opens already selectable and without a header row.
        LibraryMaterialSelection.clearSelection()
        actionModeActive = createNoteMode
        animDuration = (mActivity as EvernoteFragmentActivity).resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        toolbarHeight = (mActivity as EvernoteFragmentActivity).resources.getDimension(R.dimen.standard_toolbar_height)


// 搜索触发

        bottomBar = rootView?.findViewById(R.id.ll_search)
        searchEditText = rootView?.findViewById(R.id.et_search)
        clearSearchButton = rootView?.findViewById(R.id.iv_clear)
        searchEditText?.setFocusable(false)
        // 点击事件
        searchEditText?.setOnClickListener(SearchClickListener(this))
        searchEditText?.addTextChangedListener(LibrarySearchTextWatcher(this))
        clearSearchButton?.setOnClickListener(LibraryClickListener(this))
        lazyBridge.value.refreshTrigger.observe(viewLifecycleOwner, RefreshObserver(this))      // 订阅刷新事件
        return rootView
    }

    /**
     * Tears down in order: dispose the pending save, attach any running recording, release the
     * player, clear pending downloads, drop the library service and unregister from the bus, then
     * super.
     */
    override fun onDestroy() {
        disposable?.dispose()
        if (this.isRecording) {
            this.stopRecordingAndAttach()
        }
        audioPlayer?.release()

        if (null != libraryClient) {
            MaterialApiClient.clearDownload()
        }
        val syncService = LibrarySyncService
        LibraryServiceProvider.clearService()
        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Ends selection by clearing the selection and the stored menu. In create-note mode this
     * closes the screen; otherwise it hides the bulk bar, shows the add button unless searching,
     * unchecks every row and redraws.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        LibraryMaterialSelection.clearSelection()
        actionModeActive = false
        LibraryMaterialSelection.setOptionsMenu(null)
        if (createNoteMode) {
            mActivity.finish()
        } else {
            bottomLayout?.visibility = View.GONE
            addFloatButton?.visibility = if (isSearchFilterOn) View.GONE else View.VISIBLE
            val materials = adapter?.materials
            if (materials != null) {
                for (log in materials) {
                    log.isSelected = false
                }
            }
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "onDestroyView")
        }
        // The selection map lives in LibraryMaterialSelection, not in this fragment, so it is emptied here
        // along with download progress when the view goes.
        materialIndexMap.clear()
        LibraryMaterialSelection.selectedMaterials.clear()
        super.onDestroyView()
    }

    /**
     * Rebuilds the options menu when the fragment is shown again so it matches the current mode.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            requireActivity().invalidateOptionsMenu()
        }
    }

    /**
     * The add item returns the selected local files to the calling activity as RESULT_OK with a
     * read grant and finishes; while any selected material is not downloaded it only shows a
     * toast.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.library_main_add -> {
                // #素材库#选择素材后点击确定，保存素材，返回笔记界面
                val materialList = ArrayList(LibraryMaterialSelection.selectedMaterials.values)
                if (materialList.any { !it.hasLocalFile }) {
                    ToastUtils.showLong(R.string.library_tips_please_dowload)
                    return true
                }
                // Holds the local materials in selection order; after the check above that is
                // every selected material.
                val attachmentFiles = List(materialList.filter { material -> material.hasLocalFile }.size) { index -> materialList.filter { material -> material.hasLocalFile }[index] }
                val materialUris = ArrayList<Uri>(10)
                for (material in attachmentFiles) {
                    materialUris.add(Uri.fromFile(File(material.localFilePath)))
                }
                val materialIds = ArrayList<String>(10)
                attachmentFiles.forEach { materialIds.add(it.materialId) }
                LibraryMaterialSelection.clearSelection()
                val data = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                data.putParcelableArrayListExtra(Intent.EXTRA_STREAM, materialUris)
                data.putStringArrayListExtra(Intent.EXTRA_LOCAL_ONLY, materialIds)
                data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The selection, action-mode flag and stored menu are reset before finishing, so
                // no stale state remains in LibraryMaterialSelection.
                LibraryMaterialSelection.clearSelection()
                actionModeActive = false
                LibraryMaterialSelection.setOptionsMenu(null)
                mActivity.setResult(Activity.RESULT_OK, data)
                mActivity.finish()
            }

            R.id.library_main_select -> enterSelectionMode()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Pauses playback when the screen leaves the foreground; onResume resumes it.
     */
    override fun onPause() {
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "onPause")
        }
        super.onPause()
        if (null != audioPlayer) {
            audioPlayer?.pause()
        }
    }

    /**
     * The compareAndSet claims the syncing flag, so a job is queued only when no sync was running.
     * The spinner stays until syncCompleteRefresh calls stopRefreshing.
     */
    override fun onRefresh() {
        Tracker.trackEvent("Library", "try_sync", "", null)
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "onRefresh")
        }

        val syncService = LibrarySyncService
        // A sync already running ends the refresh with its own SyncEvent.
        if (syncService.getSyncing().compareAndSet(false, true)) {
            EvernoteJobIntentService.enqueueWork(LibrarySyncService::class.java, Intent())
        }
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "start sync from refresh list, startSuccess = true")
        }
    }

    /**
     * Video capture's own code checks each result, retrying startVideoCapture when all are granted
     * and explaining each denial otherwise. Any other code is read through PermissionManager for
     * microphone, camera and storage in turn, and a grant resumes the matching action.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == permissionRequestCode) {
            val deniedPermissionIndexes = ArrayList<Int>()
            for (i in grantResults.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissionIndexes.add(i)
                }
            }

            if (deniedPermissionIndexes.isEmpty()) {
                startVideoCapture()
            } else {
                for (deniedPermissionIndex in deniedPermissionIndexes) {
                    // The rationale screen when the system still allows asking again, the
                    // permanently-denied screen otherwise.
                    if (shouldShowRequestPermissionRationale(permissions[deniedPermissionIndex])) {
                        PermissionExplanationActivity.showRationale(this, permissions[deniedPermissionIndex])
                    } else {
                        PermissionExplanationActivity.showPermanentlyDenied(this, permissions[deniedPermissionIndex])
                    }
                }
            }
        } else {
            // A null state means nothing to act on for that permission, and it is skipped.
            var permissionState = PermissionManager.getInstance().getResult(Permission.MICROPHONE, permissions, grantResults)
            permissionState?.let {
                when (it) {
                    PermissionState.GRANTED -> this.startRecording()

                    PermissionState.DENIED -> {
                        PermissionExplanationActivity.show(this, PermissionExplanationActivity.ExplanationType.MICROPHONE)
                    }

                    PermissionState.DENIED_FOREVER -> {
                        PermissionExplanationActivity.show(this, PermissionExplanationActivity.ExplanationType.MICROPHONE_DENIED)
                    }

                    else -> {
                    }
                }
            }
            permissionState = PermissionManager.getInstance().getResult(Permission.CAMERA, permissions, grantResults)
            permissionState?.let {
                when (it) {
                    PermissionState.GRANTED -> this.takePicture()

                    PermissionState.DENIED -> {
                        PermissionExplanationActivity.show(this, PermissionExplanationActivity.ExplanationType.CAMERA)
                    }

                    PermissionState.DENIED_FOREVER -> {
                        PermissionExplanationActivity.show(this, PermissionExplanationActivity.ExplanationType.CAMERA_DENIED)
                    }

                    else -> {
                    }
                }
            }
            // isDragging is consumed here: a storage grant that takePicture asked for resumes the
            // capture, any other storage grant resumes pickFile.
            if (isDragging) {
                isDragging = false
                permissionState = PermissionManager.getInstance().getResult(Permission.STORAGE, permissions, grantResults)
                permissionState?.let {
                    when (it) {
                        PermissionState.GRANTED -> takePicture()

                        PermissionState.DENIED -> {
                            PermissionExplanationActivity.show(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED)
                        }

                        PermissionState.DENIED_FOREVER -> {
                            PermissionExplanationActivity.show(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED)
                        }

                        else -> {
                        }
                    }
                }
            } else {
                permissionState = PermissionManager.getInstance().getResult(Permission.STORAGE, permissions, grantResults)
                permissionState?.let {
                    when (it) {
                        PermissionState.GRANTED -> this.pickFile()

                        PermissionState.DENIED -> {
                            PermissionExplanationActivity.show(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED)
                        }

                        PermissionState.DENIED_FOREVER -> {
                            PermissionExplanationActivity.show(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED)
                        }

                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Row for a date-group header; onBindViewHolder sets dateView to the header Material's name,
     * which refreshMaterialList filled with the formatted date.
     */
    inner class DateHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateView: TextView = itemView.findViewById(com.obnevio.eldaren.R.id.material_item_create_date)

        /**
         * Tags the date row's item view with typeAll.
         */
        init {
            itemView.tag = typeAll
        }
    }


    /**
     * Shows the search bar per config, undoes hideRootView, then decides whether to reload. A
     * current material set elsewhere forces a reload only in search mode, when it matched by title
     * and its name no longer contains searchKeyword; it is then dropped from the hits. Otherwise a
     * pending multi-select flag alone triggers the reload. Playback resumes last.
     */
    override fun onResume() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onResume shouldRefreshData = " + LibraryMaterialSelection.isMultiSelectMode())
        }
        super.onResume()
        bottomBar?.visibility = if (ConfigManager.getInstance().getConfig<Boolean>(searchEnableKey, false)) View.VISIBLE else View.GONE
        if (isMultiSelectMode) {
            isMultiSelectMode = false
            rootView?.run {
                animate().y(0f).setDuration(animDuration).setListener(null).start()
            }
        }

        val need2Refresh = if (LibraryMaterialSelection.getCurrentMaterial() != null) {
            var needRemove = false
            if (isSearchFilterOn) {
                val currentInfo = materialInfos.find {
                    TextUtils.equals(it.materialId, LibraryMaterialSelection.getCurrentMaterial()?.materialId)
                }
                if (currentInfo != null &&
                        currentInfo.matchedFields?.contains(MatchType.TITLE.value) == true) {
                    // Example: keyword plan and a title match; after a rename to notes the name no
                    // longer contains plan, ignoring case, so the hit is removed and the list
                    // reloads.
                    needRemove = LibraryMaterialSelection.getCurrentMaterial()
                            ?.name?.contains(searchKeyword ?: "", true)?.not() ?: true
                }
                if (needRemove) {
                    materialInfos.remove(currentInfo)
                }

            }
            LibraryMaterialSelection.setCurrentMaterial(null)
            needRemove
        } else {
            false
        }


        if (need2Refresh) {
            LibraryMaterialSelection.setMultiSelectMode(false)
            loadMaterialsFromDatabase()
        } else {
            if (LibraryMaterialSelection.isMultiSelectMode()) {
                LibraryMaterialSelection.setMultiSelectMode(false)
                loadMaterialsFromDatabase()

            }
        }

        audioPlayer?.resume()
    }

    override fun onStart() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onStart")
        }
        super.onStart()
    }

    override fun onStop() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onStop")
        }
        super.onStop()
    }

    /**
     * Loads the list as soon as the view exists, then uploads the data uri of a pending intent as
     * a single item.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onViewCreated")
        }
        super.onViewCreated(view, bundle)
        startSyncFromInit()
        pendingIntent?.data?.run { addAlbumImage(this) }
    }

    /**
     * A multi-item send is uploaded right away; any other action is left to the pending-intent
     * check in onViewCreated. Always reports the intent as handled.
     */
    override fun setPendingIntent(intent: Intent): Boolean {
        super.setPendingIntent(intent)
        if (TextUtils.equals(Intent.ACTION_SEND_MULTIPLE, intent.action)) {
            addAttachmentsFromIntent(intent)
            Tracker.trackEvent("file_drag", "drag_to_library_suc", "", null)
        }
        return true
    }

    /**
     * TAB_TYPE must be a FilterType, or the cast throws. Restores this tab's view mode, with
     * default 1 for pictures and 2 elsewhere, and its sort order, with DATE_CREATED as default.
     */
    override fun setArguments(bundle: Bundle?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "set arguments")
        }
        super.setArguments(bundle)
        currentTab = arguments?.getSerializable("TAB_TYPE") as FilterType
        viewMode = if (currentTab == FilterType.TAB_PICTURE) {
            ViewModes.viewTypePrefs
                    .getViewType(gaName, currentTab, 1)
        } else {
            ViewModes.viewTypePrefs
                    .getViewType(gaName, currentTab, 2)
        }
        sortOption = SortOrder
                .getSortOrder(gaName, currentTab, SortOrder.DATE_CREATED)
    }

    /**
     * syncType 0 reloads and stops the spinner. Any other type does the same, then wipes the
     * stored view types and sort orders, clears downloads and the library service, finishes the
     * activity and requests a sync from SyncService.
     */
    @Keep
    @RxBusSubscribe
    fun syncCompleteRefresh(syncCompleteEvent: SyncEvent) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "syncCompleteRefresh")
        }
        when (syncCompleteEvent.syncType) {
            0 -> {
                loadMaterialsFromDatabase()
                stopRefreshing()
            }
            else -> {
                loadMaterialsFromDatabase()
                stopRefreshing()
                ViewModes.viewTypePrefs.clearViewTypes(gaName)
                SortOrder.clearSortOrders(gaName)
                libraryClient?.let {
                    MaterialApiClient.clearDownload()
                }
                LibraryServiceProvider.clearService()
                finishActivity()
                SyncService.requestSync(null, "LibraryListFragment/syncCompleteRefresh")
            }
        }

    }


    /**
     * Closes the screen on the logout-done action and claims it; other intents are left unhandled.
     */
    override fun onFragmentIntent(context: Context, intent: Intent): Boolean {
        if (intent.action == "com.obnevio.action.LOGOUT_DONE.V2") {
            finishActivity()
            return true
        }
        return false
    }

    /**
     * Called when the player finishes: stops it, clears isPlaying and shows the tabs that
     * playAudio hid.
     */
    override fun onComplete() {
        audioPlayer?.stop()
        isPlaying = false
        categoryTabs?.run {
            visibility = View.VISIBLE
        }
    }

    override fun getDialogId() = 6525

    override fun refreshOnStart() {
    }


    /**
     * Bulk actions use the buttons below the list, not action-mode menu items, so clicks here are
     * simply consumed.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = true

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = true

    /**
     * Binds each row by view type. typeFile uses GridItemHolder, typeImage uses ListItemHolder,
     * typeAll uses HeaderHolder, typeVideo uses DateHolder and typeAudio uses EmptyViewHolder.
     * Visibility is set again on every bind because holders are recycled.
     */
    inner class MaterialListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val fragment: MyLibraryFragment
            get() = this@MyLibraryFragment

        /**
         * Material rows and date-header rows with a null materialId, in display order; callers
         * replace the whole list and then notify.
         */
        var materials: List<Material> = ArrayList(0)

        /**
         * Row dates in list mode; the group headers use the fragment's own dateFormat instead.
         */
        private val dateFormat: SimpleDateFormat =
            SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())


    /**
     * An empty list gives one placeholder row. Otherwise a header row comes first outside action
     * mode. Example: five materials give 6 rows normally and 5 in action mode.
     */
    override fun getItemCount(): Int {

        val count = materials.size
        if (count == 0) return 1

        return when {
            actionModeActive -> {
                count
            }
            else -> {
                count + 1
            }

        }
    }

    /**
     * Uses the same offset as the bind: position 0 is the placeholder when the list is empty and
     * the header outside action mode; other positions read materials[position] in action mode and
     * materials[position - 1] otherwise, giving typeVideo for date headers and typeFile or
     * typeImage by viewMode.
     */
    override fun getItemViewType(position: Int): Int {

        val count = materials.size
        return when {
            position == 0 && count == 0 -> {
                typeAudio
            }
            actionModeActive -> {
                when(materials[position].materialId){
                    null -> typeVideo
                    else -> {
                        when (ActionCodes.fromCode(viewMode)) {
                            ActionCodes.VIEW_LIST -> {
                                typeFile
                            }
                            else -> {
                                typeImage
                            }
                        }
                    }
                }
            }
            position == 0 && count > 0 -> {
                typeAll
            }
            else -> {
                when (materials[position-1].materialId) {
                    null -> {
                        typeVideo
                    }
                    else -> {
                        when (ActionCodes.fromCode(viewMode)) {
                            ActionCodes.VIEW_LIST -> {
                                typeFile
                            }
                            else -> {
                                typeImage
                            }
                        }
                    }

                }
            }
        }
    }

    val materialsProperty: List<Material>
        get() = materials


    // Adapter position of the material, or -1; shifted by one while the header row is shown
    fun indexOfMaterial(materialId: String?): Int {
        if (TextUtils.isEmpty(materialId)) return -1
        val lastIndex = materials.lastIndex
        if (lastIndex >= 0) {
            for (index in 0..lastIndex) {
                if (materialId.equals(materials[index].materialId)) {
                    return if (actionModeActive) index else 1 + index
                } else {
                    if (index == lastIndex) return -1
                }
            }
        }
        return -1
    }

    /**
     * Acts only for viewMode 1: installs a span lookup giving placeholder, header and date rows
     * the full width and each material one cell, then attaches the grid and redraws. Other modes
     * leave the current layout manager untouched.
     */
    fun refreshLayoutManager() {
        if (viewMode == 1) {
            gridLayoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (!(getItemViewType(position) == typeAll || getItemViewType(position) == typeAudio|| getItemViewType(position) == typeVideo ))
                        1
                    else {
                        //将该header赋值成spancount大小
                        gridLayoutManager?.spanCount!!
                    }
                }
            }
            fileList?.layoutManager = gridLayoutManager
            notifyDataSetChanged()
        }
    }

    /**
     * Runs the span setup each time the adapter is attached to a list.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        refreshLayoutManager()
    }

    /**
     * Any code other than the four named ones, in practice typeAudio, gets the empty placeholder
     * layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            typeFile ->{
                val view = LayoutInflater.from(mActivity).inflate(R.layout.library_grid_item, viewGroup, false)
                GridItemHolder(view)
            }
            typeImage -> {
                val view = LayoutInflater.from(mActivity).inflate(R.layout.library_list_item, viewGroup, false)
                ListItemHolder(view)
            }
            typeAll ->{
                val view = LayoutInflater.from(mActivity).inflate(R.layout.library_list_item_header, viewGroup, false)
                HeaderHolder(view)
            }
            typeVideo -> {
                val view = LayoutInflater.from(mActivity).inflate(R.layout.library_list_item_time, viewGroup, false)
                DateHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(mActivity).inflate(R.layout.library_list_item_empty, viewGroup, false)
                EmptyViewHolder(view)
            }
        }

    }

    /**
     * A progress payload from MSG_ITEM_CHANGED rebinds only the sector bar. At progress 1 or less,
     * the starting value onDownloadProgress sends, it also swaps the download icon for the bar;
     * later values just move the bar.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val progress = payloads[0] as Int
            if (holder is GridItemHolder) {
                holder.progressBar.setProgress(progress)
                if (progress <= 1) {
                    holder.downloadIcon.visibility = View.GONE
                    holder.progressBar.visibility = View.VISIBLE
                }
            } else if (holder is ListItemHolder) {
                holder.progressBar.setProgress(progress)
                if (progress <= 1) {
                    holder.downloadIcon.visibility = View.GONE
                    holder.progressBar.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Unuploaded local files, dirty with a path, load from disk; everything else is fetched from
     * the account's binary-data service with the auth token and account-type headers, showing a
     * file-type icon until it loads. Both are sized to 165 dp, center-cropped and rounded by 6 dp.
     */
    private fun loadThumbnail(material: Material, thumbView: ImageView) {

        if (material.dirty && material.localFilePath != null) {
            // Not yet uploaded: load the local file directly
            Glide.with(thumbView)
                    .load(File(material.localFilePath))
                    .apply(
                            RequestOptions()
                                    .override(
                                            AppUtils2.dpToPx(requireContext(), 165F),
                                            AppUtils2.dpToPx(requireContext(), 165F)
                                    )
                                    .transform(
                                            CenterCrop(),
                                            RoundedCorners(AppUtils2.dpToPx(requireContext(), 6F))
                                    )
                    )
                    .into(thumbView)
        } else {
            // Fetch the thumbnail from the service with the account's auth headers
            var authToken = androidx.appcompat.view.AccountLookupUtils.authToken("ServiceLocator.accountManager()", "ServiceLocator.accountManager().account.info()")
            authToken = if (authToken == null) "" else authToken
            // serviceData carries the material id and the thumbnail data type, and its JSON text
            // is placed in the query string.
            val serviceData = JsonObject()
            serviceData.addProperty("materialId", material.materialId)
            serviceData.addProperty("materialDataType", MaterialDataType.THUMBNAIL.id)
            val account = ServiceLocator.accountManager()
                    .account
            val url = "${account.accountInfo.serviceUrl}" +
                    "/files/common-services/binary-data" +
                    "s?serviceType=1&serviceData=$serviceData"
            val glideUrl = GlideUrl(
                    url,
                    LazyHeaders.Builder()
                            .addHeader("yxbj-auth-token", authToken)
                            .addHeader("yxbj-account-type", MaterialApi.currentAccountType.toString())
                            .build()

            )
            Glide.with(thumbView)
                    .load(glideUrl)
                    .placeholder(LibraryMaterialSelection.getFileIconResId(material.extension ?: ""))
                    .apply(
                            RequestOptions()
                                    .override(AppUtils2.dpToPx(requireContext(), 165F), AppUtils2.dpToPx(requireContext(), 165F))
                                    .transform(CenterCrop(), RoundedCorners(AppUtils2.dpToPx(requireContext(), 6F)))
                    )
                    .into(thumbView)
        }

    }

        /**
         * Fills a row by its type, with the same header offset as getItemViewType. Material rows
         * with an empty materialId are left unbound.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val type = getItemViewType(position)
            if (type == typeFile) {
                val holder = viewHolder as GridItemHolder
                val material = if (actionModeActive) {materials[position]} else {materials[position - 1]}
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "grid position = $position, hasLocalFile = ${material.hasLocalFile}")
                }
                if (!StringUtils.isEmptyText(material.materialId)) {
                    holder.titleView.text = material.fullName
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "material.hasLocalFile = ${material.hasLocalFile}")
                    }
                    // Local file: no download controls; the play icon only for audio or video; the
                    // upload icon for UN_SYNC; a quota, network or single-file-limit failure shows
                    // the sync-fail icon instead.
                    if (material.hasLocalFile) {
                        holder.downloadIcon.visibility = View.GONE
                        holder.progressBar.visibility = View.GONE
                        val extension = material.extension!!
                        if (AppUtils.audioFormatValues().any { extension.equals(AppUtils.audioFormatName(it), true) }) {
                            holder.noteIcon.visibility = View.VISIBLE
                        } else {
                            val otherExtension = material.extension!!
                            if (LayoutUtils.videoContainerValues().any { otherExtension.equals(LayoutUtils.videoContainerName(it), true) }) holder.noteIcon.visibility = View.VISIBLE else holder.noteIcon.visibility = View.GONE
                        }
                        if (material.syncState == SyncState.UN_SYNC.id) {
                            holder.unSyncIcon.visibility = View.VISIBLE
                        } else {
                            holder.unSyncIcon.visibility = View.GONE
                        }
                        if (material.syncState == SyncState.SUCCESS.id) {
                            holder.progressBar.visibility = View.GONE
                            holder.downloadIcon.setImageResource(com.obnevio.eldaren.R.drawable.vd_library_grid_item_download)
                            holder.downloadIcon.visibility = View.GONE
                        } else if (material.syncState == SyncState.FAILED_QUOTA.id ||
                            material.syncState == SyncState.FAILED_NET.id ||
                            material.syncState == SyncState.FAILED_SINGLE_LIMIT.id
                        ) {
                            holder.progressBar.visibility = View.GONE
                            holder.noteIcon.visibility = View.GONE
                            holder.downloadIcon
                                .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_list_item_sync_fail)
                            holder.downloadIcon.visibility = View.VISIBLE
                        }
                    } else {
                        // Not local: a synced material shows the download icon, or the sector bar
                        // while materialIndexMap holds 1 to 100 for it; a network failure shows
                        // the sync-fail icon.
                        holder.noteIcon.visibility = View.GONE
                        holder.unSyncIcon.visibility = View.GONE
                        if (material.syncState == SyncState.SUCCESS.id) {
                            if (materialIndexMap.containsKey(material.materialId)) {
                                val progress = materialIndexMap[material.materialId]
                                if (progress != null && progress in 1..100) {
                                    holder.downloadIcon.visibility = View.GONE
                                    holder.progressBar.setProgress(
                                        materialIndexMap[material.materialId] ?: 100
                                    )
                                    holder.progressBar.visibility = View.VISIBLE
                                } else {
                                    holder.progressBar.visibility = View.GONE
                                    holder.downloadIcon
                                        .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_grid_item_download)
                                    holder.downloadIcon.visibility = View.VISIBLE
                                }
                            } else {
                                holder.progressBar.visibility = View.GONE
                                holder.downloadIcon
                                    .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_grid_item_download)
                                holder.downloadIcon.visibility = View.VISIBLE
                            }
                        } else if (material.syncState == SyncState.FAILED_NET.id) {
                            holder.noteIcon.visibility = View.GONE
                            holder.progressBar.visibility = View.GONE
                            holder.downloadIcon
                                .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_list_item_sync_fail)
                            holder.downloadIcon.visibility = View.VISIBLE
                        }
                    }
                    // Passes the adapter position, which onDownloadProgress sends back as the row
                    // to update.
                    holder.downloadIcon.setOnClickListener {
                        onDownloadProgress(material, position)
                    }
                    // Selection mode hides the more and play buttons and shows the check image;
                    // normal mode works out the play icon again because the local branch above may
                    // have hidden it.
                    if (actionModeActive) {
                        holder.managerButton.visibility = View.GONE
                        holder.noteIcon.visibility = View.GONE
                        holder.selectImage.visibility = View.VISIBLE
                        holder.selectImage.setImageResource(
                            if (material.isSelected)
                                com.obnevio.eldaren.R.drawable.vd_library_list_item_selected
                            else
                                com.obnevio.eldaren.R.drawable.vd_library_grid_item_normal
                        )
                    } else {
                        holder.selectImage.setImageResource(
                            com.obnevio.eldaren.R.drawable.vd_library_grid_item_normal
                        )
                        holder.selectImage.visibility = View.GONE
                        holder.managerButton.visibility = View.VISIBLE
                        if (material.hasLocalFile) {
                            val extension = material.extension!!
                            if (AppUtils.audioFormatValues().any { extension.equals(AppUtils.audioFormatName(it), true) }) {
                                holder.noteIcon.visibility = View.VISIBLE
                            } else {
                                val otherExtension = material.extension!!
                                if (LayoutUtils.videoContainerValues().any { otherExtension.equals(LayoutUtils.videoContainerName(it), true) }) holder.noteIcon.visibility = View.VISIBLE else holder.noteIcon.visibility = View.GONE
                            }
                        } else {
                            holder.noteIcon.visibility = View.GONE
                        }
                    }
                    holder.managerButton.setOnClickListener {
                        showMoreOptions(it, material)
                    }
                    holder.noteIcon.setOnClickListener {
                        MaterialOpenClickListener(this, material).onClick(it)
                    }
                    // Thumbnail formats and videos show thumbView loaded by loadThumbnail; others
                    // show the file-type icon. Clearing Glide on fileIcon drops any request left
                    // from a recycled row.
                    val fileExtension = material.extension ?: ""
                    if (!StringUtils.isEmptyText(fileExtension)) {
                        Glide.with(requireContext()).clear(holder.fileIcon)
                        holder.fileIcon.setImageResource(
                            LibraryMaterialSelection.getFileIconResId(fileExtension)
                        )
                        //显示缩略图
                        if (LogFormat.thumbnailFormats().any { fileExtension.equals(LogFormat.thumbnailFormatName(it), true) }) {
                            holder.fileIcon.visibility = View.GONE
                            holder.thumbView.visibility = View.VISIBLE
                            loadThumbnail(material, holder.thumbView)
                        } else {
                            if (LayoutUtils.videoContainerValues().any { fileExtension.equals(LayoutUtils.videoContainerName(it), true) }) {
                                holder.fileIcon.visibility = View.GONE
                                holder.thumbView.visibility = View.VISIBLE
                                loadThumbnail(material, holder.thumbView)
                            } else {
                                holder.fileIcon.visibility = View.VISIBLE
                                holder.thumbView.setImageResource(com.obnevio.eldaren.R.drawable.library_grid_item_mask)
                            }
                        }
                    }
                    // In selection mode a tap toggles the stored selection, redraws only this row
                    // and updates the title; there is no header then, so materials[position] is
                    // this row's material.
                    holder.itemView.setOnClickListener {
                        if (actionModeActive) {
                            LibraryMaterialSelection.toggleSelection(materials[position])
                            notifyItemChanged(position)
                            updateSelectionTitle()
                        } else {
                            previewMaterial(material)
                        }
                    }
                    holder.itemView.setOnLongClickListener {
                        MaterialLongClickListener(this, material, position).onLongClick(it)
                        true
                    }
                    transcribeMaterial(holder, material)
                }
            } else if (type == typeImage) {
                // Same rules as the grid row, plus date, size and duration texts; in selection
                // mode the row background also shows whether it is selected.
                val holder = viewHolder as ListItemHolder
                val material = if (actionModeActive) {materials[position]} else {materials[position - 1]}
                if (!StringUtils.isEmptyText(material.materialId)) {
                    holder.titleView.text = material.fullName
                    holder.dateView.text = dateFormat.format(material.createTime)
                    holder.sizeView.text = LibraryMaterialSelection.formatFileSize(
                        context, material.resourceSize
                    )
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "material.hasLocalFile = ${material.hasLocalFile}")
                    }
                    if (material.hasLocalFile) {
                        holder.progressBar.visibility = View.GONE
                        holder.downloadIcon.visibility = View.GONE
                        val extension = material.extension!!
                        if (AppUtils.audioFormatValues().any { extension.equals(AppUtils.audioFormatName(it), true) }) {
                            holder.noteIcon.visibility = View.VISIBLE
                        } else {
                            val otherExtension = material.extension!!
                            if (LayoutUtils.videoContainerValues().any { otherExtension.equals(LayoutUtils.videoContainerName(it), true) }) holder.noteIcon.visibility =
                                View.VISIBLE else holder.noteIcon.visibility = View.GONE
                        }

                        if (material.syncState == SyncState.UN_SYNC.id) {
                            holder.unSyncIcon.visibility = View.VISIBLE
                        } else {
                            holder.unSyncIcon.visibility = View.GONE
                        }
                        if (material.syncState == SyncState.SUCCESS.id) {
                            holder.progressBar.visibility = View.GONE
                            holder.downloadIcon
                                .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_list_item_download)
                            holder.downloadIcon.visibility = View.GONE
                        } else if (material.syncState == SyncState.FAILED_QUOTA.id ||
                            material.syncState == SyncState.FAILED_NET.id ||
                            material.syncState == SyncState.FAILED_SINGLE_LIMIT.id
                        ) {
                            holder.progressBar.visibility = View.GONE
                            holder.noteIcon.visibility = View.GONE
                            holder.downloadIcon
                                .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_list_item_sync_fail)
                            holder.downloadIcon.visibility = View.VISIBLE
                        }
                    } else {
                        holder.noteIcon.visibility = View.GONE
                        holder.unSyncIcon.visibility = View.GONE
                        if (material.syncState == SyncState.SUCCESS.id) {
                            if (materialIndexMap.containsKey(material.materialId)) {
                                val progress = materialIndexMap[material.materialId]
                                if (progress != null && progress in 1..100) {
                                    holder.downloadIcon.visibility = View.GONE
                                    holder.progressBar.setProgress(
                                        materialIndexMap[material.materialId] ?: 100
                                    )
                                    holder.progressBar.visibility = View.VISIBLE
                                } else {
                                    holder.progressBar.visibility = View.GONE
                                    holder.downloadIcon
                                        .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_list_item_download)
                                    holder.downloadIcon.visibility = View.VISIBLE
                                }
                            } else {
                                holder.progressBar.visibility = View.GONE
                                holder.downloadIcon
                                    .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_list_item_download)
                                holder.downloadIcon.visibility = View.VISIBLE
                            }
                        } else if (material.syncState == SyncState.FAILED_NET.id) {
                            holder.noteIcon.visibility = View.GONE
                            holder.progressBar.visibility = View.GONE
                            holder.downloadIcon
                                .setImageResource(com.obnevio.eldaren.R.drawable.vd_library_list_item_sync_fail)
                            holder.downloadIcon.visibility = View.VISIBLE
                        }
                    }
                    holder.downloadIcon.setOnClickListener {
                        onDownloadProgress(material, position)
                    }
                    if (actionModeActive) {
                        holder.managerButton.visibility = View.GONE
                        holder.selectImage.setImageResource(
                            if (material.isSelected)
                                com.obnevio.eldaren.R.drawable.vd_library_list_item_selected
                            else
                                com.obnevio.eldaren.R.drawable.vd_library_list_item_normal
                        )
                        holder.selectImage.visibility = View.VISIBLE
                        if (material.isSelected) {
                            holder.itemView.setBackgroundColorRes(
                                com.obnevio.eldaren.R.color.library_item_selected_bg
                            )
                        } else {
                            holder.itemView.setBackgroundColorRes(
                                com.obnevio.eldaren.R.color.white
                            )
                        }
                    } else {
                        holder.selectImage.setImageResource(
                            com.obnevio.eldaren.R.drawable.vd_library_list_item_normal
                        )
                        holder.selectImage.visibility = View.GONE
                        holder.managerButton.visibility = View.VISIBLE
                        holder.itemView.setBackgroundColorRes(
                            com.obnevio.eldaren.R.color.white
                        )
                    }
                    holder.managerButton.setOnClickListener {
                        showMoreOptions(it, material)
                    }
                    holder.noteIcon.setOnClickListener {
                        MaterialOpenClickListener(this, material).onClick(it)
                    }
                    val fileExtension = material.extension ?: ""
                    if (!StringUtils.isEmptyText(fileExtension)) {
                        Glide.with(requireContext()).clear(holder.fileIcon)
                        holder.fileIcon.setImageResource(
                            LibraryMaterialSelection.getFileIconResId(
                                fileExtension
                            )
                        )
                        // Shows the duration only when AppUtils2 reports an audio or video
                        // extension. All other rows hide it so a recycled row does not show a
                        // stale value.
                        if (AppUtils2.isAudioExtension(fileExtension)
                            || AppUtils2.isVideoExtension(fileExtension)
                        ) {
                            holder.durationView.text = LibraryMaterialSelection.formatDuration(
                                material.audioLength
                            )
                            holder.durationView.visibility = View.VISIBLE
                        } else {
                            holder.durationView.visibility = View.GONE
                        }
                        holder.fileIcon.visibility = View.VISIBLE
                        // Images and videos replace the file icon with a thumbnail loaded into the
                        // same view.
                        if (AppUtils2.isImageExtension(fileExtension)
                            || AppUtils2.isVideoExtension(fileExtension)
                        ) {
                            loadThumbnail(material, holder.fileIcon)
                        }
                    }
                    holder.itemView.setOnClickListener {
                        if (actionModeActive) {
                            LibraryMaterialSelection.toggleSelection(materials[position])
                            notifyItemChanged(position)
                            updateSelectionTitle()
                        } else {
                            previewMaterial(material)
                        }
                    }
                    holder.itemView.setOnLongClickListener {
                        MaterialLongClickListener(this, material, position).onLongClick(it)
                        true
                    }
                    transcribeMaterial(holder, material)
                }
            } else if (type == typeAll) {
                // Header row: shows the import guide only on the all tab, the label of the current
                // sort and the view-mode icon; taps open the sort dialog or go to
                // LibraryHeaderClickListener.
                val holder = viewHolder as HeaderHolder
                if (currentTab == FilterType.TAB_ALL) {
                    holder.cloudSpaceView.visibility = View.VISIBLE
                } else {
                    holder.cloudSpaceView.visibility = View.GONE
                }
                when (sortOption) {
                    SortOrder.TITLE -> MixedUtils.setTextFromResource(holder.sortView, SortOrder.TITLE.resId)
                    SortOrder.SIZE -> MixedUtils.setTextFromResource(holder.sortView, SortOrder.SIZE.resId)
                    SortOrder.DATE_CREATED -> MixedUtils.setTextFromResource(holder.sortView, SortOrder.DATE_CREATED.resId)
                    else -> {
                    }
                }

                holder.sortView.setOnClickListener {
                    showSortDialog()
                }
                holder.viewModeSwitch.setImageResource(LibraryMaterialSelection.getViewSwitchIcon(viewMode))
                holder.viewModeSwitch.setOnClickListener {
                    LibraryHeaderClickListener(this, holder).onClick(it)
                }
            } else if (type == typeVideo) {
                val holder = viewHolder as DateHolder
                // Uses the same header offset as the material rows, so a typeVideo row at
                // position 4 shows materials[3].name outside multi-select.
                holder.dateView.text = materials[if (actionModeActive) {position} else {position - 1}].name
            } else if (type == typeAudio) {
                // Shows the import guide only on the all tab; other tabs get an empty row.
                val holder = viewHolder as EmptyViewHolder
                if (currentTab == FilterType.TAB_ALL) {
                    holder.emptyView.visibility = View.VISIBLE
                } else {
                    holder.emptyView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Views of one grid cell, tagged typeFile, bound by the typeFile branch of onBindViewHolder.
     */
    inner class GridItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layout: FrameLayout = itemView.findViewById(R.id.material_item_transcribe_container)
        val downloadIcon: ImageView = itemView.findViewById(R.id.material_item_download)
        val fileIcon: ImageView = itemView.findViewById(R.id.material_item_icon)
        val transcribeIcon: ImageView = itemView.findViewById(R.id.material_item_transcribe)
        val extraIcon: ImageView = itemView.findViewById(R.id.material_item_transcribe_loading)
        val managerButton: ImageView = itemView.findViewById(R.id.material_item_more)
        val selectImage: ImageView = itemView.findViewById(R.id.material_item_multi_select)
        val titleView: TextView = itemView.findViewById(R.id.material_item_file_name)
        val noteIcon: ImageView = itemView.findViewById(R.id.material_item_play)
        val progressBar: SectorProgressBar = itemView.findViewById(R.id.material_item_progressbar)
        val thumbView: ImageView = itemView.findViewById(R.id.material_item_img_src)
        val unSyncIcon: ImageView = itemView.findViewById(R.id.material_item_upload_icon)

        init {
            itemView.tag = typeFile
        }
    }

    /**
     * Views of one list row, including the date, size and duration texts the grid cell lacks;
     * tagged typeImage.
     */
    inner class ListItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val fileIcon: ImageView = itemView.findViewById(R.id.material_item_icon)
        val titleView: TextView = itemView.findViewById(R.id.material_item_file_name)
        val dateView: TextView = itemView.findViewById(R.id.material_item_file_time)
        val sizeView: TextView = itemView.findViewById(R.id.material_item_file_size)
        val durationView: TextView = itemView.findViewById(R.id.material_item_audio_length)
        val layout: FrameLayout = itemView.findViewById(R.id.material_item_transcribe_container)
        val extraIcon: ImageView = itemView.findViewById(R.id.material_item_transcribe_loading)
        val transcribeIcon: ImageView = itemView.findViewById(R.id.material_item_transcribe)
        val downloadIcon: ImageView = itemView.findViewById(R.id.material_item_download)
        val noteIcon: ImageView = itemView.findViewById(R.id.material_item_play)
        val progressBar: SectorProgressBar = itemView.findViewById(R.id.material_item_progressbar)
        val managerButton: ImageView = itemView.findViewById(R.id.material_item_more)
        val unSyncIcon: ImageView = itemView.findViewById(R.id.material_item_upload_icon)
        val selectImage: ImageView = itemView.findViewById(R.id.material_item_multi_select)

        init {
            itemView.tag = typeImage
        }
    }

    /**
     * Header row shown above the materials outside action mode. Its guide button records an
     * analytics event and opens the add dialog when the activity is a BaseActivity.
     */
    inner class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val sortView: TextView = itemView.findViewById(R.id.material_sort_order)
        val viewModeSwitch: ImageView = itemView.findViewById(R.id.material_switch_view)
        val cloudSpaceView: ViewGroup = itemView.findViewById(R.id.material_import_guide_layout)
        private val importGuideBtn: Button = itemView.findViewById(R.id.material_import_guide_btn)

        init {
            itemView.tag = typeAll
            importGuideBtn.onClick {
                (activity as? BaseActivity)?.let {
                    Eldaren.collect(OptionTracker.MaterialImportGuideButtonClicked())
                    importGuideClick(it)
                }
            }
        }
    }

    /**
     * Placeholder row for an empty list, tagged typeAll like the header; its guide button records
     * its own event before opening the same add dialog.
     */
    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val emptyView: ViewGroup = itemView.findViewById(R.id.material_import_guide_layout)
        private val importGuideBtn: Button = itemView.findViewById(R.id.material_import_guide_btn)

        init {
            itemView.tag = typeAll
            importGuideBtn.onClick {
                (activity as? BaseActivity)?.let {
                    Eldaren.collect(OptionTracker.MaterialEmptyGuideButtonClicked())
                    importGuideClick(it)
                }
            }
        }
    }
}
