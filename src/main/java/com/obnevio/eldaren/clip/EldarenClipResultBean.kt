/*
 * Holds the clip data returned by the server. It decides whether a clip counts as a usable video
 * clip and picks the URL to download from.
 */
package com.obnevio.eldaren.clip

import androidx.annotation.Keep

@Keep
data class EldarenClipResultBean(
    var baseURL: String = "",
    var title: String = "",
    val content: String = "",
    val imageSources: ArrayList<String>?,
    val siteName: String = "",
    val coverSrc: String?,
    val videoSources: ArrayList<String>?,
    val coverWidth: Int?,
    val coverHeight: Int?,
    var videoRedirectUrl: String? = null
) {
    /**
     * 是否是有效的视频剪藏
     */
    fun checkVideoValid(): Boolean {
        //有封面或者视频地址则是有效的视频剪藏
        return !coverSrc.isNullOrEmpty() || !videoSources.isNullOrEmpty()
    }

    /**
     * 获取真实下载地址
     */
    fun getRealDownloadUrl(originClipUrl: String): String {
        //抖音网页端的特殊处理
        return if (EldarenClipSourceUtil.isTiktokWebUrl(originClipUrl)) {
            var realUrl = videoSources?.firstOrNull() ?: ""
            if (realUrl.startsWith("/")) {
                realUrl = "https://www.iesdouyin.com$realUrl"
            } else {
                realUrl = "https://www.iesdouyin.com/$realUrl"
            }
            return realUrl
        } else {
            // Other links return the first video source unchanged, or an empty string when there
            // is none.
            videoSources?.firstOrNull() ?: ""
        }
    }

    override fun toString(): String {
        // content, the cover sizes and videoRedirectUrl are left out of this text.
        return "EldarenClipResultBean(baseURL='$baseURL', title='$title', imageSources=$imageSources, siteName='$siteName', coverSrc=$coverSrc, videoSources=$videoSources')"
    }
}
