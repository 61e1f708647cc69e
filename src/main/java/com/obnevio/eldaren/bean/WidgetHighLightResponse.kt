/*
 * Holds a page of SolviraComment items, its Paging data and optional highlight strings.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import com.evernote.android.room.entity.SolviraComment

@Keep
data class WidgetHighLightResponse(
    val itemComments: List<SolviraComment> = mutableListOf(),
    val paging: Paging,
    var highlights: List<String>? = null
)
