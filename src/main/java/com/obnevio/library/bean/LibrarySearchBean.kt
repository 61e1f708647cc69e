/*
 * One page of search results: a nullable materials list and a hasMore flag, mapped by
 * SerializedName.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

data class LibrarySearchBean(
        @SerializedName("hasMore") val hasMore: Boolean,
        @SerializedName("materials") val materials: List<MaterialInfoBean>?
)
