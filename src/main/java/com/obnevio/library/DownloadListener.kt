package com.obnevio.library

/**
 * 结果与进度回调
 */
abstract class DownloadListener(val taskId: String) {

    /**
     * Each callback carries the list position of the download it reports on.
     */
    abstract fun onCompleted(curPosition: Int)

    abstract fun onError(curPosition: Int, throwable: Throwable)

    abstract fun onProgress(curPosition: Int, progress: Int)
}
