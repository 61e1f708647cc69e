/*
 * Acts as the object the page reaches as "noteEditor". The page calls the @JavascriptInterface
 * methods to resolve pending callbacks by command id, to signal readiness and to send named
 * events. Those events are parsed into NodeGraphEvents and handed to eventInvoker. Outgoing work
 * goes the other way: execCommand builds a GraphJavaScriptCommand and queues it on jsExecutor.
 * Each time the page calls onReady, the bridge posts jsExecutor.runNext to mHandler. Calling
 * removeById withdraws a queued command together with its callbacks.
 */
package com.obnevio.jalnolix.web

import android.os.Handler
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.evernote.Pref
import com.evernote.note.composer.richtext.ce.CallbackRegistry
import com.evernote.note.composer.richtext.ce.JsCommand
import com.evernote.note.composer.richtext.ce.WebViewScriptExecutor
import com.evernote.ui.util.EnWebView
import app.nodegraph.NodeGraphEvent
import app.nodegraph.NodeGraphParser
import logging.Logger2 as Logger
import java.util.concurrent.CountDownLatch

@Keep
open class GraphJavaScriptBridge(
    val mHandler: Handler,
    val webView: EnWebView,
    val eventInvoker: (NodeGraphEvent) -> Unit
) {
    companion object {
        private const val TAG = "GraphJavaScriptBridge_"
    }

    /**
     * There are four registries, one per result type, each keyed by command id and each built on
     * mHandler.
     */
    private val queryValueCallbacks = CallbackRegistry<String>(mHandler)
    private val queryStateCallbacks = CallbackRegistry<Boolean>(mHandler)
    private val execCommandCallbacks = CallbackRegistry<Int>(mHandler)
    private val queryCommandEnabledCallbacks = CallbackRegistry<Boolean>(mHandler)

    /**
     * The script given here calls this bridge's own onReady, through the "noteEditor" name.
     */
    var jsExecutor = WebViewScriptExecutor(webView, "noteEditor.onReady()")

    private var mIgnoreWebViewLoadedEvent: Boolean = false

    private fun checkBlockingForever() {
        // This is a test hook. On the WebView's "JavaBridge" thread, with the preference set, the
        // call parks forever, and an interrupt only restarts the wait.
        if (Thread.currentThread().name == "JavaBridge" && Pref.Test.BLOCK_JAVASCRIPT_CALLBACKS.value()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "${TAG}${"Blocking the JavaScript forever"}")
            }
            while (true) {
                try {
                    // Sleep forever
                    CountDownLatch(1).await()
                } catch (e: InterruptedException) {
                    continue
                }
            }
        }
    }

    @JavascriptInterface
    fun commandEnabled(id: Int, isEnabled: Boolean) {
        checkBlockingForever()
        // Interface methods run on the WebView's background bridge thread, not the main thread.
        queryCommandEnabledCallbacks.resolve(id, isEnabled)
    }

    @JavascriptInterface
    fun commandExecuted(id: Int) {
        checkBlockingForever()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "${TAG}${"commandExecuted $id"}")
        }
        // The command id doubles as the resolved value.
        execCommandCallbacks.resolve(id, id)
    }

    fun execCommand(graphCommand: GraphJavaScriptCommand.GraphCommand, arg: Any?) {
        val jsCommand: JsCommand = GraphJavaScriptCommand.create(
            graphCommand,
            arg
        )
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "${TAG}${"execCommand(): id:${jsCommand.id}"}")
        }
        jsExecutor.submit(jsCommand)
    }

    @JavascriptInterface
    fun sendData(id: Int, data: String) {
        checkBlockingForever()
        queryValueCallbacks.resolve(id, data)
    }

    @JavascriptInterface
    fun sendState(id: Int, state: Boolean) {
        checkBlockingForever()
        queryStateCallbacks.resolve(id, state)
    }

    @JavascriptInterface
    fun handleJavascriptEvent(eventName: String, eventInfo: String?): Boolean {
        try {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "${TAG}${"event name is $eventName"}")
            }

            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "${TAG}${"event info is $eventInfo"}")
            }

            val event = NodeGraphParser.parseEvent(eventName, eventInfo)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "${TAG}${"event CeEvent is $event"}")
            }
            if (event != null) {
                // The invoker runs synchronously on the bridge thread.
                eventInvoker(event)
            } else {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "${TAG}${"event is null or not register!"}")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    private val onReadyRunnable = Runnable { jsExecutor.runNext() }

    @JavascriptInterface
    fun onWebViewLoaded() {
    }

    @JavascriptInterface
    fun onReady() {
        checkBlockingForever()
        // Run the next command on the handler's thread.
        mHandler.post(onReadyRunnable)
    }

    @JavascriptInterface
    fun onWebViewResized() {
        checkBlockingForever()
    }

    /**
     * Callbacks are removed only if the executor still held the command. Otherwise the registries
     * are left untouched.
     */
    fun removeById(id: Int): JsCommand? {
        val jsCommand = jsExecutor.takeCommandById(id)
        if (jsCommand != null) {
            execCommandCallbacks.remove(id)
            queryStateCallbacks.remove(id)
            queryValueCallbacks.remove(id)
            queryCommandEnabledCallbacks.remove(id)
        }

        return jsCommand
    }

    fun reset() {
        jsExecutor.reset()
    }

    @JavascriptInterface
    override fun toString(): String {
        return "graph_javascript_interface"
    }

    fun setIgnoreOnWebViewLoadedEvent(ignore: Boolean) {
        mIgnoreWebViewLoadedEvent = ignore
    }

    fun shutdown() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "${TAG}${"SHUTTING DOWN BRIDGE"}")
        }
        jsExecutor.submit(WebViewScriptExecutor.SHUTDOWN_COMMAND)
    }
}
