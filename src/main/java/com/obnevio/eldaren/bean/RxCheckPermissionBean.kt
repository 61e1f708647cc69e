package com.obnevio.eldaren.bean

import androidx.annotation.Keep

/**
 *检测是否有无权限，从而是否显示申请权限相关组件
 */
@Keep
data class RxCheckPermissionBean(
    val showAskPermission: Boolean = true
)
