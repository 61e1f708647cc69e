/*
 * Tags a list item with one of the four CATEGORY constants in type, along with a selection flag
 * and an optional image or skin.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
class SkinItemBean {
    companion object {
        const val CATEGORY_PIC_TITLE = 0
        const val CATEGORY_PIC = 1
        const val CATEGORY_SKIN_TITLE = 2
        const val CATEGORY_SKIN = 3
    }

    var type: Int = 0

    var isSelected: Boolean = false

    var backgroundImage: BackgroundImage? = null

    var skin: SkinInfo? = null
}
