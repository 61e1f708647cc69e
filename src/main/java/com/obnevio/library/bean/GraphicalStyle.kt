package com.obnevio.library.bean

import oe.a_2

/**
 * Ids are not contiguous (1, 2, 5, 8), and NO_FILTER is -1 without a_2.
 */
enum class GraphicalStyle(val id: Int) {
    NO_FILTER(-1),
    @a_2("1")
    PHOTOGRAPHY(1),
    @a_2("2")
    ILLUSTRATION(2),
    @a_2("5")
    VECTOR(5),
    @a_2("8")
    PANORAMIC_ALL(8)
}
