package com.evernote.android.ce.event

/**
 * The editor asks for the download state of a resource.
 */
data class FetchResourceStateEvent(
        val hash: String = ""
) : CeEvent()
