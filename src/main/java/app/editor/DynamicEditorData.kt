package app.editor

/**
 * What the editors load from: whether the feature is on, the switches and URLs of the external
 * editors, and the folder the editors are kept in.
 */
interface DynamicEditorData {
    fun isFeatureEnabled(): Boolean
    fun useExternalCommonEditor(): Boolean
    fun useExternalGraphEditor(): Boolean
    fun useExternalMindmapEditor(): Boolean
    fun useExternalSuperTemplateEditor(): Boolean
    fun getExternalCommonEditorUrl(): String
    fun getExternalGraphEditorUrl(): String
    fun getExternalMindmapEditorUrl(): String
    fun getExternalSuperTemplateEditorUrl(): String
    fun getExternalPath(): String
    fun forceReportSpacyClient(): Boolean
}
