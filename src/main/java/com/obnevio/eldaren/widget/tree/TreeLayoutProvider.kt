package com.obnevio.eldaren.widget.tree

import android.view.ViewGroup

/**
 * Sizes a tree list lays its rows out with, in pixels. The defaults fill the width, let each row
 * wrap its content, indent nothing and use one column.
 */
interface TreeLayoutProvider {
    fun contentWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    fun itemHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    fun indentWidth(): Int = 0

    fun spanCount(): Int = 1
}
