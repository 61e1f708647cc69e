/*
 * Carries one startCheck flag, true by default, declared private so no getter is exposed.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class RxCheckRemindClipperBean(
    private val startCheck: Boolean = true
)
