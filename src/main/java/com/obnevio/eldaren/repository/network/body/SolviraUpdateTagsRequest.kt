/*
 * Pairs an item GUID with a nullable list of SolviraTagRecord entries.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep
import com.evernote.android.room.entity.SolviraTagRecord

@Keep
data class SolviraUpdateTagsRequest(
    val itemGuid: String,
    val itemTags: List<SolviraTagRecord>?
)
