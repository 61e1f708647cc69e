package com.obnevio.eldaren.editor

import androidx.annotation.Keep

/**
 * 修改行间距的数据
 */
@Keep
data class CollectionNoteChangeRowSpaceSizeData(
        val percentNumber: Int = 100
)
