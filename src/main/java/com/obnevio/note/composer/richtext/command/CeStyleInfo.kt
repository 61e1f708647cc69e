package com.obnevio.note.composer.richtext.command

import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleState
import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleValue

/**
 * A style update from the editor: [styleState] the styles on at the cursor, [styleEnabledState]
 * those that may be used there, [styleValue] the values (heading, font size, colors).
 */
data class CeStyleInfo(
    val styleEnabledState: CommonEditorStyleState,
    val styleState: CommonEditorStyleState,
    val styleValue: CommonEditorStyleValue
) : CeStyleSnapshot {
    override fun activeStyle() = styleState

    override fun enabledStyle() = styleEnabledState

    override fun styleValue() = styleValue
}
