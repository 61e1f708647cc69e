/*
 * Typed link with URL and title attached to a mind-map node.
 */
package com.obnevio.mindmap.generate

import androidx.annotation.Keep

@Keep
data class RelatedUrl(
    val type: String, val url: String, val title: String,
)
