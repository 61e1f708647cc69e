/*
 * Request body with a required item GUID, optional content, version, resource list and thumbnail,
 * and two separate Boolean flags.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep
import com.evernote.android.room.entity.SolviraRes

@Keep
data class SaveSolviraContentRequest(
    val itemGuid: String,
    val content: String?,
    val itemVersion: String?,
    val resourceFilesSet: Boolean,
    val thumbnailSet: Boolean,
    val resourceFiles: List<SolviraRes>?,
    val thumbnail: Thumbnial?
)
