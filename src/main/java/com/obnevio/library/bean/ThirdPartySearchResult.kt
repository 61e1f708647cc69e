/*
 * One page of third-party material search results, parsed by Gson, with paging counts mapped from
 * their JSON field names.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

data class ThirdPartySearchResult(
    @SerializedName("data")
    val data: List<ThirdPartyMaterial>,
    @SerializedName("totalCount")
    val totalCount: Int,
    @SerializedName("totalPage")
    val totalPage: Int,
    @SerializedName("perPage")
    val perPage: Int,
    @SerializedName("curPage")
    val curPage: Int
)
