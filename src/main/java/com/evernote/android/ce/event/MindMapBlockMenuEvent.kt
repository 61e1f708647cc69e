package com.evernote.android.ce.event

/**
 * The editor asks for the menu of a mind map block.
 */
data class MindMapBlockMenuEvent(
        val pos: Int = 0,
        val outlineModeEnabled: Boolean = false,
        val threadList: List<String>? = null,
        val enml: String? = null,
        val hash: String? = null
) : CeEvent()
