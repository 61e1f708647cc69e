/*
 * Wraps an optional VideoDownloadInfo, which is null unless one is passed in.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class VideoDownloadResponse(var videoDownloadInfo: VideoDownloadInfo? = null)
