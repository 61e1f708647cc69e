package com.evernote.android.ce.event

/**
 * The editor asks for the menu of a link.
 */
data class LinkMenuEvent(
        val pos: Int = 0,
        val href: String = "",
        val special: Boolean? = null,
        val outlineModeEnabled: Boolean = false,
        val threadList: List<String>? = null,
        val canAddThread: Boolean? = null
) : CeEvent()
