/*
 * Holds an owner flag that defaults to false, paging state and a nullable item list.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.obnevio.eldaren.bean.SolviraPublishItem

@Keep
class ListCollectionResponse {
    var isOwner: Boolean = false

    /**
     * Gson reads this from either a "page" or a "paging" key.
     */
    @SerializedName(value = "page", alternate = ["paging"])
    var paging: Pagination? = null
    var items: List<SolviraPublishItem>? = null
}
