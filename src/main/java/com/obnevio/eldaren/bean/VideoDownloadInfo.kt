/*
 * Mutable download state for one video: file, status, progress text and error type.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
class VideoDownloadInfo {

    var resourceFiles: ResourceFile? = null

    var status: VideoDownloadStatus = VideoDownloadStatus.DOWNLOAD_DID_NOT

    var downProgress: String = ""

    var errorType: DownloadErrorType? = null
}
