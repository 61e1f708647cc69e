/*
 * Holds a sort option, a sort order, content-type filters, an optional AiScreenType and an origin.
 * It is Serializable so it can be passed whole, and its defaults are SORT_TIME, DESC, only
 * TYPE_NO_LIMIT, and FROM_HOME.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import java.io.Serializable
import solvira.SortOrder
import eldaren.model.AiScreenType
import eldaren.model.ShowFrom
import eldaren.model.SortOption
import eldaren.model.TypeFilterOption

@Keep
data class ScreenResultBean(var sort: SortOption = SortOption.SORT_TIME, var orderBy: SortOrder = SortOrder.DESC,
        var contentTypeList: MutableList<TypeFilterOption> = mutableListOf(
                TypeFilterOption.TYPE_NO_LIMIT
        ),
        var article: AiScreenType? = null,
        var showFrom: ShowFrom = ShowFrom.FROM_HOME) : Serializable
