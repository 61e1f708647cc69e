/*
 * Batch of item GUIDs for a nullable collection GUID; both comment flags default to false.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class PublishCollectionItemBatchRequest(
    val collectionGuid: String?,
    val itemGuids: List<String>,
    val isCommentPublishSet: Boolean = false,
    val isCommentPublish: Boolean = false
)
