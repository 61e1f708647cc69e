/*
 * Opens the mind-map editor. When the feature is enabled, the external mind-map editor is chosen
 * and a URL is set, it uses that URL directly or through ExternalEditorLoader. Otherwise the
 * callback receives the MIND_MAP composer value.
 */
package app.editor

import android.text.TextUtils
import composer.ComposerType
import composer.EditorUrlSink

class MindMapEditor(
    kind: ComposerType?,
    data: DynamicEditorData
): EditorBase(kind, data) {

    override fun open(callback: EditorLoadCallback) {
        val clientReady = data.useExternalMindmapEditor()
        val link = data.getExternalMindmapEditorUrl()
        if(data.isFeatureEnabled() && clientReady && !TextUtils.isEmpty(link)) {
            // A direct-IP http URL skips ExternalEditorLoader. The cast requires the callback to be
            // an EditorUrlSink.
            if (isIpHttpUrl(data.getExternalMindmapEditorUrl())) {
                (callback as EditorUrlSink).onLoaded(data.getExternalMindmapEditorUrl())
            } else {
                ExternalEditorLoader(data).open(this, callback)
            }
        } else {
            (callback as EditorUrlSink).onLoaded(ComposerType.toValue(ComposerType.MIND_MAP))
        }
    }

    override val folderName: String
        get() = "mindMapEditor"

    override val zipFileName: String
        get() = "mindMapEditor.zip"

    override val editorName: String
        get() = "mindMapEditor"

    override fun getEntryPage(): String = "index.html"

    override fun getUrlFileName(): String = "CurrentMindMapEditorURL.txt"

    override fun getCurrentUrl(): String {
        return data.getExternalMindmapEditorUrl()
    }

}
