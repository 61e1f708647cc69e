package com.obnevio.library.bean

import oe.a_2

/**
 * Every constant carries an a_2 text equal to its id, 0 through 4.
 */
enum class FilterType(val id: Int) {
    @a_2("0")
    NONE_FILTER(0),
    @a_2("1")
    ORIENTATION(1),
    @a_2("2")
    COLOR_TYPE(2),
    @a_2("3")
    ASSET_FORMAT(3),
    @a_2("4")
    GRAPHICAL_STYLE(4)
}
