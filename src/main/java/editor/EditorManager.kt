package editor

import android.webkit.WebView
import composer.ComposerType

/** Loads an editor's page into its web view. */
class EditorManager {
    fun loadEditor(type: ComposerType, webView: WebView) {
        webView.loadUrl(type.fileUrl)
    }
}
