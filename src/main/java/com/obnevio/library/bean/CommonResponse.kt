/*
 * Common response status: code, commonCode and msg, plus a data string that may be omitted.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep

@Keep
data class CommonResponse(
    val code:Int,
    val commonCode:String,
    val msg:String,
    val data:String = "",
)
