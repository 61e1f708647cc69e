/*
 * Gson reads totalMax as an Int and sizeMax as a Long from the JSON keys of the same names.
 */
package com.obnevio.eldaren.mine.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CollectorPaywall(
    @SerializedName("totalMax")
    val totalMax: Int,
    @SerializedName("sizeMax")
    val sizeMax: Long
)
