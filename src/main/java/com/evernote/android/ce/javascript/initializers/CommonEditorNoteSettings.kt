package com.evernote.android.ce.javascript.initializers

/**
 * The note being edited: its source, title, notebook, content class, guid and tag; whether the
 * account's service level applies rather than the note's.
 */
data class CommonEditorNoteSettings(
        val source: String = "",
        val sourceApp: String = "",
        val title: String = "",
        val notebookGuid: String? = null,
        val contentClass: String? = null,
        val guid: String? = null,
        val tag: String = "",
        val useAccountLevel: Boolean
)
