package com.evernote.android.ce.event

/**
 * Content was copied; state is the resource state.
 */
data class CopyEvent(
        val state: String? = null
) : CeEvent()
