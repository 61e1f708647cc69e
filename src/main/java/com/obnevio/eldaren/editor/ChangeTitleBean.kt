/*
 * Holds a title string; @Keep stops its field from being shrunk or renamed.
 */
package com.obnevio.eldaren.editor

import androidx.annotation.Keep

@Keep
data class ChangeTitleBean(
    val title: String
)
