package com.evernote.android.ce.event

/**
 * The editor asks for the language menu of a code block. Each language has a display name and the
 * alias the editor knows it by.
 */
data class ShowLanguageSelectMenuEvent(
        val pos: Int = 0,
        val index: Int = 0,
        val languages: List<Language> = emptyList()
) : CeEvent() {

    data class Language(val name: String = "", val alias: String = "")
}
