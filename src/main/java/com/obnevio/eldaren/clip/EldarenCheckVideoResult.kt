/*
 * Carries the result of checking a clip link for video: the link, the outside-clip flag, a success
 * flag that defaults to true, and the server data.
 */
package com.obnevio.eldaren.clip

import androidx.annotation.Keep

@Keep
data class EldarenCheckVideoResult(
    /*
    剪藏链接
     */
    var clipUrl: String,

    /*
    是否是外部剪藏
     */
    var isOutClip: Boolean = false,
    /*
    结果是否成功，默认为true
     */
    var isSuccess: Boolean = true,

    /*
    服务端数据
     */
    var result: EldarenClipResultBean? = null
) {

    /*
        是否携带视频地址
         */
    fun hasVideo(): Boolean {
        // This is true only when result and videoSources are both non-null and the list has items;
        // null at either level gives false.
        return result?.videoSources?.isEmpty() == false
    }
}
