package com.obnevio.eldaren.editor

import androidx.annotation.Keep

/**
 * 修改字体大小的数据
 */
@Keep
data class CollectionNoteChangeFontSizeData(
    val percentNumber: Int
)
