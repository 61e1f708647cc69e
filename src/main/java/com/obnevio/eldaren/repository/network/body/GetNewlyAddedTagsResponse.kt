package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep
import com.evernote.android.room.entity.SolviraRelationNode

/**
 * 新增标签数
 * @param newlyAddedTags ArrayList<SolviraRelationNode>? 新增标签
 * @param newlyTagNum Int 新增标签数
 * @constructor
 */
@Keep
data class GetNewlyAddedTagsResponse(
    val newlyAddedTags : ArrayList<SolviraRelationNode>?,
    val newlyTagNum :Int
)
