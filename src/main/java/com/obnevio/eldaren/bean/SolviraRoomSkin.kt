/*
 * Immutable value holding a required url, an optional title and an Int type.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class SolviraRoomSkin constructor(
        val url: String,
        val title: String? = null,
        val type: Int = 0)
