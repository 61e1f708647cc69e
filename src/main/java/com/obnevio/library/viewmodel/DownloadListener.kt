/*
 * Bridges a callback-based file download to a suspended coroutine. The caller passes its
 * continuation and a save path. A successful download resumes the continuation with the file, a
 * failure resumes it with null, and the start and progress callbacks only log.
 */
package com.obnevio.library.viewmodel

import app.download.FileDownloadCallback
import com.obnevio.material.vip.common.bean.MaterialVip
import logging.Logger2
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the continuation with the downloaded file, or with null when the download fails.
 */
class DownloadListener(
    private val continuation: Continuation<File?>, vip: MaterialVip<*>,
    filePath: String
) :FileDownloadCallback(filePath) {
    override fun onDownloaded(file: File) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "LibraryDetailViewModel download complete ${file.absolutePath}] ")
        }
        // This hands the file to the coroutine suspended in suspendCoroutine, and a continuation
        // may be resumed only once.
        continuation.resume(file)
    }

    override fun onPrepared() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "LibraryDetailViewModel download start ")
        }
    }

    override fun onProgress(
        downloadLength: Long, totalLength: Long, bytes: ByteArray?,
        count: Int
    ) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(
                4, null, null,
                "LibraryDetailViewModel download progres downloadLength :$downloadLength totalLength $totalLength"
            )
        }
    }

    override fun onFailure(code: Int, message: String?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "LibraryDetailViewModel download error $message] ")
        }
        // Null rather than an exception, so the caller sees a failed download as a missing file.
        continuation.resume(null)
    }
}
