/*
 * Not a data class, so equals compares identity; all six fields default to null.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
class SolviraImgInfo(
    var hash: String? = null,
    val width: Int? = null,
    var height: Int? = null,
    val size: Long? = null,
    var mime: String? = null,
    var originPath: String? = null
)
