/*
 * Holds a color int together with its display name.
 */
package com.obnevio.eldaren.adapter

import androidx.annotation.ColorInt

data class PictureColorItem (@ColorInt val color: Int, val colorName: String)
