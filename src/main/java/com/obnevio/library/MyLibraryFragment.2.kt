package com.obnevio.library

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.ActionMode
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.factory.ShareIntentHelper
import app.library.LibraryUiHelper
import app.library.SortOrder
import app.recording.RequestTimer
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.android.multishotcamera.magic.MagicIntent
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.client.StorageMigrationJob
import com.evernote.client.tracker.Tracker
import com.evernote.help.TutorialCards
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.SmartNotebookSettingsActivity
import com.evernote.ui.helper.MediaUriHelper
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.util.Features
import com.evernote.util.Global
import com.evernote.util.ShareUriExtractor
import com.evernote.util.StorageMemoryUtils
import com.evernote.util.ToastUtils
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.obnevio.eldaren.R
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.MaterialInfoBean
import com.obnevio.wxapi.WechatApiHolder
import filter.FilterType
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import logging.Logger
import text2.AppUtils2
import java.io.File
import java.text.SimpleDateFormat

open class MyLibraryFragment : EvernoteFragment(), SwipeRefreshLayout.OnRefreshListener, SimpleCallback, Handler.Callback, ActionMode.Callback {

    private var actionMode: ActionMode? = null
    private var isCapturing = false
    /**
     * Volatile because the stop pipeline in stopRecordingAndAttach can reach stopRecorder, which
     * writes this flag, on a background scheduler.
     */
    @Volatile
    private var isRecording = false
    private var materialUploader: RequestTimer? = null
    private var adapter: MaterialListAdapter? = null 
    private var layoutManager: LinearLayoutManager? = null
    private var dateFormat: SimpleDateFormat? = null 
    private var bottomLayout: LinearLayout? = null
    private var createNoteButton: TextView? = null
    private var copyButton: TextView? = null
    private var deleteButton: TextView? = null
    private var extraLayout: LinearLayout? = null
    private var addFloatButton: View? = null 
    private var albumUri: Uri? = null
    private var isDragging = false
    private var actionModeActive = false
    private var createNoteMode = false
    private val miniProgramId: String
    private val miniProgramPath: String
    private val extraRequestCode: Int
    private val extraName: String
    private val extraCode: Int
    private val requestCodeMultishot: Int
    private val requestCodeCamera: Int
    private val requestCodeAudio: Int
    private val requestCodePermission: Int
    private val maxFileSizeLimit: Int
    private val MSG_RECORD_TICK: Int
    private var currentTab: FilterType
    private var viewMode: ViewMode
    private var sortOption: SortOrder
    private val downloadProgressMap = hashMapOf<String, Int>()

    private val materialInfos = arrayListOf<MaterialInfoBean>()

    // Re-checks for a phone call while a recording is running.
    private val recordTimeoutTask = Runnable {
        checkRecordingPhoneCall()
    }

    private fun refreshMaterialList() {
        adapter?.getMaterials()?.let { oldList ->
            val newList = ArrayList<Material>(oldList.size)
            // Entries without a materialId are dropped before every re-sort.
            val filteredList = oldList.filter { it.materialId != null }
            when (sortOption) {
                SortOrder.FILE_NAME -> {
                    newList.addAll(filteredList)
                    if (newList.size > 1) {
                        newList.sortWith(compareBy { it.name })
                    }
                }
                SortOrder.FILE_SIZE -> {
                    newList.addAll(filteredList)
                    if (newList.size > 1) {
                        newList.sortWith(compareBy { it.size })
                    }
                }
                SortOrder.ADD_DATE -> {
                    // Newest first. groupBy keeps first-seen key order, so date groups also run
                    // newest to oldest, and items from the same formatted day share one header.
                    val sortedList = filteredList.sortedWith(compareByDescending { it.createTime })
                    // If dateFormat is null, every key is null and all items fall under a single
                    // header whose name is null.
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
            adapter?.setMaterials(newList)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun enterSelectionMode() {
        // The action mode starts only once. The visibility and flag updates below run on every
        // call.
        if (!isActionModeActive()) {
            actionMode = toolbar.startActionMode(this)
            mActivity.setActionModeTitle(getString(R.string.library_please_select))
            updateActionButtons()
        }
        addFloatButton?.visibility = View.GONE
        bottomLayout?.visibility = View.VISIBLE
        actionModeActive = true
        adapter?.notifyDataSetChanged()
    }

    private fun takePicture() {
        // This guard blocks a second multishot launch while one is pending. The flag is set only
        // after startActivityForResult succeeds.
        if (isCapturing) {
            return
        }
        // When the camera is disabled for the account, the album is opened instead.
        if (!Global.features().isCameraEnabled(getActiveAccount())) {
            openAlbum()
            return
        }
        // The multishot camera needs both the feature flag and a premium account. Other users fall
        // through to the system camera.
        if (Global.features().isFeatureEnabled(getActiveAccount(), Features.Feature.MULTISHOT_CAMERA, null)
            && Global.features().isPremiumUser(getActiveAccount())
        ) {
            try {
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS)
                StorageMemoryUtils.dumpMemoryInfo()
                SmartNotebookSettingsActivity.Settings.forAccount(Global.accountManager().getCurrentAccount()).update()
                TutorialCards.updateFeatureUsed(mActivity, TutorialCards.Feature.SNAPSHOT, true)

                val intent = MagicIntent.Builder().setIsFromWidget(false).setAskForLocationPermission(Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.value).build().createIntentFromOCR(mActivity)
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

        // Permissions are requested one at a time, and each request returns, so the user must
        // trigger the capture again after granting.
        if (!PermissionManager.getInstance().hasPermission(Permission.CAMERA)) {
            PermissionManager.getInstance().requestPermission(Permission.CAMERA, mActivity)
            return
        }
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
                albumUri = MediaUriHelper.createCaptureUri(true)
                if (albumUri == null) {
                    ToastUtils.showWithGravity(R.string.no_pic_captured, 1, 0)
                    return
                }
                // "output" is the standard capture extra, so the camera writes the full-size image
                // to albumUri.
                intent.putExtra("output", albumUri)
                StorageMigrationJob.postpone()
                startActivityForResult(intent, requestCodeCamera)
                Tracker.trackPageView("/phoneCamera")
            }
        } catch (e: Exception) {
            ToastUtils.showWithGravity(R.string.pic_upload_error, 0, 0)
            albumUri = null
        }
        // This event is tracked even when no camera app resolved or an exception occurred, but not
        // when no capture Uri could be created.
        Tracker.trackEvent("internal_android_show", "GoTakePicture", "", 0L)
    }


    private fun startVideoCapture() {
        val block = {
            val intent = Intent("android.media.action.VIDEO_CAPTURE")

            if (canResolveIntent(intent)) {
                // Video shares requestCodeCamera with the photo capture, so both results arrive
                // under the same request code.
                startActivityForResult(intent, requestCodeCamera)
            } else {
                ToastUtils.showWithGravity(R.string.no_activity_found, 0, 0)
            }
        }

        // Missing camera and storage permissions are requested together. The capture starts here
        // only when both are already granted.
        val permissions = arrayListOf<String>()

        if (!PermissionManager.getInstance().hasPermission(Permission.CAMERA)) {
            permissions.add("android.permission.CAMERA")
        }

        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE")
        }

        if (permissions.isNotEmpty()) {
            requestPermissions(permissions.toTypedArray(), requestCodePermission)
        } else {
            block()
        }
    }

    private fun stopRecordingAndAttach() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "stop record")
        }
        // Clearing the flag and removing the tick and the timeout task first stops
        // checkRecordingPhoneCall from triggering a second stop while this one runs.
        isRecording = false
        mHandler.removeMessages(MSG_RECORD_TICK)
        mHandler.removeCallbacks(recordTimeoutTask)
        val r = Observable.create(ObservableOnSubscribe<Uri> { subscriber ->
            if (Pref.Test.CE_DELAY_STOP_RECORD.value) {
                try {
                    Thread.sleep(3000L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            var amrFile: File? = null
            try {
                amrFile = materialUploader?.stopAndGetFile(context)
            } catch (e: Exception) {
                e.printStackTrace()
                stopRecorder()
                return@ObservableOnSubscribe
            }
            // Only an existing file with a non-zero length is emitted. Otherwise nothing is
            // emitted and the observable never completes, so the upload consumer below does not
            // run.
            amrFile?.let {
                if (it.exists()) {
                    // This is the file length in bytes, as returned by File.length().
                    val timeMicros = it.length()
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "amrFileLength = $timeMicros")
                    }
                    if (timeMicros <= 0L) {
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
        // File handling runs off the main thread, and the upload and toolbar changes are delivered
        // on the main thread.
        r.subscribeOn(gp.a_2.c())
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

    private fun buildFilterKey(): String {
        val tabKey = when (currentTab) {
            FilterType.TAB_ALL -> "all"
            FilterType.TAB_PICTURE -> "pic"
            FilterType.TAB_DOCUMENT -> "doc"
            FilterType.TAB_AUDIO -> "audio"
            FilterType.TAB_VIDEO -> "video"
            FilterType.TAB_OTHER -> "other"
        }

        val viewKey = when (viewMode) {
            ViewMode.GRID -> "_thumb"
            ViewMode.LIST -> "_list"
        }

        val sortKey = when (sortOption) {
            SortOrder.FILE_NAME -> "_FileName"
            SortOrder.FILE_SIZE -> "_FileSize"
            SortOrder.ADD_DATE -> "_AddDate"
        }

        // For example, the picture tab in grid view sorted by add date gives "pic_thumb_AddDate".
        return tabKey + viewKey + sortKey
    }

    private fun updateSelectionTitle() {
        val size = LibraryUiHelper.selectedMaterials.size
        if (size > 0) {
            // In create-note mode the count goes to the toolbar and the add button. Otherwise it
            // goes to the action-mode title and the action buttons.
            if (createNoteMode) {
                toolbar.setTitle(getString(R.string.library_selected_n, size))
                LibraryUiHelper.updateAddButtonState()
            } else {
                mActivity.setActionModeTitle(getString(R.string.library_selected_n, size))
                updateActionButtons()
            }
        } else if (createNoteMode) {
            toolbar.setTitle(getString(R.string.library_please_select))
            LibraryUiHelper.updateAddButtonState()
        } else {
            mActivity.setActionModeTitle(getString(R.string.library_please_select))
            updateActionButtons()
        }
    }

    private fun updateActionButtons() {
        if (LibraryUiHelper.selectedMaterials.isEmpty()) {
            createNoteButton?.isEnabled = false
        } else {
            // Create-note is enabled only when every selected material has a local file, and copy
            // only when at least one lacks one, so for a non-empty selection exactly one of the
            // two is enabled. For example, with 3 selected and 2 local, create-note is off and
            // copy is on.
            createNoteButton?.isEnabled = LibraryUiHelper.selectedMaterials.values.filterNot { it.hasLocalFile }.isEmpty()
        }
        if (LibraryUiHelper.selectedMaterials.isEmpty()) {
            copyButton?.isEnabled = false
        } else {
            copyButton?.isEnabled = LibraryUiHelper.selectedMaterials.values.filterNot { it.hasLocalFile }.isNotEmpty()
        }
        if (LibraryUiHelper.selectedMaterials.isEmpty()) {
            deleteButton?.isEnabled = false
        } else {
            deleteButton?.isEnabled = LibraryUiHelper.selectedMaterials.isNotEmpty()
        }
    }

    private fun stopRecorder() {
        try {
            try {
                materialUploader?.cancel()
                isRecording = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            // The timeout runnable is posted even if cancel throws. isRecording is cleared only
            // when cancel returns normally.
            mHandler.post(VoiceCaptureTimeoutRunnable(this))
        }
    }

    private fun previewMaterial(material: Material) {
        Tracker.trackEventWithData("Library", "click_material", "", null)
        val type = material.extension.orEmpty()

        if (AppUtils2.isArchiveExtension(type)) {
            playAudio(material.localFilePath)
        } else if (AppUtils2.isImageExtension(type) || AppUtils2.isVideoExtension(type)) {
            // Multi-select mode is left before the preview opens.
            LibraryUiHelper.setMultiSelectMode(false)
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
                // Without a local file there is nothing to hand to a viewer. This return also
                // skips the page-view tracking below.
                if (TextUtils.isEmpty(material.localFilePath)) {
                    return
                }
                val uri = Uri.fromFile(File(material.localFilePath))
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.putExtra("is_evernote_premium", Global.features().hasFeature(Features.Feature.PDF_ANNOTATION, account))
                getViewModel()?.addUriToIntent(intent, Global.accountManager().getCurrentAccount().getUserId(), uri, ShareIntentHelper.Mode.READ, material.mime)
                startActivity(intent)
            } catch (e: Exception) {
                // Failures when starting the viewer are swallowed, and the page view is still
                // tracked.
                e.printStackTrace()
            }
        }
        Tracker.trackPageView("display_material")
    }

    private fun checkRecordingPhoneCall() {
        if (isRecording && mActivity != null && !mbIsExited) {
            if (isInPhoneCall()) {
                stopRecordingAndAttach()
                ToastUtils.showLong(R.string.no_audio_record_phone_call)
            } else {
                // While recording and not in a call, this task re-posts itself every
                // maxFileSizeLimit milliseconds until the recording stops or the fragment exits.
                mHandler.postDelayed(recordTimeoutTask, maxFileSizeLimit.toLong())
            }
        }
    }

    private fun launchMiniProgram() {
        // Without WeChat installed the request cannot be handled, so the user is told and nothing
        // is sent.
        if (!WechatApiHolder.isWxAppInstalled(WechatApiHolder.getWxApi(), context)) {
            ToastUtils.showLong(R.string.wechat_not_installed_account_preference)
            return
        }
        val launchMiniProgramReq = WXLaunchMiniProgram.Req()
        launchMiniProgramReq.userName = miniProgramId
        launchMiniProgramReq.path = miniProgramPath
        // Per the WeChat SDK, type 0 opens the released mini program, while non-release builds
        // open the preview version (type 2).
        launchMiniProgramReq.miniprogramType = if (Evernote.isReleaseBuild()) 0 else 2
        WechatApiHolder.getWxApi().sendReq(launchMiniProgramReq)
    }
}
