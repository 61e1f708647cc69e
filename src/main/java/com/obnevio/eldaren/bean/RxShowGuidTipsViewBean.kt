package com.obnevio.eldaren.bean

import androidx.annotation.Keep

/**
 *是否显示导航提示语
 */
@Keep
data class RxShowGuidTipsViewBean(
    var marginTop: Int = 0,
    val showGuidTips: Boolean = true
)
