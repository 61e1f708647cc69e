/*
 * Answers the editor settings interface from live values: the feature switch from
 * ServiceLocator.features(), the four use-external flags and four URLs from Pref.Test entries, and
 * the external path from the file manager. Nothing is cached, so each call reads the current value
 * and a changed preference shows up on the next call.
 */
package com.evernote

import app.editor.DynamicEditorData
import com.evernote.util.ServiceLocator

class ExternalEditorConfig internal constructor() : DynamicEditorData {
    override fun isFeatureEnabled(): Boolean {
        // Enabled means not disabled: the result is the negation of isFeatureDisabled.
        return !ServiceLocator.features().isFeatureDisabled
    }
    override fun useExternalCommonEditor(): Boolean {
        return Pref.Test.KEY_USE_EXTERNAL_COMMON_EDITOR.value()
    }
    override fun useExternalGraphEditor(): Boolean {
        return Pref.Test.KEY_USE_EXTERNAL_GRAPH_EDITOR.value()
    }
    override fun useExternalMindmapEditor(): Boolean {
        return Pref.Test.KEY_USE_EXTERNAL_MINDMAP_EDITOR.value()
    }
    override fun useExternalSuperTemplateEditor(): Boolean {
        return Pref.Test.KEY_USE_EXTERNAL_SUPER_TEMPLATE_EDITOR.value()
    }
    override fun getExternalCommonEditorUrl(): String {
        return Pref.Test.EXTERNAL_COMMON_EDITOR_URL.value()
    }
    override fun getExternalGraphEditorUrl(): String {
        return Pref.Test.EXTERNAL_GRAPH_EDITOR_URL.value()
    }
    override fun getExternalMindmapEditorUrl(): String {
        return Pref.Test.EXTERNAL_MINDMAP_EDITOR_URL.value()
    }
    override fun getExternalSuperTemplateEditorUrl(): String {
        return Pref.Test.EXTERNAL_SUPER_TEMPLATE_EDITOR_URL.value()
    }
    override fun getExternalPath(): String {
        // The path comes from the file manager returned by ServiceLocator.file() on every call.
        val fileManager = ServiceLocator.file()
        return fileManager.externalRootPath
    }

    override fun forceReportSpacyClient(): Boolean {
        return Pref.Test.FORCE_REPORT_SPACY_CLIENT.value()
    }
}
