/*
 * Pairs a non-null integer code with a non-null message; ResponseJson reads code.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class ResponseStatus(
    /**
     * 状态
     */
    val code: Int,
    /**
     * 信息
     */
    val message: String)
