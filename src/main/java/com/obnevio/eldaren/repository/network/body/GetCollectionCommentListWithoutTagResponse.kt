/*
 * Holds one page of collection comments, with its paging state and a total count.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

import com.evernote.android.room.entity.SolviraComment
import com.obnevio.eldaren.bean.Pagination

/**
 * The highlights stay null when the reply carries none.
 */
@Keep
data class GetCollectionCommentListWithoutTagResponse(
    val comments: List<SolviraComment> = ArrayList(),
    val page: Pagination = Pagination(),
    var highlights: List<String>? = null,
    val total: Int = 0
)
