package com.evernote.android.ce.event

/**
 * The editor asks for the cloud fonts a note uses.
 */
data class FontsInfo(
        val fonts: List<Font> = emptyList()
) : CeEvent()
