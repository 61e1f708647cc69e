package com.obnevio.library

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import analytics.AnalyticsKey
import com.evernote.android.multishotcamera.magic.MagicResultIntent
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.audio.AudioPlayer
import com.evernote.audio.AudioPlayerUI
import com.evernote.client.tracker.Tracker
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.Global
import com.evernote.util.ShareUriExtractor
import com.evernote.util.StorageMemoryUtils
import com.evernote.util.ToastUtils
import com.obnevio.album.bean.AlbumFile
import com.obnevio.eldaren.R
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.MaterialInfoBean
import com.obnevio.library.view.AddMaterialDialog
import events.EventDispatcher
import filter.FilterType
import helper.LibraryUiHelper
import io.reactivex.disposables.Disposable
import logging.Logger2
import app.recording.RequestTimer
import app.factory.ShareIntentHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import kotlin.properties.Delegates

class MyLibraryFragment : EvernoteFragment(),
    SwipeRefreshLayout.OnRefreshListener,
    LibraryCallback,
    Handler.Callback,
    ActionMode.Callback {

    private var adapter: MaterialListAdapter? = null

    private var bannerContainer: FrameLayout? = null

    private var bottomBar: LinearLayout? = null

    /**
     * Used as the divisor for the grid span count, so it must be non-zero before an orientation
     * change.
     */
    private var columnCount = 0

    private var copyButton: TextView? = null

    private var createNoteButton: TextView? = null

    private var createNoteMode: Boolean = false

    private var dateFormat: SimpleDateFormat? = null

    private var deleteButton: TextView? = null

    /**
     * The current save subscription, replaced on each upload.
     */
    private var disposable: Disposable? = null

    private var fadeInAnimation: Animation? = null

    private var gridLayoutManager: GridLayoutManager? = null

    private var isDragging: Boolean = false

    private var libraryClient: MaterialManager? = null

    /**
     * Drives the recording timer text on each tick.
     */
    private var materialUploader: RequestTimer? = null

    private var recordLayout: RelativeLayout? = null

    private var rootView: View? = null

    /**
     * The last orientation the grid span was computed for.
     */
    private var orientation: Int = 0

    private var searchKeyword: String? = null

    fun uploadMaterials(itemList: ArrayList<ShareUriExtractor.ShareItem>) {
        // Any unfinished save is disposed before a new one starts, so only the latest batch
        // reports back through this callback.
        val disposable = this.disposable
        if (disposable != null) disposable.dispose()
        this.disposable =
            libraryClient?.saveMaterials(
                itemList,
                account,
                object : MaterialCallback2 {
                    override fun onMaterialAdded(material: Material) {
                        // A saved material ends any recording, confirms with a toast, then starts
                        // its download.
                        finishRecording(this@MyLibraryFragment)
                        ToastUtils.showToast(R.string.library_add_success_tips)
                        downloadMaterial(this@MyLibraryFragment, material)
                    }

                    override fun onRefresh() {
                        trackFileSizeShow(this@MyLibraryFragment)
                        val activity = this@MyLibraryFragment.mActivity
                        // The file size banner is skipped when the fragment has no activity.
                        if (activity != null) {
                            EvernoteBanner.showFileSizeLimitBanner(
                                activity,
                                this@MyLibraryFragment,
                                getFrameLayout(this@MyLibraryFragment),
                                object : EvernoteBanner.OnDismissListener {
                                    override fun onDismiss() {
                                        trackFileSizeClick(this@MyLibraryFragment)
                                    }
                                }
                            )
                        }
                    }
                }
            )
    }

    fun showPaywallBanner() {
        val info = Global.accountManager().account.info()
        // Analytics are sent only for members below the top tier, but the banner is always shown.
        // Branches are checked in order, so the first matching tier wins.
        if (!info.isTopTierMember()) {
            val params = HashMap<AnalyticsKey, String>()
            params.put(
                AnalyticsKey.USER_ID,
                account.info().userId.toString()
            )
            when {
                info.isPlus() -> {
                    Tracker.trackWithParams("Library", "paywall", "plus_quota_show", params, null)
                }
                info.isPremium() -> {
                    Tracker.trackWithParams("Library", "paywall", "pre_quota_show", params, null)
                }
                info.isPro() -> {
                    Tracker.trackWithParams("Library", "paywall", "pro_quota_show", params, null)
                }
                else -> {
                    Tracker.trackWithParams("Library", "paywall", "basic_quota_show", params, null)
                }
            }
        }
        EvernoteBanner.showQuotaLimitBanner(
            mActivity,
            this,
            bannerContainer,
            object : EvernoteBanner.OnDismissListener {
                override fun onDismiss() {
                    val accountInfo = Global.accountManager().account.info()
                    if (!accountInfo.isTopTierMember()) {
                        val params = HashMap<AnalyticsKey, String>()
                        params.put(
                            AnalyticsKey.USER_ID,
                            account.info().userId.toString()
                        )
                        when {
                            accountInfo.isPlus() -> {
                                Tracker.trackWithParams("Library", "paywall", "plus_quota_click", params, null)
                            }
                            accountInfo.isPremium() -> {
                                Tracker.trackWithParams("Library", "paywall", "pre_quota_click", params, null)
                            }
                            else -> {
                                Tracker.trackWithParams("Library", "paywall", "basic_quota_click", params, null)
                            }
                        }
                    }
                }
            }
        )
    }

    fun playAudio(filePath: String?) {
        // Any failure while starting playback is logged at level 4 and swallowed.
        try {
            Tracker.trackEvent("Library", "play_audio", "", null)
            val logger = Logger2.instance
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "startPlay filePath = $filePath")
            }
            // An empty or null path returns after the play event has already been tracked.
            if (TextUtils.isEmpty(filePath)) return
            // Recording and playback exclude each other; setupRecordView applies the same rule
            // from the other side.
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
            // The player and its UI callback are created once and then reused.
            if (audioPlayer == null) {
                val view = rootView
                val playerUi = view?.findViewById<AudioPlayerUI>(R.id.audio_player)
                if (playerUi != null) playerUi.setShowAnimation(false)
                if (playerUi != null) playerUi.setUiCallback(this)
                audioPlayer = AudioPlayer(playerUi, false)
            }
            val viewModel = getViewModel()
            // Playback goes through a READ-access URI. If there is no view model or no URI,
            // nothing plays.
            val fileUri = viewModel?.getUriForFile(file, ShareIntentHelper.Access.READ)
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

    fun setupRecordView() {
        // Recording is refused while audio plays.
        if (isPlaying) {
            ToastUtils.showToast(R.string.library_playing_tips)
            return
        }
        recordLayout = rootView?.findViewById(R.id.audio_record)
        val stopRecordBtn = rootView?.findViewById<ImageView>(R.id.library_stop_record)
        if (stopRecordBtn != null) {
            stopRecordBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The stop button acts only while a recording is running.
                    if (isRecording(this@MyLibraryFragment)) {
                        onEmptyStateAction(this@MyLibraryFragment)
                        setToolbarVisibility(this@MyLibraryFragment, false)
                    }
                }
            })
        }
        // The timer is created once and bound to the record timer text. It gets a null view if
        // rootView is not set yet.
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

    override fun handleMessage(message: Message): Boolean {
        // The tick re-posts itself every 1000 ms only while recording. Clearing isRecording ends
        // the chain after at most one more tick.
        if (message.what == MSG_RECORD_TICK) {
            if (isRecording) {
                val requestTimer = materialUploader
                if (requestTimer != null) requestTimer.tick()
                mHandler.sendEmptyMessageDelayed(MSG_RECORD_TICK, 1000L)
            }
        } else if (message.what == MSG_ITEM_CHANGED) {
            if (isAttachedToActivity()) {
                val adapter = adapter
                // arg1 carries the adapter position and arg2 the payload passed to
                // notifyItemChanged.
                if (adapter != null) adapter.notifyItemChanged(message.arg1, message.arg2)
            }
        } else if (message.what == MSG_REFRESH && isAttachedToActivity()) {
            updateSelectionTitle()
            loadMaterialsFromDatabase()
        }
        // Every message is reported as handled, including unknown ones.
        return true
    }

    override fun getTitleText(): String {
        if (createNoteMode) {
            return getString(R.string.library_please_select)
        }
        return getString(R.string.library)
    }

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
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 8290) {
            if (data != null) {
                val explanation =
                    data.getSerializableExtra("EXTRA_EXPLANATION") as PermissionExplanationActivity.Explanation
                if (explanation == PermissionExplanationActivity.Explanation.CAMERA ||
                    explanation == PermissionExplanationActivity.Explanation.CAMERA_DENIED
                ) {
                    takePicture()
                }
            }
            return
        }
        if (requestCode == requestAlbum) {
            if (data != null) {
                // When the result says storage permission is needed, permission is requested and
                // the returned images are not read.
                if (needsStoragePermission(data)) {
                    PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity)
                } else {
                    val list = data.getParcelableArrayListExtra<AlbumFile>("EXTRA_CHECKED_IMAGES")
                    // An absent or empty selection uploads nothing.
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
                // Memory info is dumped only when that feature flag is on.
                if (Global.features().isDumpMemoryEnabled()) StorageMemoryUtils.dumpMemoryInfo()
                val magicResultIntent = MagicResultIntent.wrap(data)
                // An album request from the capture screen opens the album instead of uploading
                // images.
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
                // Only batches of one to nine images are uploaded; ten or more results fall
                // through and nothing is uploaded.
                if (imageResults.size <= 9) {
                    val items = ArrayList<ShareUriExtractor.ShareItem>()
                    for (imageResult in imageResults) {
                        if (logger.isLoggable(4, null)) {
                            logger.log(4, null, null, imageResult.toString())
                        }
                        val file = File(imageResult.getImagePath())
                        // A missing file shows a toast and is skipped while the other images are
                        // still uploaded. If every file is missing, the list passed on is empty.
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
            // Without result data, the camera image is taken from albumUri.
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
        if (requestCode == requestCodeAudio) {
            if (data != null) {
                // The search keyword and results replace the current list. A missing result list
                // leaves it empty.
                searchKeyword = data.getStringExtra("search_content")
                val list = materialInfos
                list.clear()
                val parcelableArrayListExtra =
                    data.getParcelableArrayListExtra<MaterialInfoBean>("search_result")
                list.addAll(parcelableArrayListExtra ?: ArrayList())
            }
            val editText = searchEditText
            if (editText != null) editText.setText(searchKeyword)
            // The search-result state is set even when no data came back.
            isShowingSearchResult = true
            loadMaterialsFromDatabase()
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "onAttach")
        }
        super.onAttach(context)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        if (view.getId() == R.id.add_material_float_btn) {
            // The dialog is built once and reused. It is shown only if it is not already showing,
            // while the click is tracked every time.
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

    override fun onConfigurationChanged(newConfig: Configuration) {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(
                4, null, null,
                "onConfigurationChanged newOrientation = " + newConfig.orientation + ", oldOrientation = " + orientation
            )
        }
        super.onConfigurationChanged(newConfig)
        // The grid is recomputed only when the orientation differs from the last one applied. The
        // orientation is recorded last, so an early return leaves it unchanged and the next change
        // retries.
        if (newConfig.orientation == orientation) return
        val displayMetrics = this.getResources().getDisplayMetrics()
        if (displayMetrics == null) return
        // The span count is the screen width divided by columnCount, e.g. 1080 / 360 = 3 spans. A
        // columnCount of zero throws ArithmeticException here.
        val i = displayMetrics.widthPixels / columnCount
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "GridLayoutManager spanCount = $i")
        }
        val gridLayoutManager = gridLayoutManager
        if (gridLayoutManager != null) gridLayoutManager.setSpanCount(i)
        val adapter = adapter
        if (adapter != null) adapter.refreshLayoutManager()
        orientation = newConfig.orientation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "onCreate")
        }
        super.onCreate(savedInstanceState)
        // The fragment registers with the dispatcher as soon as it is created.
        EventDispatcher.getInstance().register(this)
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        val createButton = createNoteButton
        if (createButton != null) {
            createButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Creation is refused if any selected material lacks a local file. The action
                    // mode is dismissed either way.
                    if (LibraryUiHelper.selectedMaterials.values.filter { !it.hasLocalFile }.isNotEmpty()) {
                        ToastUtils.showToast(R.string.library_tips_please_dowload)
                    } else {
                        val map =
                            LibraryUiHelper.selectedMaterials.values.filter { it.hasLocalFile }
                        // The URIs and the ids come from the same filtered list, so their
                        // positions line up.
                        val list1 =
                            map.map { material -> Uri.fromFile(File(material.localFilePath)) }
                        val list = ArrayList<Uri>()
                        list.addAll(list1)
                        val list3 = map.map { material -> material.materialId }
                        val list2 = ArrayList<String>()
                        list2.addAll(list3)
                        // The selection is cleared before the activity starts. The lists above
                        // were already copied out of it.
                        LibraryUiHelper.clearSelection()
                        val intent = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", list)
                        intent.putStringArrayListExtra("android.intent.extra.LOCAL_ONLY", list2)
                        intent.putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
                        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK and 1 is
                        // Intent.FLAG_GRANT_READ_URI_PERMISSION, so the receiver can read the file
                        // URIs.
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
                    // The delete dialog receives a list copy of the current selection.
                    showDeleteDialog(
                        this@MyLibraryFragment,
                        true,
                        LibraryUiHelper.selectedMaterials.values.toList()
                    )
                }
            })
        }
        return true
    }

    private var audioPlayer: AudioPlayer? = null

    private var bottomLayout: LinearLayout? = null

    private var addMaterialDialog: AddMaterialDialog? = null

    private var albumUri: Uri? = null

    private var currentTab: FilterType? = null

    private var isCapturing: Boolean = false

    private val GA_NAME: String

    private val MSG_ITEM_CHANGED: Int

    private val MSG_RECORD_TICK: Int

    private val MSG_REFRESH: Int

    private val requestAlbum: Int

    private val requestCodeAudio: Int

    private val requestCodeCamera: Int

    private val requestCodeFile: Int

    private val requestCodeMultishot: Int

    private var isShowingSearchResult: Boolean by Delegates.observable(false) { _, _, _ -> }

    private val materialInfos: ArrayList<MaterialInfoBean>

    /**
     * Volatile so a write on one thread is seen by reads on others.
     */
    @Volatile
    private var isPlaying: Boolean = false

    /**
     * Volatile for the same reason; handleMessage and the play and record paths all read it.
     */
    @Volatile
    private var isRecording: Boolean = false

    private var searchEditText: EditText? = null
}
