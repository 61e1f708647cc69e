package com.obnevio.eldaren.bean

import androidx.annotation.Keep

/**
 *是否显示导航提示语
 */
@Keep
data class RxShowGuidTipsBean(
    val showGuidTips: Boolean = true
)
