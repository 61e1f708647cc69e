/*
 * Holds a theme name; @Keep stops its field from being shrunk or renamed.
 */
package com.obnevio.eldaren.editor

import androidx.annotation.Keep

@Keep
data class ChangeThemeBean(
    val theme: String
)
