package com.evernote.android.ce.javascript.initializers

/** Whether templates are offered, where they come from, and whether their paywall shows. */
data class CommonEditorTemplateSettings(
        val isEnabled: Boolean,
        val url: String,
        val flag: Boolean,
        val showPayWall: Boolean
)
