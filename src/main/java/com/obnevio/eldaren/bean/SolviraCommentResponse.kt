/*
 * Comments default to an empty mutable list, paging must be given, and highlights stays null until
 * assigned.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import com.evernote.android.room.entity.SolviraComment

@Keep
data class SolviraCommentResponse(
    val comments: MutableList<SolviraComment> = mutableListOf(),
    val paging: Paging,
    var highlights: MutableList<String>? = null
)
