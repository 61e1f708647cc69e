/*
 * Holds a non-null list of relation-node trees for top tags.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import com.evernote.android.room.entity.SolviraRelationNode

@Keep
data class TopTagResponse(
    var tagTrees: List<SolviraRelationNode>
)
