/*
 * Wraps a non-null list of SolviraComment under itemComment; the list itself may be empty.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep
import com.evernote.android.room.entity.SolviraComment

@Keep
data class UpdateSolviraCommentRequest(
    val itemComment: List<SolviraComment>
)
