package com.evernote.android.ce.javascript.initializers

/**
 * The setup the note editor page is started with (sent to it as JSON): which app and templates it
 * runs, whether the note may be edited, and the settings of the real-time session, the templates,
 * the user and the note.
 */
data class CommonEditorSetup(
        val isEnabled: Boolean,
        val realTimeEditSettings: CommonEditorRealTimeEditSettings,
        val templateSettings: CommonEditorTemplateSettings?,
        val userSettings: CommonEditorUserSettings,
        val noteSettings: CommonEditorNoteSettings?,
        val isEditable: Boolean,
        val app: String,
        val templatePaths: List<String>,
        val appId: String,
        val environment: CommonEditorEnvironment,
        val realTimeConfig: RealTimeConfig?,
        val theme: String,
        val isPreview: Boolean
)
