/*
 * Carries the search type, item types, sorts, keyword, tag ids and paging for a collection item
 * query. Called with no arguments, it searches ALL types with no collection filter.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

import com.obnevio.eldaren.bean.Paging

import solvira.CollectionFilter
import solvira.SolviraType
import solvira.ResourceType

@Keep
data class GetCollectionItemListRequest(
    var searchType: SolviraType = SolviraType.ALL,
    val itemType: List<ResourceType> = ArrayList(),
    val sorts: List<Sorting>? = null,
    val autoSearch: CollectionFilter = CollectionFilter.NONE,
    var keyword: String? = null,
    var tagIds: List<Long>? = null,
    var page: Paging = Paging(),
    var filterPublished: Boolean = false
) {
    /**
     * Left empty so that extension functions can be attached to the class.
     */
    companion object
}
