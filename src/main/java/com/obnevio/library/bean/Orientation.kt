package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * Image orientation filter of the third-party material search; NO_FILTER is -1 without
 * SerializedName.
 */
enum class Orientation(val id: Int) {
    NO_FILTER(-1),
    @SerializedName("1")
    HORIZONTAL(1),
    @SerializedName("2")
    VERTICAL(2),
    @SerializedName("3")
    SQUARE(3)
}
