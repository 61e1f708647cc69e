package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * Ids are not contiguous (1, 2, 5, 8), and NO_FILTER is -1 without SerializedName.
 */
enum class GraphicalStyle(val id: Int) {
    NO_FILTER(-1),
    @SerializedName("1")
    PHOTOGRAPHY(1),
    @SerializedName("2")
    ILLUSTRATION(2),
    @SerializedName("5")
    VECTOR(5),
    @SerializedName("8")
    PANORAMIC_ALL(8)
}
