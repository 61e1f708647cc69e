/*
 * Carries a menu entry's label, text color resource and text size, defaulting to 16.
 */
package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.R

data class ActionItem(val itemName: String?, val textColor: Int = R.color.collector_main_txt_color, val textSize: Float = 16f)
