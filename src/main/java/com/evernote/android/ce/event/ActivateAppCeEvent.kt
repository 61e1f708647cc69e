package com.evernote.android.ce.event

import com.evernote.android.ce.binding.CeApp

/**
 * An embedded app of the editor was activated, with its own message as payload.
 */
data class ActivateAppCeEvent(
        val app: CeApp? = null,
        val payload: String? = null
) : CeEvent(), java.io.Serializable
