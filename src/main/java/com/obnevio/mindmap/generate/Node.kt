/*
 * Serializable mind-map tree node; @Keep preserves its field names for Gson JSON.
 */
package com.obnevio.mindmap.generate

import androidx.annotation.Keep

@Keep
data class Node(
    val id: String,
    val name: String,
    val parent: String? = null,
    val relatedUrl: RelatedUrl? = null,
    val children: MutableList<Node>? = null,
)
