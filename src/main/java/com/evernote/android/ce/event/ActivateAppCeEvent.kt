package com.evernote.android.ce.event

/**
 * An embedded app of the editor was activated, with its own message as payload.
 */
data class ActivateAppCeEvent(
        val app: String? = null,
        val payload: String? = null
) : CeEvent()
