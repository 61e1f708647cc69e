/*
 * Optional attachment fields: markup, URL, hash, MIME type and file name.
 */
package com.obnevio.supernote.outline.bean

import androidx.annotation.Keep

@Keep
data class MindMapBlockAttachment(
    val enml: String? = null,
    val url: String? = null,
    val hash: String? = null,
    val mime: String? = null,
    val filename: String? = null
)
