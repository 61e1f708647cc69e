package com.obnevio.eldaren.delegate

import androidx.appcompat.app.AppCompatActivity
import com.obnevio.album.bean.AlbumFile
import com.obnevio.eldaren.dialog.EditTagDialogLauncher
import com.obnevio.eldaren.dialog.EditTagDialogLauncher.EditTagDialog
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository
import com.obnevio.eldaren.util.SolviraEventBean
import common.KollectorFeatures
import kotlinx.coroutines.MainScope

class ImageChooserDelegate(
    private val activity: AppCompatActivity,
    onPicked: ((SolviraEventBean) -> Unit)?,
    defaultsMask: Int
) {
    // The callback handed to the constructor is not kept; this always starts empty.
    private val onPicked: ((SolviraEventBean) -> Unit)? = null
    private val networkRepo by lazy { SolviraOperateNetRepository() }
    private var chooserDialog: EditTagDialog? = null
    private val scope = MainScope()

    // 保存最新选择的图片
    private val selectedFiles = mutableListOf<AlbumFile>()

    /**
     * When disabled, returns before the stored selection is replaced.
     */
    fun openChooser(path: List<AlbumFile>, onChosen: (List<AlbumFile>) -> Unit) {
        if (KollectorFeatures.isDisabled()) return

        // 每次打开时更新存储
        selectedFiles.clear()
        // The dialog's onAddTag is captured once at launch. Reading this list lets it report the
        // newest selection, and it passes the live list, not a copy.
        selectedFiles.addAll(path)

        val imagePaths = path.map { it.path }
        // Reuses the open dialog, so only the onChosen from the launching call fires. onDismiss
        // clears it so the next call launches anew.
        if (chooserDialog == null) {
            chooserDialog = EditTagDialogLauncher.launch(
                activity = activity,
                repository = networkRepo,
                onCreated = {},
                onAddTag = { onChosen(selectedFiles) }, // 使用保存的值
                initialImagePaths = imagePaths.toList(),
                onDismiss = { chooserDialog = null }
            )
        } else {
            chooserDialog?.setPicPaths(imagePaths.toList())
        }
    }
}
