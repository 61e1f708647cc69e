package latexbridge

import android.os.Handler
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.evernote.android.ce.event.LatexEventParser

/**
 * The object the formula editor page calls (registered on its WebView) and the way scripts are
 * sent to that page. Page calls arrive off the main thread; the ready call and scripts are posted
 * to [handler].
 */
class JsBridge(
    private var callback: LatexEditorCallback?,
    private val parser: LatexEventParser,
    private val handler: Handler,
    private var webView: WebView?
) {

    /** The page finished loading and waits for its setup. */
    @JavascriptInterface
    fun editorReady() {
        handler.post { callback?.injectSetupScript() }
    }

    /** An event of the page as JSON; events the parser does not know are dropped. */
    @JavascriptInterface
    fun sendEvent(json: String?) {
        val event = json?.let { parser.parse(it) } ?: return
        callback?.onLatexEvent(event)
    }

    /** Runs [script] in the page on the main thread; nothing once released. */
    fun evaluate(script: String) {
        handler.post { webView?.evaluateJavascript(script, null) }
    }

    /**
     * Drops the page once the dialog is gone, after the scripts already posted (the Done button's
     * confirm) have run; the callback stays, so the page's answer to confirm still reaches the note.
     */
    fun release() {
        handler.post { webView = null }
    }
}
