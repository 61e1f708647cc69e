/*
 * Holds a sort option, whether it is selected and its order, which starts descending.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import solvira.SortOrder
import eldaren.model.SortOption

@Keep
data class SortBean(var sort: SortOption, var isSelect: Boolean = false, var orderBy: SortOrder = SortOrder.DESC) {

    /**
     * Toggles the order: DESC becomes ASC, and anything else becomes DESC.
     */
    fun clickValue() {
        orderBy = if (orderBy == SortOrder.DESC) {
            SortOrder.ASC
        } else {
            SortOrder.DESC
        }
    }

    /**
     * Reads sortContentFront while descending and sortContentBack otherwise.
     */
    val orderByDesc: Int
        get() = if (orderBy == SortOrder.DESC) {
            sort.sortContentFront
        } else {
            sort.sortContentBack
        }
}
