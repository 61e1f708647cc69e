/*
 * Bundles the values used to start the editor; serialize defaults to "" and line height to 100
 * percent.
 */
package com.obnevio.eldaren.editor

import androidx.annotation.Keep
import com.evernote.android.ce.eldaren.LightNoteTagBean

/**
 * 初始化参数
 */
@Keep
data class CollectionNoteSetUpData(
    val html: String,
    val title: String,
    val theme: String,
    val serialize: String = "",
    val fontSizePercentNumber: Int,
    val lineHeightPercentNumber: Int = 100,
    val tags: List<LightNoteTagBean>,
    val lang: String
) {

    /**
     * Shows only title, serialize and font size, leaving out html, theme, tags, lang and line
     * height.
     */
    override fun toString(): String {
        return "CollectionNoteSetUpData(title='$title', serialize='$serialize', fontSizePercentNumber=$fontSizePercentNumber)"
    }
}
