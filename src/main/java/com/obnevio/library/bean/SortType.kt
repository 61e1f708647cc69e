package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * Sort order of the third-party material search.
 */
enum class SortType(val id: Int) {
    @SerializedName("1")
    BEST(1),
    @SerializedName("2")
    TIME(2)
}
