/*
 * Response holder with a message, numeric code and optional Group read through getData.
 */
package com.obnevio.eldaren.abtest

import androidx.annotation.Keep

@Keep
data class WinGroupResult(
    val message: String,
    val code: Long,
    private val data: Group?
) {
    fun getData(): Group? = data
}
