package com.obnevio.library.bean

import oe.a_2

/**
 * NO_FILTER is -1 without a_2. Each other a_2 text equals its id.
 */
enum class ColorType(val id: Int) {
    NO_FILTER(-1),
    @a_2("2")
    CHROMA(2),
    @a_2("1")
    MONOCHROME(1)
}
