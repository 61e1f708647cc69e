package com.obnevio.library

import analytics.AnalyticsKey
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.ActionMode
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.factory.ShareIntentHelper
import cached.CachedValue
import com.evernote.EvernoteComponent
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.android.permission.PermissionManager
import com.evernote.audio.AudioPlayer
import com.evernote.client.StorageMigrationJob
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.Global
import com.evernote.util.ShareUriExtractor
import com.evernote.util.SystemServices
import com.evernote.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.obnevio.album.ui.AlbumActivity
import com.obnevio.audiotranscribe.controller.MaterialTranscribeController
import com.obnevio.eldaren.R
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.MaterialInfoBean
import com.obnevio.library.http.LibrarySyncService
import com.obnevio.library.view.AddMaterialDialog
import com.obnevio.library.view.SortMaterialDialog
import di.ComponentRegistry
import filter.FilterType
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import logging.Logger2
import app.recording.RequestTimer
import material.cache.MaterialRepository
import app.library.SortOrder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import kotlin.properties.Delegates

class MyLibraryFragment : EvernoteFragment(), SwipeRefreshLayout.OnRefreshListener, LibraryCallback, Handler.Callback, ActionMode.Callback {
    private val miniProgramPath = "pages/list/list?tabIndex=2&fileUploadType=2"

    private val miniProgramId = "YOUR_MINI_PROGRAM_ID"

    private val maxAttachmentCount = 9

    private val TAG = "MyLibraryFragment"

    private val requestCodePermission = 1

    private val spanCount = 2

    private val typeFile = 3

    private val typeAudio = 4

    private val typeVideo = 5

    private var animDuration = 0L

    /**
     * Request codes 101 to 106 are consecutive and distinct, so activity results and the
     * permission result can be told apart.
     */
    private val requestCodeMultishot = 0b1100101

    private val requestCodeCamera = 0b1100110

    private val requestAlbum = 0b1100111

    private val requestCodeFile = 0b1101000

    private val requestCodeAudio = 0b1101001

    private val permissionRequestCode = 0b1101010

    private val maxFileSizeLimit = 1000

    private val searchEnableKey = "material_search_enable"

    private val MSG_RECORD_TICK = 203
    private val MSG_ITEM_CHANGED = 303
    private val MSG_REFRESH = 403

    private val viewModel by resolve<ShareIntentHelper>()

    private var orientation = Configuration.ORIENTATION_UNDEFINED

    private var toolbarHeight = 0f

    private var actionMode: ActionMode? = null

    private var isMultiSelectMode = false

    /** 音频解析控制器 */
    private var audioTranscribeController: MaterialTranscribeController? = null

    private var disposable: Disposable? = null

    private var isCapturing = false

    @Volatile
    private var isRecording = false

    private var recordLayout: RelativeLayout? = null

    private var materialUploader: RequestTimer? = null

    @Volatile
    private var isPlaying = false

    private var audioPlayer: AudioPlayer? = null


    private var libraryClient: MaterialManager? = null

    private var rootView: View? = null

    private var categoryTabs: TabLayout? = null
    private var pullRefreshLayout: CustomSwipeRefreshLayout? = null

    private var fileList: RecyclerView? = null

    private var adapter: MaterialListAdapter? = null

    private var gridLayoutManager: GridLayoutManager? = null

    private var layoutManager: LinearLayoutManager? = null

    private var dateFormat: SimpleDateFormat? = null

    private var selectedPosition = -1

    private var bottomLayout: LinearLayout? = null

    private var createNoteButton: TextView? = null

    private var copyButton: TextView? = null

    private var deleteButton: TextView? = null

    private var bottomBar: LinearLayout? = null


    private var searchEditText: EditText? = null

    private var clearSearchButton: ImageView? = null


    private var addFloatButton: View? = null

    private var addMaterialDialog: AddMaterialDialog? = null

    private var albumUri: Uri? = null

    private var getFinished = false

    private var currentPage = 0

    private var sortDialog: SortMaterialDialog? = null

    private var actionModeActive = false

    private var createNoteMode = false

    private var bannerContainer: FrameLayout? = null

    /**
     * Prefers the activity, falls back to the fragment context, and yields null when both are
     * gone; the null case is read as "not in a call".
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

    private var fadeInAnimation: Animation? = null

    private var animation: Animation? = null

    private var currentTab: FilterType = FilterType.TAB_ALL

    private var viewMode = 2

    private var sortOption: SortOrder = SortOrder.DATE_CREATED

    private val downloadProgressMap = HashMap<String, Int>()

    private var searchKeyword = ""

    private val materialInfos = ArrayList<MaterialInfoBean>()

    private var isSearchModel: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            searchEditText?.visibility = if (newValue) View.VISIBLE else View.GONE
        }
    }

    private val recordTimeoutTask = Runnable {
        checkRecordingPhoneCall()
    }

    private fun trackTabClick(position: Int) {
        // Tab positions are matched against FilterType ordinals, so the tab order must follow the
        // enum order; any other position tracks nothing.
        when (position) {
            FilterType.TAB_ALL.ordinal -> Tracker.trackEvent("Library", "click_all_tab", "", null as Long?)
            FilterType.TAB_PICTURE.ordinal -> Tracker.trackEvent("Library", "click_image_tab", "", null as Long?)
            FilterType.TAB_FILES.ordinal -> Tracker.trackEvent("Library", "click_file_tab", "", null as Long?)
            FilterType.TAB_AUDIO.ordinal -> Tracker.trackEvent("Library", "click_audio_tab", "", null as Long?)
            FilterType.TAB_VIDEO.ordinal -> Tracker.trackEvent("Library", "click_video_tab", "", null as Long?)
            FilterType.TAB_OTHER.ordinal -> Tracker.trackEvent("Library", "click_other_tab", "", null as Long?)
        }
    }

    private fun trackFileSizePaywallClick() {
        val info = Global.accountManager().account.info()
        // Click events skip premium-or-higher accounts, while show events below skip only
        // pro-or-higher ones, so premium users are counted on show but not on click.
        if (!info.isPremiumOrHigher) {
            val params = HashMap<AnalyticsKey, String>()
            params[AnalyticsKey.USER_ID] = account.info().userId.toString()
            if (info.isPlus) {
                Tracker.trackEventWithParams("Library", "paywall", "plus_filesize_click", params, null)
            } else {
                Tracker.trackEventWithParams("Library", "paywall", "basic_filesize_click", params, null)
            }
        }
    }

    private fun trackFileSizePaywallShow() {
        val info = Global.accountManager().account.info()
        if (!info.isProOrHigher) {
            val params = HashMap<AnalyticsKey, String>()
            params[AnalyticsKey.USER_ID] = account.info().userId.toString()
            if (info.isPremium) {
                Tracker.trackEventWithParams("Library", "paywall", "pre_filesize_show", params, null)
            } else if (info.isPlus) {
                Tracker.trackEventWithParams("Library", "paywall", "plus_filesize_show", params, null)
            } else {
                Tracker.trackEventWithParams("Library", "paywall", "basic_filesize_show", params, null)
            }
        }
    }

    private fun hideRootView() {
        rootView?.let {
            // Slides the root view up by the toolbar height; RootViewHideListener handles the end
            // of the animation.
            it.animate().y(-toolbarHeight).setDuration(animDuration).setListener(RootViewHideListener(this)).start()
        }
    }

    private fun downloadMaterial(material: Material) {
        libraryClient?.downloadMaterial(material, false, false, MaterialDownloadCallback(this))
    }

    private fun addAlbumImage(uri: Uri?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "albumUri = $uri")
        }
        // A null uri is logged above and then dropped without feedback.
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

    private fun addAttachmentsFromIntent(data: Intent?) {
        if (data == null) {
            return
        }
        val shareItems = ShareUriExtractor.getShareItems(data) as ArrayList<ShareUriExtractor.ShareItem>
        if (shareItems.isEmpty()) {
            return
        }
        // More than maxAttachmentCount items, for example 10 against 9, uploads none of them; it
        // is all or nothing, not the first nine.
        if (shareItems.size > maxAttachmentCount) {
            ToastUtils.showLong(R.string.library_attachment_overcount)
            return
        }
        uploadMaterials(shareItems)
    }

    private fun pickFile() {
        // Without storage permission this only asks for it and returns; the picker does not open
        // by itself afterwards, so the user has to try again.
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
        // A failure to launch the chooser is only logged, and the add_file event below is still
        // tracked.
        try {
            startActivityForResult(intent2, requestCodeFile)
        } catch (e: Exception) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "Exception: $e")
            }
        }
        Tracker.trackEvent("Library", "add_file", "", null as Long?)
    }

    private fun canResolveIntent(intent: Intent): Boolean {
        // requireActivity throws if the fragment is not attached, so call this only while
        // attached.
        val packageManager = requireActivity().packageManager
        return intent.resolveActivity(packageManager) != null
    }

    private fun clearSearch() {
        isSearchModel = false
        searchEditText?.setText("")
        // The list is cleared before the reload, so the reload filter above starts from no
        // entries.
        materialInfos.clear()
        loadMaterialsFromDatabase()
    }

    private fun stopRefreshing() {
        val pullToRefreshLayout = pullRefreshLayout ?: return
        // Turns refreshing off only when it is on, and does nothing before the layout exists.
        if (pullToRefreshLayout.isRefreshing) {
            pullRefreshLayout?.isRefreshing = false
        }
    }

    private fun getComponentService() =
        ComponentRegistry.get(this, EvernoteComponent::class.java).provideService()

    /**
     * 开始播放
     */
    private fun playAudio(playUri: Uri): Boolean {
        categoryTabs?.visibility = View.GONE
        var started = false
        // isPlaying is set before play is called; the result is true only if play returned without
        // throwing, and both Exception and Error stop the player.
        try {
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
    private fun startRecording() {
        // Without recording support, the user picks existing audio files instead, with
        // multi-select, under request code 3; no phone-call or microphone check applies on this
        // path.
        if (!Global.features().isAudioRecordingSupported(context)) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            intent.type = "audio/*"
            StorageMigrationJob.checkMigration()
            startActivityForResult(intent, 3)
            return
        }

        // The phone-call check comes before the permission request, so a user on a call gets a
        // toast and never sees the microphone prompt.
        if (isInPhoneCall()) {
            ToastUtils.showLong(R.string.no_audio_record_phone_call)
            return
        }

        if (!PermissionManager.getInstance().hasPermission(Permission.MICROPHONE)) {
            PermissionManager.getInstance().requestPermission(Permission.MICROPHONE, mActivity)
            return
        }
        if (isRecording) {
            // 上次还没停止录音
            return
        }

        // The flag is set before the background start runs, so a second tap while the recorder is
        // starting returns at the guard above instead of starting twice.
        isRecording = true

        // The emitter always emits once and completes, even after a failed start, so the
        // main-thread subscriber still restores the toolbar and schedules a refresh whenever the
        // fragment is attached.
        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            try {
                val start = Runnable {
                    stopRecorder()
                }
                val maxReached = Runnable {
                    // The toast goes through mHandler, and isAttachedToActivity is checked inside
                    // the posted block, so a fragment detached in the meantime shows nothing;
                    // resetRecorder runs directly on the calling thread.
                    mHandler.post {
                        if (isAttachedToActivity()) {
                            ToastUtils.showWithGravity(
                                R.string.material_reached_max_size_limit, 0, 0)
                        }
                    }
                    resetRecorder()
                }
                val userId = account.info().accountIdLong
                materialUploader?.start(
                    context, start, maxReached, userId)
                checkRecordingPhoneCall()
            } catch (e: Exception) {
                e.printStackTrace()
                stopRecorder()
            }
            emitter.onNext(true)
            emitter.onComplete()
        })
            .subscribeOn(gp.a_2.c())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (isAttachedToActivity()) {
                    setToolbarVisibility(true)
                    scheduleRefresh()
                }
            }

    }

    // ==================== 初始化数据 ====================

    private fun startSyncFromInit() {
        loadMaterialsFromDatabase()
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "start sync from init data list")
        }
        // Only loads the sync service; no sync is started here
        LibrarySyncService.instance
    }

    private fun loadMaterialsFromDatabase() {
        MaterialRepository.instance
            .getActiveMaterials()
            .map { materials ->
                if (isRecordingAllowed()) {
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

    private fun isInPhoneCall(): Boolean {
        val manager = audioManagerHolder.get()
        // A null AudioManager counts as not in a call, so recording can go ahead when the fragment
        // is detached.
        return if (manager != null && manager.mode == AudioManager.MODE_IN_CALL) {
            true
        } else {
            false
        }
    }

    private fun needsStoragePermission(intent: Intent): Boolean {
        // True only when storage permission is missing and PermissionHelper reports that this
        // intent needs it.
        return if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE) && PermissionHelper.requiresPermission(context, intent, 1)) {
            true
        } else {
            false
        }
    }

    private fun openAlbum() {
        // requireContext throws when detached; the result comes back under requestAlbum.
        val intent = Intent(requireContext(), AlbumActivity::class.java)
        startActivityForResult(intent, requestAlbum)
    }

}
