/*
 * Shows a full-screen preview of one library material handed in through the hosting intent, with
 * menu actions to delete it, view details, start a note from its file, play a video or export it.
 * onCreate reads the Material; onCreateView binds the three preview views and calls initMaterial,
 * which sets the title, asks for storage permission when it is missing and picks a preview mode in
 * showPreview. showPreview runs again after a storage grant, and through initMaterial after
 * onResume reloads the material when LibraryMaterialSelection reports that a refresh is due. The
 * material field is the shared state: menu preparation, the menu actions and the video click
 * listener read it at the moment they run.
 */
package com.obnevio.library

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.evernote.Evernote
import com.evernote.EvernoteComponent
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.client.tracker.Tracker
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.ActionBarUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.c2t.C2tExporter
import com.obnevio.c2t.C2tHelper
import com.obnevio.eldaren.R
import com.obnevio.library.bean.Material
import app.library.LibraryMaterialSelection
import app.library.VideoFormat
import app.factory.ShareIntentHelper
import material.cache.MaterialRepository
import component.ComponentRegistry
import sync.SyncState
import app.util.AppUtils
import imaging.ContextCompatUtils
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import java.io.File

class MaterialPreviewFragment : EvernoteFragment(), AnkoLogger {
    /**
     * Set from the intent in onCreate; the onResume reload can replace it or set it to null.
     */
    private var material: Material? = null
    private var previewImage: ImageView? = null
    /**
     * Shows the formats matched by MaterialConstants.ImgFileTypes and the generic file icon, while
     * previewImage shows exact image or GIF matches and video files through Glide.
     */
    private var commonPreviewImage: SubsamplingScaleImageView? = null
    private var videoPlayButton: ImageView? = null
    override fun getDialogId(): Int = 6525
    override fun getMenuResId(): Int = R.menu.material_preview_menu

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Download is always disabled here. Export is shown only when C2tHelper.CAN_C2T is set, and
     * enabled only for a non-null material that synced successfully and is neither an "other" file
     * type nor a video.
     */
    override fun onPrepareMenu(menu: Menu) {
        menu ?: return
        ActionBarUtils.getMenuItems(menu).forEach {
            when (it.itemId) {
                R.id.download -> {
                    it.isEnabled = false
                }
                R.id.export_material_to_et -> {
                    it.isVisible = C2tHelper.CAN_C2T
                    if (it.isVisible) {
                        val material = material
                        // Read with the negation pushed through, this needs every condition to
                        // pass. The CAN_C2T test repeats the visibility check, and a null
                        // extension counts as an empty string for both file-type tests.
                        it.isEnabled =
                            !(!C2tHelper.CAN_C2T || material == null || material.syncState != SyncState.SUCCESS.id ||
                                    AppUtils.isOtherFileExtension(material.extension ?: "") ||
                                    AppUtils.isVideoExtension(material.extension ?: ""))
                    }
                }
            }
        }
    }

    override fun getFragmentName(): String = gaName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launching intent must carry a Material under EXTRA_MATERIAL_INFO, because the
        // non-null cast throws if the extra or the intent is missing.
        val materialInfo =
            (pendingIntent?.getSerializableExtra("EXTRA_MATERIAL_INFO") as Material)
        material = materialInfo
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView =
            inflater.inflate(R.layout.library_material_preview, container, false)

        initToolbar(rootView.findViewById(R.id.toolbar))

        commonPreviewImage = rootView.findViewById(R.id.preview_common_img)
        previewImage = rootView.findViewById(R.id.preview_img)
        videoPlayButton = rootView.findViewById(R.id.preview_video_play)

        // The listener keeps this fragment and its lifecycleScope, so it reads material only when
        // tapped, not when it is attached.
        videoPlayButton?.setOnClickListener(PlayVideoClickListener(lifecycleScope, this))


        // Must come after the findViewById calls above, because showPreview dereferences
        // previewImage with !! in two branches.
        initMaterial()

        return rootView
    }

    private fun initMaterial() {
        mActivity.title = material?.name
        // The request is only started here, and showPreview still runs at once;
        // onRequestPermissionsResult calls it again when the grant arrives.
        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity)
        }
        showPreview()
    }

    private fun showPreview() {
        val extension = material?.extension ?: ""
        // Branches are tested in order, so an extension that fits several rules takes the first
        // one that matches.
        when {
            // Exact match ignoring case, so "GIF" and "gif" both take this Glide branch.
            extension.equals(MaterialConstants.IMG, true) || extension.equals(MaterialConstants.GIF, true) -> {
                commonPreviewImage?.isVisible = false
                previewImage?.isVisible = true
                Glide.with(this@MaterialPreviewFragment).load(material?.localFilePath?.let { File(it) }).into(previewImage!!)
            }

            // Substring match ignoring case: an extension that contains any listed type name
            // selects the tiling view. When there is no local path, neither view is changed.
            MaterialConstants.ImgFileTypes.any { extension.contains(it, true) } -> {
                if (material?.localFilePath != null) {
                    previewImage?.isVisible = false
                    commonPreviewImage?.isVisible = true
                    commonPreviewImage?.setImage(ImageSource.uri(material?.localFilePath!!))
                }
            }

            // Tested only after the image rules, so a video type name also found in ImgFileTypes
            // never reaches this branch.
            VideoFormat.values().map { it.typeName }.any {
                extension.contains(
                    it,
                    true
                )
            } -> {
                previewImage?.isVisible = true
                commonPreviewImage?.isVisible = false
                // Only this branch makes the play button visible; the other branches leave its
                // visibility as it is.
                videoPlayButton?.isVisible = true
                Glide.with(this@MaterialPreviewFragment).load(material?.localFilePath?.let { File(it) }).into(previewImage!!)
            }

            else -> {
                previewImage?.isVisible = false
                commonPreviewImage?.visibility = View.VISIBLE
                val fileIconResId = LibraryMaterialSelection.getFileIconResId(extension)
                // Only a positive resource id is drawn; otherwise the tiling view stays visible
                // with no image set by this call.
                if (fileIconResId > 0) {
                    commonPreviewImage?.setImage(ImageSource.bitmap(context?.let {
                        ContextCompatUtils.getBitmap(
                            it,
                            fileIconResId
                        )
                    }!!))
                }
            }
        }
    }

    /**
     * A nested class can reach the fragment's private material field through the fragment
     * reference passed in.
     */
    class PlayVideoClickListener(
        private val scope: LifecycleCoroutineScope,
        private val fragment: MaterialPreviewFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Runs in the fragment's lifecycleScope, so the work is cancelled once that lifecycle
            // is destroyed.
            scope.launch {
                // With no local file path the tap does nothing.
                val uri = Uri.fromFile(File(fragment.material?.localFilePath ?: return@launch))
                val intent = Intent(Intent.ACTION_VIEW)
                //授予其他APP 操作 Uri 的权限
                ComponentRegistry.getComponent(fragment, EvernoteComponent::class.java).composerComponent()?.grantUriPermission(
                    intent,
                    ServiceLocator.accountManager().getAccount().userId,
                    uri,
                    ShareIntentHelper.AccessMode.READ,
                    "video/*"
                )
                // When no activity can handle the intent, a toast is shown and no play event is
                // tracked.
                if (intent.resolveActivity(fragment.requireActivity().packageManager) == null) {
                    ToastUtils.showLong(R.string.library_video_notsupport)
                } else {
                    fragment.startActivity(intent)
                    Tracker.trackEvent(
                        "Library",
                        "play_video",
                        "",
                        null
                    )
                }
            }
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Every handled id returns true to consume the selection; other ids go to the superclass.
        return when (menuItem.itemId) {
            R.id.delete -> {
                // The confirmation dialog appears only for a non-null material, but the delete
                // event is tracked either way.
                material?.let {
                    ENAlertDialogBuilder(context)
                        .setTitle(R.string.library_delete_title)
                        .setMessage(R.string.library_delete_message)
                        .setPositiveButton(R.string.confirm, MaterialPreviewConfirmListener(this, it))
                        .setNegativeButton(R.string.cancel, DismissDialogListener)
                        .setOnCancelListener(NoOpCancelListener)
                        .create().show()
                }
                Tracker.trackEvent(
                    "Library",
                    "more_options",
                    "delete_material",
                    null
                )
                true
            }
            R.id.detail_info -> {
                material?.let {
                    // Passes the same Material under the same extra key that onCreate reads, so
                    // the detail screen gets this exact object.
                    Intent().apply {
                        putExtra("EXTRA_MATERIAL_INFO", it)
                        setClass(Evernote.getAppContext(), MaterialDetailActivity::class.java)
                    }.run { startActivity(this) }
                }
                Tracker.trackEvent(
                    "Library",
                    "material_details",
                    "",
                    null
                )
                true
            }
            R.id.download -> {
                Tracker.trackEvent(
                    "Library",
                    "more_options",
                    "download_material",
                    null
                )
                true
            }
            R.id.create_note -> {
                // Only an explicit false blocks the action; a null material or null hasLocalFile
                // goes on to build the note intent.
                if (material?.hasLocalFile == false) {
                    Toast.makeText(context, R.string.library_tips_please_dowload, Toast.LENGTH_SHORT).show()
                } else {
                    Intent("com.obnevio.action.CREATE_NEW_NOTE").apply {
                        this.putParcelableArrayListExtra(
                                Intent.EXTRA_STREAM,
                                arrayListOf(Uri.fromFile(File(material?.localFilePath)))
                        )
                        this.putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
                        this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // Lets the note screen read the file Uri passed in EXTRA_STREAM.
                        this.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }.run {
                        mActivity.startActivity(this)
                    }
                }
                true
            }
            R.id.export_material_to_et -> {
                C2tHelper.track("material_menu", "click_export_material")
                // The menu item is enabled only for a non-null, synced material, so materialId is
                // normally present here.
                C2tExporter.startExport(getHostActivity(), 3, material?.materialId)
                true
            }
            else -> {
                super.onOptionsItemSelected(menuItem)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Maps the storage result: a grant redraws the preview, while EXPLAIN and DENIED open
        // different explanation screens.
        when (PermissionManager.getInstance().getResult(Permission.STORAGE, permissions, grantResults)) {
            PermissionManager.PermissionState.GRANTED -> {
                //重新加载
                showPreview()
            }
            PermissionManager.PermissionState.EXPLAIN -> {
                PermissionExplanationActivity.show(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED)
            }
            PermissionManager.PermissionState.DENIED -> {
                PermissionExplanationActivity.show(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED)
            }
            else -> {}
        }
    }

    companion object {
        private const val gaName = "MaterialPreviewFragment"
    }

    override fun onResume() {
        info { "onResume shouldRefreshData = ${LibraryMaterialSelection.shouldRefreshData()}, this = $this" }
        super.onResume()
        // When LibraryMaterialSelection holds a current material, its name replaces the title set
        // from this fragment's own copy.
        val curMaterialInfo = LibraryMaterialSelection.getCurrentMaterial()
        if (curMaterialInfo != null) {
            mActivity.title = curMaterialInfo.name
        }
        if (LibraryMaterialSelection.shouldRefreshData()) {
            // With no material there is no id to reload, so the refresh is skipped.
            val id = material?.materialId ?: return
            // Results are observed on the main thread because the callback changes views or
            // finishes the activity.
            MaterialRepository.getMaterial(id).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Consumer { list ->
                    material = list.firstOrNull()
                    if (material == null) {
                        finishActivity()
                    }else{
                        initMaterial()
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        }
    }
}
