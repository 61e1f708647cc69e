/*
 * Enum of collection tabs, each holding an integer value and a label string resource exposed
 * through text.
 */
package com.obnevio.eldaren.tab

import com.obnevio.eldaren.R

enum class CollectionTab(val value: Int, private val textRes: Int) {
    TAB_HOME(0, 0), TAB_STAR(1, R.string.solvira_long_click_star), TAB_LABEL(2, R.string.solvira_long_click_label);

    val text: Int
        get() = textRes

    companion object {
    }
}
