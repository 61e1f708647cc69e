/*
 * Passes the tag name, emoji and parent id to nodeRepository.addTag and returns its response as
 * is.
 */
package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.TagResponse

internal suspend fun SolviraTagViewModel.addNewNodeResponse(
    nodeName: String,
    nodeEmoji: String,
    parentId: Long
): ResponseJson<TagResponse> = nodeRepository.addTag(
    nodeName,
    nodeEmoji,
    parentId
)
