/*
 * Copies one cloud font's download events into its MaterialVip's isDownloading flag and
 * downloadProgress, then asks the fragment's adapter to redraw the row at position. onPrepared
 * marks the download as running. Progress and completion update the fraction; failure resets it to
 * 0 and shows a toast.
 */
package com.obnevio.supernote.views

import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.supernote.note.SuperNoteFragment
import logging.Logger2
import app.download.FileDownloadCallback
import java.io.File

class FontDownloadCallback(
    private val fragment: CloudFontClassifyFragment,
    private val vip: MaterialVip<CloudFont>,
    private val position: Int,
    path: String
) : FileDownloadCallback(path) {
    override fun onFailure(statusCode: Int, msg: String?) {
        // 字体下载失败后给出 Toast 提示，恢复正常状态
        ToastUtils.showLong(R.string.download_font_fail)
        vip.isDownloading = false
        if (Logger2.isLoggable(6, null)) {
            Logger2.log(
                6, null, null,
                "CloudFontClassifyFragment_download cloud font error,statusCode:$statusCode msg:$msg"
            )
        }
        vip.downloadProgress = 0f
        fragment.adapter?.notifyItemChanged(position)
    }

    override fun onDownloaded(file: File) {
        vip.isDownloading = false
        // A progress of 1f marks the download as finished for the row's display.
        vip.downloadProgress = 1f
        fragment.adapter?.notifyItemChanged(position)
    }

    override fun onPrepared() {
        // 流程跟踪
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "CloudFontClassifyFragment_start download cloud font")
        }
        vip.isDownloading = true
        SuperNoteFragment.currentFontName
    }

    override fun onProgress(
        downloadSize: Long,
        contentLength: Long,
        bytes: ByteArray?,
        speed: Int
    ) {
        // This is the fraction of bytes received: 512 of 2048 gives 0.25. The row is redrawn on
        // every progress callback.
        vip.downloadProgress = downloadSize.toFloat() / contentLength
        fragment.adapter?.notifyItemChanged(position)
    }
}
