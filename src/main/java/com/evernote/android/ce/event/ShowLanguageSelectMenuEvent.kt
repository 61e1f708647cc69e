package com.evernote.android.ce.event

/**
 * The editor asks for the language menu of a code block.
 */
data class ShowLanguageSelectMenuEvent(
        val pos: Int = 0,
        val index: Int = 0,
        val languages: List<String>? = null
) : CeEvent()
