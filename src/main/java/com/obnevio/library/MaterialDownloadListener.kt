/*
 * Follows one material download and mirrors its state in three places: the fragment's
 * materialIndexMap keyed by task id, the material and its selected copy in
 * LibraryMaterialSelection, and the database via MaterialRepository. Updates reach the fragment's
 * handler as MSG_ITEM_CHANGED messages that hold the task id, list position and progress. A
 * network drop only frees the map entry. Completion and other errors also rewrite the material and
 * save it before the message goes out.
 */
package com.obnevio.library

import android.util.Log
import com.obnevio.library.bean.Material
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import logging.Logger2
import material.cache.MaterialRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import app.library.LibraryMaterialSelection
import sync.SyncState
import app.util.AppUtils
import java.io.InterruptedIOException
import java.net.SocketException

class MaterialDownloadListener(private val fragment: MyLibraryFragment, private val material: Material, url: String) : DownloadListener(url) {
    /**
     * On completion the map entry becomes 100. The material takes the task id as its id, the path
     * from AppUtils, a local-file flag and the SUCCESS state.
     */
    override fun onCompleted(curPosition: Int) {
        if (Logger2.instance.isLoggable(Log.INFO, null)) {
            Logger2.instance.log(Log.INFO, null, null, "download_onCompleted curPosition = $curPosition")
        }
        fragment.materialIndexMap.put(taskId, 100)
        material.materialId = taskId
        material.setLocalFilePath(AppUtils.getMaterialPath(material))
        material.setHasLocalFile(true)
        material.syncState = SyncState.SUCCESS.id
        // The selected copy is looked up by taskId once for each field; when the material is not
        // selected, each field is skipped.
        val selectedMaterial = LibraryMaterialSelection.getSelectedMaterials()[taskId]
        if (selectedMaterial != null) (selectedMaterial as Material).localFilePath = material.localFilePath
        val selectedMaterial2 = LibraryMaterialSelection.getSelectedMaterials()[taskId]
        if (selectedMaterial2 != null) ((selectedMaterial2 as Material).setHasLocalFile(material.hasLocalFile))
        val selectedMaterial3 = LibraryMaterialSelection.getSelectedMaterials()[taskId]
        if (selectedMaterial3 != null) (selectedMaterial3 as Material).syncState = SyncState.SUCCESS.id
        // The message is sent only after the update emits, on whatever thread it emits on, which
        // Handler allows. A failed update goes to RxJava's global error handler through
        // ON_ERROR_MISSING and posts nothing.
        MaterialRepository.updateMaterial(material).subscribe(Consumer {
            val downloadMessage = fragment.mHandler.obtainMessage(fragment.MSG_ITEM_CHANGED)
            val id = taskId
            downloadMessage.obj = id
            downloadMessage.arg1 = curPosition
            downloadMessage.arg2 = 100
            fragment.mHandler.sendMessage(downloadMessage)
        },
                Functions.ON_ERROR_MISSING,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer())
    }

    override fun onError(curPosition: Int, throwable: Throwable) {
        if (Logger2.instance.isLoggable(Log.INFO, null)) {
            Logger2.instance.log(Log.INFO, null, null, "download_onError currentThread.name = " + Thread.currentThread().name)
        }
        // 断网暂停...不改变数据库，但是要释放map
        if (throwable is SocketException || throwable is InterruptedIOException) {
            // InterruptedIOException also covers socket timeouts, so a timeout takes this early
            // return as well.
            fragment.materialIndexMap.remove(taskId)
            return
        }
        // Any other error clears the local path and the local-file flag and sets FAILED_NET on the
        // material and its selected copy before saving.
        fragment.materialIndexMap.remove(taskId)
        material.materialId = taskId
        material.setLocalFilePath(null)
        material.setHasLocalFile(false)
        material.syncState = SyncState.FAILED_NET.id
        val selectedMaterial = LibraryMaterialSelection.getSelectedMaterials()[taskId]
        if (selectedMaterial != null) (selectedMaterial as Material).localFilePath = material.localFilePath
        val selectedMaterial2 = LibraryMaterialSelection.getSelectedMaterials()[taskId]
        if (selectedMaterial2 != null) ((selectedMaterial2 as Material).setHasLocalFile(material.hasLocalFile))
        val selectedMaterial3 = LibraryMaterialSelection.getSelectedMaterials()[taskId]
        if (selectedMaterial3 != null) (selectedMaterial3 as Material).syncState = SyncState.FAILED_NET.id
        // Here the result is observed on the main thread, and arg2 carries 100 just as it does
        // after completion.
        MaterialRepository.updateMaterial(material)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    val downloadMessage = fragment.mHandler.obtainMessage(fragment.MSG_ITEM_CHANGED)
                    val id = taskId
                    downloadMessage.obj = id
                    downloadMessage.arg1 = curPosition
                    downloadMessage.arg2 = 100
                    fragment.mHandler.sendMessage(downloadMessage)
                },
                        Functions.ON_ERROR_MISSING,
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer())
    }

    /**
     * Stores the latest progress under taskId and posts it with the same MSG_ITEM_CHANGED code as
     * the completion.
     */
    override fun onProgress(curPosition: Int, progress: Int) {
        if (Logger2.instance.isLoggable(Log.INFO, null)) {
            Logger2.instance.log(Log.INFO, null, null, "download_onProgress curPosition = $curPosition, progress = $progress")
        }
        fragment.materialIndexMap.put(taskId, progress)
        // Progress is posted without a database write. For example, progress 40 at position 3
        // gives obj taskId, arg1 3, arg2 40.
        val downloadMessage = fragment.mHandler.obtainMessage(fragment.MSG_ITEM_CHANGED)
        downloadMessage.obj = taskId
        downloadMessage.arg1 = curPosition
        downloadMessage.arg2 = progress
        fragment.mHandler.sendMessage(downloadMessage)
    }

}
