/*
 * Optional markup and base64 payload for a mind map block module.
 */
package com.obnevio.supernote.outline.bean

import androidx.annotation.Keep

@Keep
data class MindMapBlockModuleInfo(
    val enml: String? = null,
    val base64: String? = null
)
