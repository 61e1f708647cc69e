/*
 * Opens the graph editor in one of three ways: a direct IP URL goes straight to the callback, any
 * other configured URL goes through ExternalEditorLoader, and otherwise the callback gets a
 * built-in composer value. The simple flag selects both the bidirectional fallback and the
 * simple.html entry page.
 */
package app.editor

import android.text.TextUtils
import composer.ComposerType
import composer.EditorUrlSink

class GraphEditor(
    kind: ComposerType?,
    data: DynamicEditorData,
    private val simple: Boolean): EditorBase(kind, data) {

    override fun open(callback: EditorLoadCallback) {
        val clientReady = data.useExternalGraphEditor()
        val link = data.getExternalGraphEditorUrl()
        // The external editor is used only when all three hold: the feature is enabled, the
        // external graph editor is chosen, and the URL is non-empty. Both direct branches need the
        // callback to be an EditorUrlSink.
        if(data.isFeatureEnabled() && clientReady && !TextUtils.isEmpty(link)) {
            if (isIpHttpUrl(data.getExternalGraphEditorUrl())) {
                (callback as EditorUrlSink).onLoaded(data.getExternalGraphEditorUrl())
            } else {
                ExternalEditorLoader(data).open(this, callback)
            }
        } else {
            (callback as EditorUrlSink).onLoaded(if(simple)
                ComposerType.toValue(ComposerType.NODE_BIDI)
                else ComposerType.toValue(ComposerType.NODE_GRAPH)
            )
        }
    }

    override val folderName: String
        get() = "graph"

    override val zipFileName: String
        get() = "graph.zip"

    override val editorName: String
        get() = "graph"


    override fun getEntryPage(): String = if(simple) "simple.html" else "index.html"

    override fun getUrlFileName(): String = "CurrentGraphEditorURL.txt"

    override fun getCurrentUrl(): String {
        return data.getExternalGraphEditorUrl()
    }

}
