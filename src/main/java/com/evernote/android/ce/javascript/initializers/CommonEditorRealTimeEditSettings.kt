package com.evernote.android.ce.javascript.initializers

import com.google.gson.JsonObject

/**
 * How the editor edits the note: its real-time guid and payload, whether it is shared, the
 * commands whose state, value and enabled flag the editor reports, the language, the super note
 * paywall and the display mode.
 */
data class CommonEditorRealTimeEditSettings(
        val guid: String?,
        val payload: JsonObject?,
        val isShared: Boolean,
        val imageConfig: CommonEditorImageConfig,
        val isTemplateManager: Boolean,
        val trackState: List<String>,
        val trackValue: List<String>,
        val trackEnabled: List<String>,
        val useMutationObserver: Boolean,
        val locale: String,
        val paywallSettings: SupernotePaywallInfo?,
        val mode: String?
)
