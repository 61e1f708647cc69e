package com.evernote.android.ce.event

/**
 * An analytics event of the mind map editor.
 */
data class MindMappingAnalyticsEvent(
        val category: String = "",
        val action: String? = null,
        val label: String = ""
) : CeEvent()
