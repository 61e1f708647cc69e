package com.obnevio.note.composer.richtext.command

import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleState
import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleValue

/** The editor's style at the cursor: which styles are on, which may be used, and their values. */
interface CeStyleSnapshot {
    fun activeStyle(): CommonEditorStyleState

    fun enabledStyle(): CommonEditorStyleState

    fun styleValue(): CommonEditorStyleValue
}
