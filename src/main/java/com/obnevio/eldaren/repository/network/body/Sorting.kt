/*
 * Mutable pair of sort type and sort order, both non-null var fields.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep
import solvira.SortOrder
import solvira.SortType

@Keep
data class Sorting(
    var sortingType: SortType,
    var orderType: SortOrder
)
