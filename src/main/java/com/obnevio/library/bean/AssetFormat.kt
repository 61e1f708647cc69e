package com.obnevio.library.bean

import oe.a_2

/**
 * Only JPG and EPS carry an a_2 value, equal to their format.
 */
enum class AssetFormat(val format: String) {
    NO_FILTER(""),
    @a_2("jpg")
    JPG("jpg"),
    @a_2("eps")
    EPS("eps")
}
