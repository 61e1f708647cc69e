/*
 * Wraps a single LayoutType value, and @Keep stops code shrinking from removing it.
 */
package com.obnevio.eldaren.mine.bean

import androidx.annotation.Keep
import com.obnevio.eldaren.mine.dialog.LayoutType

@Keep
data class LayoutManagerInfo(
    val layoutManagerType: LayoutType
)
