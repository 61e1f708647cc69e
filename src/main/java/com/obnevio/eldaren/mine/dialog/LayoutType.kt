/*
 * Pairs each of the two list layout modes with an integer code.
 */
package com.obnevio.eldaren.mine.dialog

enum class LayoutType(val type: Int) {
    STAGGERED_GRID(0),
    LIST(1)
}
