/*
 * Tracks the download of one cloud font and reports the outcome. Each override updates the shared
 * MaterialVip's downloading flag or downloadProgress, then pushes the item to the fragment through
 * GetCloudFontsInfoHandler.forwardVipToFragment so the UI reflects every change. onPrepared marks
 * the start and onProgress reports fractions. onDownloaded and onFailure each call the result
 * callback once, with a Font or null, and clear downloading.
 */
package com.obnevio.note.composer.richtext.ce.event

import app.download.FileDownloadCallback
import com.evernote.android.ce.event.Font
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.bean.CloudFont
import logging.Logger2
import java.io.File

/**
 * filePath is handed to the FileDownloadCallback base, and the callback lambda receives the
 * finished Font or null.
 */
class CloudFontDownloadCallback internal constructor(
    private val fontManager: GetCloudFontsInfoHandler,
    private val materialVip: MaterialVip<CloudFont>,
    private val callback: (Font?) -> Unit,
    private val context: CeEventContext,
    filePath: String
) : FileDownloadCallback(filePath) {
    override fun onDownloaded(file: File) {
        // Progress is set to 1.0 before the file check, so a missing file still ends at 1.0 with
        // downloading false.
        materialVip.downloadProgress = 1.0f
        val filePath: String
        if (file.exists()) {
            val logger = Logger2.instance
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "GetCloudFontsInfoHandler_send download font info to ce")
            }
            filePath = file.path
            callback(GetCloudFontsInfoHandler.toFont(materialVip, filePath))
        } else {
            // A null result tells the caller no font is available; FontDownloadQueueCallback then
            // skips caching but still moves on.
            callback(null)
            val logger = Logger2.instance
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "GetCloudFontsInfoHandler_not find cloud font file!")
            }
        }
        // The result callback has already run, so any work it starts happens while this item still
        // reports downloading as true.
        materialVip.downloading = false
        GetCloudFontsInfoHandler.forwardVipToFragment(fontManager, materialVip, context)
    }

    override fun onProgress(downloaded: Long, total: Long, buffer: ByteArray, length: Int) {
        // The fraction is bytes so far over total bytes, e.g. 512 of 2048 gives 0.25.
        materialVip.downloadProgress = downloaded.toFloat() / total.toFloat()
        GetCloudFontsInfoHandler.forwardVipToFragment(fontManager, materialVip, context)
    }

    override fun onPrepared() {
        materialVip.downloading = true
        GetCloudFontsInfoHandler.forwardVipToFragment(fontManager, materialVip, context)
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "GetCloudFontsInfoHandler_start download cloud font")
        }
    }

    override fun onFailure(statusCode: Int, message: String) {
        // Progress is reset to 0 so a failed item shows no partial progress.
        materialVip.downloadProgress = 0.0f
        materialVip.downloading = false
        callback(null)
        GetCloudFontsInfoHandler.forwardVipToFragment(fontManager, materialVip, context)
        val logger = Logger2.instance
        if (logger.isLoggable(6, null)) {
            logger.log(6, null, null, "GetCloudFontsInfoHandler_" + "download cloud font error," + "statusCode:" + statusCode + " msg:" + message)
        }
    }
}
