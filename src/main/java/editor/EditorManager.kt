package editor

import android.webkit.WebView
import com.evernote.Pref
import composer.ComposerType

/** Loads an editor's page into its web view. */
class EditorManager {
    /** Whether notes open in the common editor, read from the prefs like the other editor switches. */
    val isCe: Boolean
        get() = Pref.USE_COMMON_EDITOR.value()

    fun loadEditor(type: ComposerType, webView: WebView) {
        webView.loadUrl(type.fileUrl)
    }
}
