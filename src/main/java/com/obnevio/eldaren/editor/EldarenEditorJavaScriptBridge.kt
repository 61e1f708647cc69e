/*
 * Connects an EnWebView to native code in both directions. Outgoing commands and queries get ids
 * from a shared counter, are wrapped in EldarenRichTextCommands and queued on a
 * WebViewScriptExecutor, with callbacks held in one registry per result type. The page answers
 * through the @JavascriptInterface methods, which resolve the registry entry with the matching id;
 * free-form events are parsed and passed to eventInvoker. The page's ready call posts to the
 * handler so the executor runs its next queued script.
 */
package com.obnevio.eldaren.editor

import android.os.Handler
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import callback.ResultCallback
import com.evernote.Pref
import com.evernote.note.composer.richtext.ce.CallbackRegistry
import com.evernote.note.composer.richtext.ce.JsCommand
import com.evernote.note.composer.richtext.ce.WebViewScriptExecutor
import com.evernote.ui.util.EnWebView
import com.google.gson.Gson
import app.eldaren.event.EventParser
import app.eldaren.event.EldarenEvent
import app.util.AppUtils
import java.util.Locale
import java.util.concurrent.CountDownLatch

@Keep
class EldarenEditorJavaScriptBridge constructor(
    val mHandler: Handler,
    val webView: EnWebView,
    jSBridgeName: String,
    val eventInvoker: (EldarenEvent) -> Unit
) {
    /**
     * Ids are shared across all four registries, so removeById clears one id from each.
     */
    private val queryValueCallbacks: CallbackRegistry<String> = CallbackRegistry(mHandler)
    private val queryStateCallbacks: CallbackRegistry<Boolean> = CallbackRegistry(mHandler)
    private val execCommandCallbacks: CallbackRegistry<Int> = CallbackRegistry(mHandler)
    private val queryCommandEnabledCallbacks: CallbackRegistry<Boolean> = CallbackRegistry(mHandler)
    lateinit var jsExecutor: WebViewScriptExecutor
    private var mIgnoreWebViewLoadedEvent = false

    /**
     * Posted through mHandler so runNext runs on the handler's thread, not on the JavaBridge
     * thread that delivers interface calls.
     */
    private val onReadyRunnable = Runnable {
        jsExecutor.runNext()
    }

    init {
        // The readiness script is built from the bridge name; for example, the name editorBridge
        // gives editorBridge.ready().
        jsExecutor = WebViewScriptExecutor(webView, jSBridgeName + ".ready()")
    }

    @JavascriptInterface
    fun sendData(id: Int, data: String) {
        checkBlockingForever()
        queryValueCallbacks.resolve(id, data)
    }

    @JavascriptInterface
    fun sendState(id: Int, data: Boolean) {
        checkBlockingForever()
        queryStateCallbacks.resolve(id, data)

    }

    @JavascriptInterface
    fun commandExecuted(id: Int) {
        checkBlockingForever()
        // The command id doubles as the result value, because an executed command reports nothing
        // else.
        execCommandCallbacks.resolve(id, id)
    }

    @JavascriptInterface
    fun commandEnabled(id: Int, enable: Boolean) {
        checkBlockingForever()
        queryCommandEnabledCallbacks.resolve(id, enable)
    }

    @JavascriptInterface
    fun ready() {
        handleReadyEvent()
    }

    @JavascriptInterface
    fun handleJavascriptEvent(eventName: String, info: String?): Boolean {
        try {
            AppUtils.logDebug("eventName:$eventName")
            EventParser.parse(eventName, info)?.let {
                eventInvoker.invoke(it)
            } ?: AppUtils.logError("event is null or not register!", null)
        } catch (e: java.lang.Exception) {
            AppUtils.logError("handleJavascriptEvent Exception", e)
            e.printStackTrace()
            return false
        }
        return true
    }

    @JavascriptInterface
    fun onWebViewLoaded() {
        AppUtils.logDebug("onWebViewLoaded")
    }

    @JavascriptInterface
    fun onWebViewResized() {
        AppUtils.logDebug("onWebViewResized")
        checkBlockingForever()
    }

    /**
     * blocks the "JavaBridge" thread forever when the BLOCK_JAVASCRIPT_CALLBACKS test preference is enabled
     */
    private fun checkBlockingForever() {
        val thread = Thread.currentThread()
        if (thread.name == "JavaBridge" && Pref.Test.BLOCK_JAVASCRIPT_CALLBACKS.value()) {
            AppUtils.logDebug("Blocking the JavaScript forever")
            // Awaiting a fresh latch of count one never returns; an interrupt is logged and the
            // loop waits again.
            while (true) {
                try {
                    CountDownLatch(1).await()
                } catch (e: java.lang.InterruptedException) {
                    AppUtils.logError("checkBlockingForever InterruptedException", e)
                }
            }
        }
    }

    fun shutdown() {
        jsExecutor.submit(WebViewScriptExecutor.SHUTDOWN_COMMAND)
    }

    fun reset() {
        jsExecutor.reset()
    }

    fun handleReadyEvent() {
        checkBlockingForever()
        mHandler.post(onReadyRunnable)
    }

    @JavascriptInterface
    override fun toString(): String {
        return "light_note_javascript_interface"
    }

    fun execCommand(command: EldarenRichTextCommands.EditorCommand, data: Any? = null) {
        execCommandCallback(command, data)
    }

    fun execCommandCallback(
        command: EldarenRichTextCommands.EditorCommand,
        data: Any? = null,
        callback: ResultCallback<Int>? = null
    ) {
        // The counter is shared with queryCommandValue, so ids stay distinct across both kinds of
        // command.
        val commandId = EldarenRichTextCommands.counter.getAndIncrement()
        // String data is passed through unchanged; any other value is serialized with Gson, and
        // null stays null.
        val json = if (data is String) data else data?.let { Gson().toJson(it) }
        // Adds a completion report after the command script; for example, id 7 gives the command
        // script followed by noteEditor.commandExecuted(7);.
        val js = String.format(
            Locale.US,
            "%s;noteEditor.commandExecuted(%d);",
            command.jsExec(json),
            commandId
        )
        val richTextCommands = EldarenRichTextCommands(command, js, commandId)
        execCommandCallbacks.add(richTextCommands.getId(), true, callback)
        jsExecutor.submit(richTextCommands)
        AppUtils.logDebug("execCommand(): " + command.command + " === id:" + richTextCommands.getId() + " data::: " + data)
    }

    fun queryCommandValue(
        command: EldarenRichTextCommands.EditorCommand,
        data: Any? = null,
        callback: ResultCallback<String>? = null
    ) {
        val commandId = EldarenRichTextCommands.counter.getAndIncrement()
        val json = if (data is String) data else data?.let { Gson().toJson(it) }
        // The query's result expression becomes sendData's second argument, so the page returns
        // the value to sendData under this id.
        val js = String.format(
            Locale.US,
            "noteEditor.sendData(%d, %s);",
            commandId,
            command.jsQuery(command.command, json)
        )
        val richTextCommands = EldarenRichTextCommands(command, js, commandId)
        queryValueCallbacks.add(richTextCommands.getId(), true, callback)
        jsExecutor.submit(richTextCommands)
        AppUtils.logDebug("queryCommandValue(): " + command.command + " === id:" + richTextCommands.getId() + " data::: " + data)
    }

    /**
     * Callbacks are dropped only when the executor still held the command; if the command was
     * already taken, the registries are left as they are.
     */
    fun removeById(commandId: Int): JsCommand? {
        val remove = jsExecutor.takeCommandById(commandId)
        if (remove != null) {
            execCommandCallbacks.remove(commandId)
            queryStateCallbacks.remove(commandId)
            queryValueCallbacks.remove(commandId)
            queryCommandEnabledCallbacks.remove(commandId)
        }
        return remove
    }

    fun setIgnoreOnWebViewLoadedEvent(ignore: Boolean) {
        mIgnoreWebViewLoadedEvent = ignore
    }
}
