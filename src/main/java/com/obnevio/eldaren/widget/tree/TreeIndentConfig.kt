/*
 * Pixel values from which the adapter computes each row's left padding.
 */
package com.obnevio.eldaren.widget.tree

interface TreeIndentConfig {
    fun getMaxPadding(): Int

    fun getMinPadding(): Int

    fun getLevelOffset(): Int

    fun getIndentWidth(): Int
}
