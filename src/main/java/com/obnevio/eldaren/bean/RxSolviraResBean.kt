package com.obnevio.eldaren.bean

import androidx.annotation.Keep

/**
 * Only solviraGuid is required; thumbnail and its dimensions may each be null.
 */
@Keep
data class RxSolviraResBean constructor(
    /**
     *收藏集Guid
     */
    var solviraGuid: String,

    // 封面图Url
    var thumbnail: String?,

    // 封面图宽度
    var thumbnailWidth: Int?,

    // 封面图高度
    var thumbnailHeight: Int?
)
