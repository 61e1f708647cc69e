package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * Every constant carries an SerializedName text equal to its id, 0 through 4.
 */
enum class FilterType(val id: Int) {
    @SerializedName("0")
    NONE_FILTER(0),
    @SerializedName("1")
    ORIENTATION(1),
    @SerializedName("2")
    COLOR_TYPE(2),
    @SerializedName("3")
    ASSET_FORMAT(3),
    @SerializedName("4")
    GRAPHICAL_STYLE(4)
}
