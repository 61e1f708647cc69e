package com.evernote.android.ce.event

/**
 * The note content changed in a module.
 */
data class ContentChangedCeEvent(
        val module: String? = null
) : CeEvent()
