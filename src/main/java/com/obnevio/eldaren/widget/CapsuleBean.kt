/*
 * Holds a tag's display name and id as a plain value type.
 */
package com.obnevio.eldaren.widget

import androidx.annotation.Keep

@Keep
data class CapsuleBean(
    val tagName: String,
    val tagId: String,
)
