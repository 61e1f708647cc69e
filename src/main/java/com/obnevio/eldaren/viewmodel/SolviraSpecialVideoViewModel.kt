/*
 * Tracks video download state for one Solvira item and publishes it through LiveData. setSolvira
 * stores the item, and most calls read its guid from solviraLiveData, so the posted value must
 * have landed before they run. Status requests run on Dispatchers.IO, and their results go through
 * handleDownloadResponse into downloadInfoLiveData. pollStatus repeats the status request and
 * pushes in-progress snapshots to downloadingLiveData. startDownload runs an Rx download held in
 * downloadDisposable, reports to progressLiveData, and is disposed on restart or in onCleared.
 */
package com.obnevio.eldaren.viewmodel

import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util.AppUtils
import com.evernote.android.room.entity.Solvira
import com.evernote.util.BitmapFileUtil
import com.obnevio.eldaren.bean.ResourceFile
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.VideoDownloadInfo
import com.obnevio.eldaren.bean.VideoDownloadResponse
import com.obnevio.eldaren.bean.VideoDownloadStatus
import com.obnevio.eldaren.repository.SolviraVideoRepository
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.repository.network.EldarenFileServiceRepository
import io.reactivex.disposables.Disposable
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SolviraSpecialVideoViewModel : ViewModel() {

    private val repository by lazy(LazyThreadSafetyMode.NONE) { SolviraVideoRepository() }

    val downloadInfoLiveData = MutableLiveData<VideoDownloadInfo>()
    /**
     * Fed only by pollStatus, with a fresh snapshot for each poll cycle whose status is
     * DOWNLOAD_STARTED.
     */
    val downloadingLiveData = MutableLiveData<VideoDownloadInfo>()
    val solviraLiveData = MutableLiveData<Solvira>()
    /**
     * The first value is a code: 200 pairs with the saved file's absolute path, and 0 pairs with a
     * fixed failure message.
     */
    val progressLiveData = MutableLiveData<Pair<Int, String>>()

    /**
     * A failed response and a successful one without info both become a new info with
     * DOWNLOAD_DID_NOT, so observers cannot tell the two apart.
     */
    private fun handleDownloadResponse(response: ResponseJson<VideoDownloadResponse>) {
        if (response.isSuccess()) {
            val info = response.data?.videoDownloadInfo
            if (info != null) {
                downloadInfoLiveData.postValue(info)
            } else {
                downloadInfoLiveData.postValue(VideoDownloadInfo().apply {
                    status = VideoDownloadStatus.DOWNLOAD_DID_NOT
                })
            }
        } else {
            downloadInfoLiveData.postValue(VideoDownloadInfo().apply {
                status = VideoDownloadStatus.DOWNLOAD_DID_NOT
            })
        }
    }

    /**
     * Kept so that a new startDownload or onCleared can dispose the running download.
     */
    private var downloadDisposable: Disposable? = null

    /**
     * Downloads the resource and copies it into the public Pictures/MyImages folder.
     */
    fun startDownload(resourceFile: ResourceFile?) {
        downloadDisposable?.run {
            if (!isDisposed) this.dispose()
        }

        // With no solvira set, nothing starts, but the earlier download has already been
        // disposed above.
        val itemGuid = solviraLiveData.value?.guid ?: return

        // With a null resourceFile, the download still starts, with an empty hash, size 0 and no
        // extension.
        val resourceHash = resourceFile?.resourceHash ?: ""
        val resourceSize = resourceFile?.resourceSize?.toLong() ?: 0L
        val extension = resourceFile?.extension ?: ""

        downloadDisposable = SolviraFileRepository.downloadResourceAsync(itemGuid, resourceHash,
            resourceSize, { }, {
                val file = SolviraFileRepository.getImageFile(itemGuid,resourceHash,resourceSize)
                val targetDir = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "MyImages"
                )
                // mkdirs also creates any missing parent folders.
                if (!targetDir.exists()) {
                    targetDir.mkdirs()
                }
                // The timestamp keeps repeated saves apart. Hash abc, size 1024 and extension
                // ".mp4" give "abc-1024-<millis>.mp4"; the extension is appended as is, so it must
                // carry its own dot.
                val target = File(targetDir,"$resourceHash-$resourceSize-${System.currentTimeMillis()}${extension}")
                BitmapFileUtil.copyFile(file,target)
                progressLiveData.postValue(200 to target.absolutePath)
            }, {
                progressLiveData.postValue(0 to "视频下载失败")
            })
    }


    /**
     * Returns the cached file only if its length exactly matches videoSize. For example, 4,800,000
     * bytes on disk against an expected 5,000,000 falls back to the remote URL, as does a missing
     * guid.
     */
    fun getLocalVideoPath(videoDownloadHash: String, videoSize: Long): String {
        val itemGuid = solviraLiveData.value?.guid
        if (!itemGuid.isNullOrEmpty()) {
            val file = SolviraFileRepository.getImageFile(itemGuid, videoDownloadHash, videoSize)
            if (file.exists() && file.length() == videoSize) {
                return file.absolutePath
            }
        }
        return EldarenFileServiceRepository.buildDownloadUrl(videoDownloadHash, videoSize)
    }

    fun pollDownloadStatus() {
        viewModelScope.launch {

            // With no solvira set, an empty guid is still sent to the status request.
            val guid = solviraLiveData.value?.guid ?: ""
            val response = withContext(Dispatchers.IO) {
                pollStatus(guid)
            }
            handleDownloadResponse(response)
        }
    }

    /**
     * Polls the download status until it succeeds or has failed [retryCount] times.
     */
    private suspend fun pollStatus(solviraGuid: String): ResponseJson<VideoDownloadResponse> {
        // Local to every call, so each poll tolerates two failed responses on its own.
        var retryCount = 2
        var response = repository.requestVideoDownloadInfo(solviraGuid)
        // Exits on DOWNLOAD_SUCCESS or the second failed request, missing info, DOWNLOAD_FAIL or
        // DOWNLOAD_DID_NOT. Any other status keeps polling.
        while (true) {
            val videoDownloadInfo = response.data?.videoDownloadInfo
            if (videoDownloadInfo?.status == VideoDownloadStatus.DOWNLOAD_STARTED) {
                downloadingLiveData.postValue(videoDownloadInfo)
            }
            // This check runs before the isSuccess check, so a DOWNLOAD_SUCCESS status ends the
            // loop even when the response reports failure.
            if (videoDownloadInfo?.status == VideoDownloadStatus.DOWNLOAD_SUCCESS) {
                break
            }
            if (!response.isSuccess() || videoDownloadInfo == null ||
                videoDownloadInfo.status == VideoDownloadStatus.DOWNLOAD_FAIL ||
                videoDownloadInfo.status == VideoDownloadStatus.DOWNLOAD_DID_NOT) {
                retryCount -= 1
                if (retryCount <= 0) {
                    break
                }
            }
            AppUtils.logDebug("当前下载进度:${videoDownloadInfo?.downProgress}")
            // Polls every 100 ms, with no overall cap while the status stays in progress or
            // unknown.
            delay(100)
            response = repository.requestVideoDownloadInfo(solviraGuid)
        }
        // The returned response can be the final failed one rather than a success.
        return response
    }

    fun refreshVideoStatus() {
        // Does nothing when no solvira is set.
        solviraLiveData.value?.guid?.let {
            viewModelScope.launch {
                val response = withContext(Dispatchers.IO) {
                    repository.requestVideoDownloadInfo(it)
                }
                handleDownloadResponse(response)
            }
        }
    }

    /**
     * Takes the guid as an argument instead of reading solviraLiveData, so it does not depend on
     * setSolvira's post having landed.
     */
    fun requestVideoStatus(solviraGuid: String) {
        viewModelScope.launch {
            val requestVideoDownloadInfo = withContext(Dispatchers.IO) {
                repository.requestVideoDownloadInfo(solviraGuid)
            }
            handleDownloadResponse(requestVideoDownloadInfo)
        }
    }

    fun saveItemVideo(downloadVideoUrl: String?) {
        viewModelScope.launch {
            val guid = solviraLiveData.value?.guid ?: ""
            // The save and the polling loop start at the same time, so polling may see states from
            // before the save takes effect.
            val requestSaveVideo = async(Dispatchers.IO) {
                repository.saveItemVideo(guid, downloadVideoUrl)
            }
            val requestDownloadStatus = async(Dispatchers.IO) {
                pollStatus(guid)
            }
            // awaitAll returns results in argument order, so index 0 is the poll and index 1 is
            // the save.
            val responses = awaitAll(requestDownloadStatus, requestSaveVideo)
            val requestDownloadStatusResponse = responses[0]
            AppUtils.logDebug("获取状态接口返回下载状态 : ${requestDownloadStatusResponse.data?.videoDownloadInfo?.status}")
            val requestSaveVideoResponse = responses[1]
            AppUtils.logDebug("下载接口返回下载状态 : ${requestSaveVideoResponse.data?.videoDownloadInfo?.status}")
            // Only the save response reaches downloadInfoLiveData; the poll's final result is just
            // logged.
            handleDownloadResponse(requestSaveVideoResponse)
        }
    }

    fun setSolvira(solvira: Solvira) {
        // postValue applies later on the main thread, so reading solviraLiveData.value right
        // after this call may still return the old solvira.
        solviraLiveData.postValue(solvira)
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the download still running when the ViewModel is discarded, so its callbacks no
        // longer post.
        downloadDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
        }
    }

}
