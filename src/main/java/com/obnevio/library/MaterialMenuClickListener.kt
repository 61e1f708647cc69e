/*
 * Acts on a choice from one material's popup menu. It closes the window, matches the tapped row's
 * text against resolved string resources and runs the matching branch: create a note, download,
 * export, show details, delete or transcribe. Most branches hand the work back to
 * MyLibraryFragment, and several first check whether the material's file is already on the device.
 */
package com.obnevio.library

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.audiotranscribe.controller.MaterialTranscribeController
import com.obnevio.c2t.C2tExporter
import com.obnevio.c2t.C2tExporter.resToString
import com.obnevio.c2t.C2tHelper
import com.obnevio.eldaren.R
import com.obnevio.library.bean.Material
import app.library.LibraryMaterialSelection
import kotlinx.coroutines.launch
import tracking.TranscribeTracking as TranscribeTracker
import java.io.File
import java.util.ArrayList

internal class MaterialMenuClickListener(
    private val window: ListPopupWindow,
    private val fragment: MyLibraryFragment,
    view: View,
    private val material: Material
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The window is dismissed first, so the popup closes even when the tap matches no branch.
        window.dismiss()
        if (view !is TextView) return
        // Matching is by visible text, so a label whose text equals none of these strings does
        // nothing. If two resources resolve to the same text, the first branch wins.
        when (view.text) {
            R.string.library_create_note_with_material.resToString() -> {
                // A note can only be built from a downloaded file, so without one the user gets a
                // toast and nothing starts.
                if (!material.hasLocalFile) {
                    ToastUtils.showLong(R.string.library_tips_please_dowload)
                    return
                }

                // The material id is sent as a one-item EXTRA_LOCAL_ONLY list, next to the file
                // URI in EXTRA_STREAM.
                val localOnly = arrayListOf<String>()
                localOnly.add(material.materialId)

                val intent =
                    Intent("com.obnevio.action.CREATE_NEW_NOTE").apply {
                        putParcelableArrayListExtra(
                            Intent.EXTRA_STREAM,
                            arrayListOf(Uri.fromFile(File(material.localFilePath)))
                        )
                        putStringArrayListExtra(Intent.EXTRA_LOCAL_ONLY, localOnly)
                        putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
                        putExtra("ATTACHMENT_MIME", material.mime)
                        putExtra("ATTACHMENT_TITLE", material.fullName)
                        // Start in a new task and grant read access to the attached file URI.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }

                fragment.mActivity.startActivity(intent)
            }

            R.string.library_download_material.resToString() -> {
                Tracker.trackEvent("Library", "more_options", "download_material", null)
                // Materials already on the device are skipped, and so are ids already present in
                // materialIndexMap, so repeated taps do not call onDownloadProgress again.
                if (!material.hasLocalFile && !fragment.materialIndexMap.containsKey(material.materialId)) {
                    val index =
                        fragment.adapter?.indexOfMaterial(material.materialId)
                    fragment.onDownloadProgress(material, index)
                }
            }

            R.string.export_material_to_et.resToString() -> {
                C2tHelper.track("material_list_menu", "click_export_material")
                // Materials that fail isExportable are ignored, with no feedback to the user.
                if (C2tExporter.isExportable(material)) {
                    C2tExporter.startExport(
                        fragment.requireActivity(),
                        3,
                        material.materialId
                    )
                }
            }

            R.string.library_detail_info.resToString() -> {
                Tracker.trackEvent("Library", "material_details", "", null)
                // Details need the file. Without it this calls onDownloadProgress instead and,
                // unlike the download branch, does not check materialIndexMap.
                if (!material.hasLocalFile) {
                    val index =
                        fragment.adapter?.indexOfMaterial(material.materialId)
                    fragment.onDownloadProgress(material, index)
                } else {
                    // Selection mode is turned off before the detail screen opens, and that screen
                    // receives the whole Material as an extra.
                    LibraryMaterialSelection.setSelectMode(false)
                    val intent = Intent()
                    intent.putExtra("EXTRA_MATERIAL_INFO", material)
                    intent.setClass(Evernote.getAppContext(), MaterialDetailActivity::class.java)
                    fragment.startActivity(intent)
                }
            }

            R.string.library_delete_material.resToString() -> {
                Tracker.trackEvent("Library", "delete_material", "", null)
                // Delete reuses the multi-item dialog, passing a one-element list.
                val list = ArrayList<Material>().apply { add(material) }
                fragment.showDeleteDialog(false, list)
            }

            R.string.audio_transcribe.resToString() -> {
                // This runs in the fragment's lifecycleScope, so it is cancelled when that
                // lifecycle is destroyed. The controller is created on first use and reused on
                // later taps.
                fragment.lifecycleScope.launch {
                    if (fragment.audioTranscribeController == null) {
                        fragment.audioTranscribeController = MaterialTranscribeController(fragment)
                    }

                    TranscribeTracker.track("asr_material", "material", material.materialId)

                    val res = fragment.audioTranscribeController
                    res?.startTranscribe(fragment.mActivity, material)
                }
            }
        }
    }
}
