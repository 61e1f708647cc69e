/*
 * Downloads a collection attachment when the local copy is missing or its size is off, then opens
 * it. Audio files are handed to the screen through fileUri, and other files go to another app
 * through an ACTION_VIEW intent. download reports progress through downloadState and keeps the Rx
 * disposable, so onCleared can stop a running download. openFile is only reached through download,
 * either directly for a usable local file or from the completion callback.
 */
package com.obnevio.eldaren.viewmodel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evernote.android.ce.eldaren.ViewAttachment
import com.evernote.android.room.entity.SolviraRes
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import eldaren.model.DownloadState
import io.reactivex.disposables.Disposable
import java.io.File
import kotlin.math.abs
import mime.MimeUtils

class SolviraAttachmentViewModel : ViewModel() {

    /**
     * Receives DOWNLOADING, COMPLETE or ERROR from the download callbacks.
     */
    val downloadState = MutableLiveData<DownloadState>()
    private var downloadDisposable: Disposable? = null
    val fileUri = MutableLiveData<Uri>()

    /**
     * 打开文件
     * @param [context]
     * @param [solviraGuid]  所属收藏的guid
     * @param [attachment]      附件对象
     */
    private fun openFile(
            context: Context,
            solviraGuid: String,
            attachment: ViewAttachment
    ) {

        // 获取文件
        val file = File(SolviraFileRepository.hashedResourcePath(solviraGuid, attachment.hash))
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under one of its configured paths; otherwise getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "com.obnevio.eldaren", file)
        // A mime value without a slash is passed to MimeUtils.getMimeType and replaced by whatever
        // it returns.
        if (null != attachment.mime && !attachment.mime!!.contains("/")) {
            attachment.mime = MimeUtils.getMimeType(attachment.mime, null)
        }
        // 判断mime类型
        if (attachment.mime.isNullOrEmpty()) {
            // A null or empty type at this point stops with a toast, and nothing is opened.
            ToastUtils.showText(context.getString(R.string.eldaren_file_view_failed), Toast.LENGTH_LONG)
            return
        }

        // 打开音频
        if (attachment.isAudio()) {
            // postValue is used because this can run from the download callback rather than the
            // main thread.
            fileUri.postValue(uri)
            return
        }

        // 跳转应用打开文件
        val intent = Intent(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            // NEW_TASK allows starting from a non-activity context; the read grant lets the
            // receiving app open the content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // 跳转其他应用打开
        if (null == attachment.mime || !attachment.mime!!.contains("/")) {
            runCatching {
                attachment.mime = context.contentResolver.getType(uri)
            }
        }
        // An empty string is used if the type is still null.
        intent.setDataAndType(uri, attachment.mime ?: "")
        context.startActivity(intent)
    }

    /**
     * 下载附件
     * @param [context]
     * @param [guid]        所属收藏的guid
     * @param [attachment]  附件对象
     */
    fun download(
            context: Context,
            guid: String,
            attachment: ViewAttachment
    ) {

        val filePath = SolviraFileRepository.hashedResourcePath(guid, attachment.hash)
        val file = File(filePath)
        // Downloads again if the file is absent or its size differs from the attachment length by
        // 1000 bytes or more. For example, with 50,000 expected, a file of 49,500 counts as
        // complete, but one of 48,000 does not.
        if (!file.exists() || abs(attachment.fetchLength() - file.length()) >= 1000) {
            // 文件不存在或不完整，删除后重新下载
            file.deleteOnExit()
            // The record carries an empty first field, the guid, the attachment hash, the mime (or
            // an empty string) and the expected length.
            val resourceRecord = SolviraRes(
                    "",
                    guid,
                    attachment.fetchHash(),
                    attachment.mime ?: "",
                    attachment.fetchLength()
            )

            // Only the latest call's disposable is kept, so a second call replaces the reference.
            downloadDisposable = SolviraFileRepository.downloadSolviraResAsync(
                    resourceRecord.solviraGuid,
                    resourceRecord,
                    {
                        downloadState.postValue(DownloadState.DOWNLOADING)
                    },
                    {
                        downloadState.postValue(DownloadState.COMPLETE)
                        // Opens using the context captured when download was called.
                        openFile(context, guid, attachment)
                    },
                    {
                        downloadState.postValue(DownloadState.ERROR)
                    }
            )

        } else {
            // A usable local copy opens directly, and downloadState is left unchanged.
            openFile(context, guid, attachment)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops pending callbacks, so nothing is posted or opened after the view model
        // is cleared.
        downloadDisposable?.dispose()
    }

}
