package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * NO_FILTER is -1 without SerializedName. Each other SerializedName text equals its id.
 */
enum class ColorType(val id: Int) {
    NO_FILTER(-1),
    @SerializedName("2")
    CHROMA(2),
    @SerializedName("1")
    MONOCHROME(1)
}
