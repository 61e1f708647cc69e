package com.obnevio.library.bean

/**
 * Field of a material that a library search matched, as listed in MaterialInfoBean.matchedFields.
 */
enum class MatchType(val value: String) {
    TITLE("title")
}
