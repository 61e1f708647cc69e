/*
 * Shows an image tag-editing dialog for a list of album files and reports the chosen files back.
 * openChooser stores the latest files and either opens one dialog or refreshes the one already
 * open. The dialog's result hands back that stored list. release closes the dialog and cancels the
 * coroutine scope.
 */
package com.obnevio.eldaren.delegate

import androidx.appcompat.app.AppCompatActivity
import com.obnevio.album.bean.AlbumFile
import com.obnevio.eldaren.dialog.EditTagDialogLauncher
import com.obnevio.eldaren.dialog.EditTagDialogLauncher.EditTagDialog
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository
import com.obnevio.eldaren.util.SolviraEventBean
import common.KollectorFeatures
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

class ImageChooserDelegate(
    private val activity: AppCompatActivity,
    onPicked: ((SolviraEventBean) -> Unit)? = null,
    defaultsMask: Int = 0
) {
    // The callback handed to the constructor is not kept; this always starts empty.
    private val onPicked: ((SolviraEventBean) -> Unit)? = null
    private val networkRepo by lazy { SolviraOperateNetRepository() }
    private var chooserDialog: EditTagDialog? = null
    private val scope = MainScope()

    // 保存最新选择的图片
    private val selectedFiles = mutableListOf<AlbumFile>()

    fun openChooser(path: List<AlbumFile>, onChosen: (List<AlbumFile>) -> Unit) {
        // While the feature is disabled nothing changes, not even the stored files.
        if (KollectorFeatures.isDisabled()) return

        // 每次打开时更新存储
        selectedFiles.clear()
        selectedFiles.addAll(path)

        val imagePaths = path.map { it.path }
        // Only one dialog exists at a time. onDismiss clears the reference so that a later call
        // opens a fresh one.
        if (chooserDialog == null) {
            chooserDialog = EditTagDialogLauncher.show(
                activity = activity,
                netRepository = networkRepo,
                solvira = null,
                addedTags = null,
                picPaths = imagePaths.toMutableList(),
                addTagsResult = { onChosen(selectedFiles) }, // 使用保存的值
                onCoverClick = {},
                onDismiss = { chooserDialog = null }
            )
        } else {
            // A repeat call while the dialog is open only swaps its pictures. The first call's
            // onChosen stays the dialog's callback, though it now receives the newer
            // selectedFiles.
            chooserDialog?.setPicPaths(imagePaths.toList())
        }
    }

    /** Closes an open chooser dialog and cancels the delegate's work. */
    fun release() {
        chooserDialog?.dismiss()
        chooserDialog = null
        // After release, coroutines can no longer be launched in this cancelled MainScope.
        scope.cancel()
    }
}
