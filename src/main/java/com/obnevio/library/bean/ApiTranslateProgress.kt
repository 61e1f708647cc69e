/*
 * Translate progress response: a CommonResponse plus an integer progress, kept by @Keep.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep

@Keep
data class ApiTranslateProgress(
    val commonResponse:CommonResponse,
    val progress:Int,
)
