/*
 * Editor setup settings: theme, height and bottom padding, toolbar options, font and line-height
 * percentages, editability, language, attachments and the light-note size cap. Unset values
 * default to FontSizeLevel.DEFAULT, 100, true and lightNoteMaxSize.
 */
package com.obnevio.eldaren.editor

import androidx.annotation.Keep
import com.evernote.android.ce.eldaren.AttachmentInfo
import com.obnevio.eldaren.dialog.FontSizeLevel

@Keep
data class SetUpData(
    val theme: String,
    val editorHeight: Int,
    val webviewPaddingBottom: Int,
    val withoutFontOrListActions: Boolean,
    val fontSizePercentNumber: Int = FontSizeLevel.DEFAULT.fontSize,
    val lineHeightPercentNumber: Int = 100,
    val editable: Boolean = true,
    val maxSize: Int = lightNoteMaxSize,
    val lang: String,
    val resources: List<AttachmentInfo>?
)
