/*
 * Response body with an item's tags in three lists; each list may be null, so readers must check
 * before use.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep
import com.evernote.android.room.entity.SolviraRelationNode
import com.evernote.android.room.entity.SolviraTagRecord

@Keep
data class SolviraGetTagsResponse(
    val selectedTags: ArrayList<SolviraTagRecord>?,
    val smartTags: ArrayList<String>?,
    val newlyAddedTags: ArrayList<SolviraRelationNode>?
)
