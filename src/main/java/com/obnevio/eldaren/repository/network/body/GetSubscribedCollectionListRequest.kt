/*
 * Request body carrying an optional, mutable page for the subscribed collection list.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
class GetSubscribedCollectionListRequest {
    var page: Pagination? = null
}
