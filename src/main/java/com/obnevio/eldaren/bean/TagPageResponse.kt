/*
 * Pairs a nullable list of tags with paging details for one page.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import com.evernote.android.room.entity.SolviraTag

@Keep
data class TagPageResponse(
    var tags: List<SolviraTag>? = null,
    var paging: Paging
)
