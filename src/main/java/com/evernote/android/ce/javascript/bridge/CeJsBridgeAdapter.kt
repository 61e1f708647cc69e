package com.evernote.android.ce.javascript.bridge

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.webview.CeWebView
import d3.CeEventCommand
import d3.CeMessage
import d3.TemplateCommand
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

/**
 * Connects a page in [webView] with the app: loads [url] once its owner is created, hands the page
 * [jsInfo] when it has loaded, passes on the events the page posts ([events]) and the ones the host
 * raises ([hostEvents]), and sends messages and commands to the page.
 */
class CeJsBridgeAdapter(
        private val webView: CeWebView,
        private val url: String,
        private val jsInfo: TemplateJsInfoProvider,
        private val parser: CeJavascriptEventParser
) : LifecycleObserver {

    private val pageEvents = PublishSubject.create<JsBridgeEvent>()

    private val hostEventSubject = PublishSubject.create<JsBridgeEvent>()

    /** The events the page posts, on the thread the web view calls in on. */
    fun events(): Observable<JsBridgeEvent> = pageEvents.hide()

    /** The events the host raises ([EVENT_PAGE_LOADED], [EVENT_COMMAND_EXECUTED]). */
    fun hostEvents(): Observable<JsBridgeEvent> = hostEventSubject.hide()

    /** Sends the event answer [command] with its JSON [message] to the page. */
    fun sendMessage(command: CeEventCommand, message: String): Completable =
            evaluate(CeMessage.create(command, message, JS_INTERFACE).buildScript())

    /** Gives the page the template command [command] with its [data] (a script expression or null). */
    fun sendCommand(command: TemplateCommand, data: Any?): Completable =
            evaluate(CeMessage.create(command, data, JS_INTERFACE).buildScript())

    private fun evaluate(script: String): Completable =
            Completable.fromAction { webView.evaluateJavascript(script, null) }
                    .subscribeOn(AndroidSchedulers.mainThread())

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(PageInterface(), JS_INTERFACE)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                view.evaluateJavascript("window.$JS_RECEIVER && window.$JS_RECEIVER.init(${parser.toMessage(jsInfo)})", null)
                hostEventSubject.onNext(JsBridgeEvent(EVENT_PAGE_LOADED, null))
            }
        }
        webView.loadUrl(url)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        webView.removeJavascriptInterface(JS_INTERFACE)
        pageEvents.onComplete()
        hostEventSubject.onComplete()
    }

    /**
     * What the page calls: window.[JS_INTERFACE].postMessage(name, payloadJson) for its events, and
     * commandExecuted(id) once it ran a message sent by [sendMessage].
     */
    private inner class PageInterface {
        @JavascriptInterface
        fun postMessage(name: String, payload: String?) {
            pageEvents.onNext(JsBridgeEvent(name, payload))
        }

        @JavascriptInterface
        fun commandExecuted(id: Int) {
            hostEventSubject.onNext(JsBridgeEvent(EVENT_COMMAND_EXECUTED, id.toString()))
        }
    }

    companion object {
        // The name of the app object in the page (the callback CeMessage scripts report to) and of
        // the page object the info goes to (the one TemplateCommand calls by default).
        const val JS_INTERFACE = "AndroidBridge"
        const val JS_RECEIVER = "superTemplate"

        /** Raised when the page has loaded and was handed its info. */
        const val EVENT_PAGE_LOADED = "pageLoaded"

        /** Raised when the page ran a sent message; the payload is the message id. */
        const val EVENT_COMMAND_EXECUTED = "commandExecuted"
    }
}
