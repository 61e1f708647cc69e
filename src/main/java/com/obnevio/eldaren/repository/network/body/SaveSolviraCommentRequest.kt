/*
 * Request body carrying SolviraComment entries to add, sent under the addItemComment key.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

import com.evernote.android.room.entity.SolviraComment

@Keep
data class SaveSolviraCommentRequest(
    val addItemComment: List<SolviraComment>,
)
