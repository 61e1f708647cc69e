/*
 * Holds one page of collection items, with highlights, paging, a total and the place the list is
 * shown from.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.bean.Pagination

import eldaren.model.ShowFrom

/**
 * showFrom defaults to FROM_HOME.
 */
@Keep
data class GetCollectionItemListWithoutTagResponse(
    var items: List<Solvira> = ArrayList(),
    var highlights: List<String>? = null,
    var page: Pagination = Pagination(),
    var showFrom: ShowFrom = ShowFrom.FROM_HOME,
    val total: Int = 0
)
