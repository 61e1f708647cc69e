package com.obnevio.library

/**
 * 结果与进度回调
 */
abstract class DownloadListener(val name: String) {

    /**
     * Each callback carries the id of the download it reports on.
     */
    abstract fun onSuccess(id: Int)

    abstract fun onFailure(id: Int, error: Throwable)

    abstract fun onProgress(id: Int, progress: Int)
}
