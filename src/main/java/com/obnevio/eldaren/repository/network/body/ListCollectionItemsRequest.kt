/*
 * Mutable holder of pagination, sorting and collection GUID, with every field defaulting to null.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
class ListCollectionItemsRequest {
    var page: Pagination? = null
    var sorts: Sorting? = null
    var collectionGuid: String? = null
}
