package com.obnevio.eldaren.clip

import androidx.annotation.Keep
import com.evernote.android.room.entity.Solvira

/**
 * Defaults describe an unsuccessful clip with no solvira and an empty error reason.
 */
@Keep
data class EldarenClipResult(
    /*
    剪藏链接
     */
    var clipUrl: String,
    /*
        剪藏是否成功
         */
    var iSClipSuccess: Boolean = false,
    /*
        抓藏实体
         */
    var solvira: Solvira? = null,

    /*
    抓藏失败原因
     */
    var clipErrorReason: String = "",
    /*
        是否是外部剪藏
         */
    var isOutClip: Boolean = false
)
