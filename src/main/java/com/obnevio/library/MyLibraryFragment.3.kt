package com.obnevio.library

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.ActionMode
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.factory.ShareIntentHelper
import app.library.LibraryUiHelper
import app.library.SortOrder
import app.recording.RequestTimer
import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.obnevio.audiotranscribe.controller.MaterialTranscribeController
import com.obnevio.c2t.C2tHelper
import com.obnevio.eldaren.R
import com.obnevio.library.bean.Material
import com.obnevio.library.http.MaterialApi2
import com.obnevio.library.view.SortMaterialDialog
import com.obnevio.library.viewmodel.LibraryViewModel
import filter.FilterType
import logging.Logger2
import text2.AppUtils
import text2.AppUtils2
import text2.ConstantUtils
import text2.LayoutUtils
import text2.LogFormat
import java.io.File

open class MyLibraryFragment : EvernoteFragment(),
        SwipeRefreshLayout.OnRefreshListener, MenuListener,
        Handler.Callback, ActionMode.Callback {

    private var addFloatButton: View? = null
    private var noMaterialsView: LinearLayout? = null
    private var adapter: MaterialListAdapter? = null
    private var libraryClient: MaterialManager? = null
    private var layoutManager: LinearLayoutManager? = null
    private val viewModel: Lazy<LibraryViewModel>

    private var searchEditText: EditText? = null
    private var recordLayout: RelativeLayout? = null
    private var categoryTabs: TabLayout? = null
    //转写的controller
    private var audioTranscribeController: MaterialTranscribeController? = null

    private var sortDialog: SortMaterialDialog? = null

    private var actionMode: ActionMode? = null

    private var isMultiSelectMode = false

    private var actionModeActive = false

    private var sortOption: SortOrder

    private var currentTab: FilterType

    private val downloadProgressMap: HashMap<String, Int> = HashMap()

    private var currentPage = 0

    private var selectedPosition = 0

    private val gaName: String

    private val MSG_RECORD_TICK: Int

    private val MSG_ITEM_CHANGED: Int

    private var materialUploader: RequestTimer? = null

    private var fadeInAnimation: Animation? = null
    private var animation: Animation? = null

    private fun playVideo(material: Material?) {
        // Throws if the material or its localFilePath is null.
        val videoFile = File(material?.localFilePath!!)
        val videoUri = Uri.fromFile(videoFile)
        val intent = Intent(Intent.ACTION_VIEW)
        getViewModel()?.shareFile(intent, Global.accountManager().account.userId, videoUri, ShareIntentHelper.AccessMode.READ, "video/*")
        // Shows a toast instead of starting an activity when no app can handle the video intent.
        if (!canResolveIntent(intent)) {
            ToastUtils.showLong(R.string.library_video_notsupport)
        } else {
            startActivity(intent)
            Tracker.trackEvent("Library", "play_video", "", null)
        }
    }

    private fun transcribeMaterial(holder: RecyclerView.ViewHolder, material: Material) {
        // One controller is created on first use and reused for later items.
        if (audioTranscribeController == null) {
            audioTranscribeController = MaterialTranscribeController(this)
        }
        audioTranscribeController?.bindItemView(this, holder, material, actionModeActive)

    }

    private fun onMaterialsLoaded(materials: List<Material>?) {
        if (Logger2.instance.isLoggable(4, null)) {
            Logger2.instance.log(4, null, null, "refreshListView")
        }
        if (materials == null) return

        // The page index is the size of the unfiltered list, not of what the current tab shows.
        currentPage = materials.size
        viewModel.value.getPageIndex().value = currentPage

        // Tabs filter by extension, compared ignoring case; a null extension throws on the
        // filtered tabs, while other tabs show every material.
        var toShownMaterials = when (currentTab) {
            FilterType.DOCUMENT -> materials.filter { m ->
                val extension = m.extension!!
                LogFormat.getDocumentTypes().any { extension.equals(LogFormat.documentExtension(it), ignoreCase = true) }
            }
            FilterType.IMAGE -> materials.filter { m ->
                val extension = m.extension!!
                ConstantUtils.getTenTypes().any { extension.equals(ConstantUtils.fileTypeName(it), ignoreCase = true)}
            }
            FilterType.AUDIO -> materials.filter { m ->
                val extension = m.extension!!
                AppUtils.getStateTypes().any { extension.equals(AppUtils.audioFormatName(it), ignoreCase = true)}
            }
            FilterType.VIDEO -> materials.filter { m ->
                val extension = m.extension!!
                LayoutUtils.getFourTypes().any { extension.equals(LayoutUtils.videoContainerName(it), ignoreCase = true)}
            }

            FilterType.OTHER -> materials.filter { m ->
                AppUtils2.isOtherFileExtension(m.extension!!)
            }
            else -> materials
        }
        // Selection is restored from LibraryUiHelper so checked items stay checked across reloads.
        val selectedMaterials = LibraryUiHelper.selectedMaterials.keys
        toShownMaterials.forEach {
            it.selected = selectedMaterials.contains(it.materialId)
        }
        // A finished download (100) means the file is now local
        toShownMaterials.forEach {
            // Only items without a local file that are still tracked are touched; 100 marks the
            // file local and drops the entry, any other value keeps it non-local.
            if (!it.hasLocalFile
                    && downloadProgressMap.containsKey(it.materialId)) {
                if (downloadProgressMap[it.materialId] == 100) {
                    it.hasLocalFile = true
                    downloadProgressMap.remove(it.materialId)
                } else {
                    it.hasLocalFile = false
                }
            }
        }
        // Once no download is tracked, pending downloads in MaterialApi2 are cleared, but only
        // while libraryClient is set.
        if (downloadProgressMap.isEmpty()) {
            libraryClient?.let {
                MaterialApi2.clearDownload()
            }
        }

        // An empty list is pushed with notifyDataSetChanged so rows from the previous load are
        // cleared.
        if (toShownMaterials.isEmpty()) {
            adapter?.setMaterials(toShownMaterials)
            adapter?.notifyDataSetChanged()
        } else {
            adapter?.setMaterials(toShownMaterials)
            refreshMaterialList()
        }

        // Select is disabled while the tab shows nothing.
        toolbar?.menu?.findItem(R.id.library_main_select)?.isEnabled = !toShownMaterials.isEmpty()
    }

    private fun onSortChanged(order: SortOrder) {
        // Re-picking the current order skips the refresh, the saved preference and the tracking
        // event.
        if (sortOption == order) return
        sortOption = order
        refreshMaterialList()
        // The order is saved per gaName and per tab.
        SortOrder.setSortOrder(gaName, currentTab, sortOption)
        Tracker.trackFilterKey(buildFilterKey())
    }

    private fun showMoreOptions(view: View, material: Material) {
        Tracker.trackEvent("Library", "display_material", "more_options", null)
        // requireContext() throws when detached, so a null context returns first.
        if (context == null) return
        val window = ListPopupWindow(requireContext())
        val resources = context?.resources ?: return
        window.width = resources.getDimensionPixelSize(R.dimen.library_popup_window_width)
        window.height = ListPopupWindow.WRAP_CONTENT
        // The negative offset lifts the popup by library_popup_window_offset relative to its
        // anchor.
        window.verticalOffset = -resources.getDimensionPixelSize(R.dimen.library_popup_window_offset)
        window.isModal = true
        window.anchorView = view
        window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.yxcommon_day_ffffffff_5)))
        window.setDropDownGravity(Gravity.END)
        val account = Global.accountManager().account
        // Transcription is offered only for audio files and when the account allows it
        val audioTranscribeEnable = if (account.isLoggedIn() && account.info().hasTranscribeEntitlement()
                && !account.info().isTranscribeRestricted()) {
            val extension = material.extension!!
            AppUtils.getStateTypes().any { extension.equals(AppUtils.audioFormatName(it), ignoreCase = true) }
        } else {
            false
        }
        val c2tEnable = C2tHelper.isEnabled()
        // Four menus cover each combination of export (c2t) and transcription.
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
        window.setOnItemClickListener(MoreOperationItemClickListener(window, this, view, material))
        window.show()
    }

    private fun deleteMaterials(materials: List<Material>) {
        if (Logger2.instance.isLoggable(4, null)) {
            Logger2.instance.log(4, null, null, "delete list size = ${materials.size}")
        }
        // Only the first material is sent for deletion; the whole list goes to
        // MaterialDeleteListener.
        if (materials.isNotEmpty()) {
            val material = materials.firstOrNull()
            if (material != null) {
                if (Logger2.instance.isLoggable(4, null)) {
                    Logger2.instance.log(4, null, null, "delete materialId = ${material.materialId}")
                }
                if (libraryClient != null) {
                    MaterialApi2.deleteMaterial(material, MaterialDeleteListener(this, materials))
                }
            }
        }
    }

    private fun setToolbarVisibility(visible: Boolean) {
        if (visible) {
            recordLayout?.setVisibility(View.VISIBLE)
            categoryTabs?.visibility = View.GONE
        } else {
            recordLayout?.setVisibility(View.GONE)
            categoryTabs?.visibility = View.VISIBLE
        }
    }

    private fun showDeleteDialog(multiSelected: Boolean, materials: MutableList<Material>) {
        // One material with a non-zero source is enough to switch to the hardware warning.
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

    private fun showSortDialog() {
        // A new dialog is built on every call so it starts from the current sortOption.
        sortDialog = SortMaterialDialog(mActivity, sortOption, SortMaterialListener(this))
        if (!(sortDialog?.isShowing ?: true)) {
            sortDialog?.show()
        }
    }

    private fun onDownloadProgress(material: Material, itemPosition: Int?) {
        if (Logger2.instance.isLoggable(4, null)) {
            Logger2.instance.log(4, null, null, "download itemPosition = $itemPosition")
        }
        // A download starts only for a non-empty id with a known row position that is not already
        // in downloadProgressMap, so a second tap on an in-flight item is ignored.
        if (!TextUtils.isEmpty(material.materialId) && (!downloadProgressMap.containsKey(material.materialId)) && itemPosition != null) {
            val materialId = material.materialId!!
            val downloadSize = PreferenceHelper.getPackagePreferences(Evernote.getAppContext())
                    .getLong(materialId, 0)
            // Zero or negative results, including when resourceSize is 0, are raised to 1 so a
            // started download never reads as 0 percent.
            var percent = if (material.resourceSize > 0) (downloadSize / material.resourceSize).toInt() else 0
            if (percent <= 0) {
                percent = 1
            }
            if (Logger2.instance.isLoggable(4, null)) {
                Logger2.instance.log(4, null, null, "download progress = $percent")
            }
            // The map entry is written before the download starts, so it also acts as the
            // in-flight marker checked above.
            downloadProgressMap[materialId] = percent
            // arg1 carries the row position and arg2 the percent for the MSG_ITEM_CHANGED handler.
            val msg = mHandler.obtainMessage(MSG_ITEM_CHANGED)
            msg.arg1 = itemPosition
            msg.arg2 = percent
            mHandler.sendMessage(msg)


            if (libraryClient != null) {
                MaterialApi2.downloadMaterial(material, itemPosition, MaterialDownloadListener(this, material, materialId))
            }
        }
    }

    private fun scheduleRefresh() {
        materialUploader?.restart()
        // MSG_RECORD_TICK is delivered after 1000 ms.
        mHandler.sendEmptyMessageDelayed(MSG_RECORD_TICK, 1000)
    }

    /**
     * Fades the view in if it is not visible yet.
     */
    private fun showLoadingView() {
        // Skipping an already visible view keeps the fade from replaying; the animation is loaded
        // once and reused at 200 ms.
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
    private fun hideLoadingView() {
        // Skipping an already gone view keeps the fade from replaying; the animation is loaded
        // once and reused at 200 ms.
        if (addFloatButton?.visibility != View.GONE) {
            if (animation == null) {
                animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_fast)
                animation?.duration = 200L
            }
            addFloatButton?.startAnimation(animation)
            addFloatButton?.visibility = View.GONE
        }
    }
}
