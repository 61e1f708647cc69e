/*
 * Opens the super-template editor, which, unlike the other editors, first runs EditorDownloader
 * when the external editor is enabled, chosen and has a URL. Both the download's success and its
 * error continue into loadEditor, which returns a direct IP URL to the callback or hands the
 * editor to ExternalEditorLoader. Without those conditions the callback, cast to EditorUrlSink,
 * gets the SUPERNOTE_TEMPLATE composer value. Its files live under externalEditor/commonEditor
 * rather than the base path.
 */
package app.editor

import android.text.TextUtils
import android.widget.Toast
import com.evernote.Evernote
import composer.ComposerType
import composer.EditorUrlSink
import java.io.FileNotFoundException

class SuperTemplateEditor(
    kind: ComposerType?,
    data: DynamicEditorData): EditorBase(kind, data) {

    override fun open(callback: EditorLoadCallback) {
        val clientReady = data.useExternalSuperTemplateEditor()
        val link = data.getExternalSuperTemplateEditorUrl()
        if(data.isFeatureEnabled() && clientReady && !TextUtils.isEmpty(link)) {
            EditorDownloader(kind, data).download(object : EditorLoadCallback {
                override fun onLoaded(ceFileUrl: String) {
                    // Report a freshly downloaded editor file
                    if (!TextUtils.isEmpty(ceFileUrl) && ceFileUrl != ComposerType.toValue(kind)) {
                        Toast.makeText(
                            Evernote.getAppContext(),
                            "$kind=${data.getExternalCommonEditorUrl()}, \u4e0b\u8f7d\u6210\u529f",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    loadEditor(this@SuperTemplateEditor, callback)
                }
                override fun onError() {
                    loadEditor(this@SuperTemplateEditor, callback)
                }
            })
        } else {
            (callback as EditorUrlSink).onLoaded(ComposerType.toValue(ComposerType.SUPERNOTE_TEMPLATE))
        }
    }

    override val folderName: String
        get() = "superTemplate"

    override val zipFileName: String
        get() = "superTemplate.zip"

    override val editorName: String
        get() = "superTemplate"

    override fun getEntryPage(): String = "index.html"

    override fun getUrlFileName(): String = "CurrentSuperTemplateEditorURL.txt"

    override fun getCurrentUrl(): String {
        return data.getExternalSuperTemplateEditorUrl()
    }

    @Throws(FileNotFoundException::class)
    override fun getExternalEditorPath(): String = data.getExternalPath() +
            "/externalEditor/commonEditor"

    companion object {
        @JvmStatic
        fun loadEditor(editor: SuperTemplateEditor, callback: EditorLoadCallback) {
            val link = editor.data.getExternalSuperTemplateEditorUrl()
            if (editor.isIpHttpUrl(link)) {
                callback.onLoaded(link)
            } else {
                ExternalEditorLoader(editor.data).open(editor, callback)
            }
        }
    }
}
