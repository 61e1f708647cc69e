package com.evernote.android.ce.event

/**
 * The editor asks to download a resource.
 */
data class DownloadResourceEvent(
        val hash: String = "",
        val href: String? = null
) : CeEvent()
