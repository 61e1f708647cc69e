package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * Kind of a third-party material; only images are supported.
 */
enum class ThirdPartyMaterialType(val id: Int) {
    @SerializedName("-1")
    NOT_SUPPORT_MATERIAL_TYPE(-1),
    @SerializedName("1")
    IMAGE_TYPE(1)
}
