package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * Only JPG and EPS carry an SerializedName value, equal to their format.
 */
enum class AssetFormat(val format: String) {
    NO_FILTER(""),
    @SerializedName("jpg")
    JPG("jpg"),
    @SerializedName("eps")
    EPS("eps")
}
