package com.evernote.android.ce.event

/**
 * A link between two notes is removed.
 */
data class RemoveBiDirectionalLink(
        val hash: String? = null,
        val href: String? = null
) : CeEvent()
