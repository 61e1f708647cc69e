/*
 * Three font size levels, each carrying a size value: 80, 100 or 125.
 */
package com.obnevio.eldaren.dialog

enum class FontSizeLevel(val fontSize: Int) {
    SMALL(80), DEFAULT(100), LARGE(125)
}
