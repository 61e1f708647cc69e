package com.evernote.note.composer.richtext.ce

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import callback.ResultCallback
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.messageId
import com.evernote.android.ce.webview.CeWebView
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.util.JsonBuilder
import com.google.gson.Gson
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import java.util.concurrent.ConcurrentHashMap

/**
 * Sends editor commands to the editor page of [webView] and is the page's "noteEditor" JavaScript
 * object. The page answers each command by its id: commandExecuted after an execCommand, sendData
 * with a queried value, sendState and commandEnabled with a state; the answer goes to the command's
 * callback on [handler]'s thread (an executed command answers true). Synchronous commands run one
 * at a time through a [WebViewScriptExecutor]: they wait until the page calls editorReady, and each
 * script ends by calling scriptDone, which lets the next one run. Other commands are evaluated at
 * once.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
open class EditorController @JvmOverloads constructor(
    val webView: CeWebView,
    private val handler: Handler = Handler(Looper.getMainLooper())
) {

    private val executor = WebViewScriptExecutor(webView, "noteEditor.scriptDone()")
    private val callbacks = CallbackRegistry<String?>(handler)
    private val pendingSync = ConcurrentHashMap<Int, Boolean>()

    /** Set once the page has called editorReady; cleared by [reset]. */
    @Volatile
    var isReady = false
        private set

    init {
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(this, "noteEditor")
    }

    /** Runs the command; the callback is told once the page has executed it. */
    fun execute(builder: CeJavascriptCommand.Builder, forceSync: Boolean, callback: ResultCallback<Any>?) {
        submit(builder.buildExec(), forceSync, callback?.let { cb -> ResultCallback<String?> { cb.accept(true) } })
    }

    /**
     * Asks the page for the command's value: an answer of true or false reaches the callback as a
     * Boolean, any other as the string the page sent.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> executeWithCallback(builder: CeJavascriptCommand.Builder, forceSync: Boolean, callback: ResultCallback<T>) {
        query(builder, forceSync, ResultCallback<String?> {
            val value: Any? = when (it) {
                "true" -> true
                "false" -> false
                else -> it
            }
            callback.accept(value as T)
        })
    }

    /** Runs a command whose answer carries extra data (copied content, resources) for the callback. */
    fun executeWithExtra(builder: CeJavascriptCommand.Builder, forceSync: Boolean, callback: ResultCallback<Any>?) {
        submit(builder.buildQueryValue(), forceSync, callback?.let { cb -> ResultCallback<String?> { cb.accept(it ?: "") } })
    }

    /** Asks the page for the command's value; the callback gets it as a string, or null. */
    fun query(builder: CeJavascriptCommand.Builder, forceSync: Boolean, callback: ResultCallback<String?>?) {
        submit(builder.buildQueryValue(), forceSync, callback)
    }

    fun queryCommandValue(builder: CeJavascriptCommand.Builder, forceSync: Boolean, callback: ResultCallback<String>) {
        submit(builder.buildQueryValue(), forceSync, ResultCallback<String?> { callback.accept(it ?: "") })
    }

    /** Without a callback the command is executed; with one, its value is asked for. */
    fun executeCommand(builder: CeJavascriptCommand.Builder, forceSync: Boolean, callback: ResultCallback<String?>?) {
        if (callback == null) execute(builder, forceSync, null) else query(builder, forceSync, callback)
    }

    /** Drops queued commands and answers their callbacks with null; commands wait again for the page to call editorReady. */
    fun reset() {
        isReady = false
        executor.reset()
        pendingSync.keys.toList().forEach { if (pendingSync.remove(it) != null) callbacks.resolve(it, null) }
    }

    private fun submit(command: CeJavascriptCommand, forceSync: Boolean, callback: ResultCallback<String?>?) {
        callbacks.add(command.id, true, callback)
        if (forceSync) {
            pendingSync[command.id] = true
            executor.submit(command)
        } else {
            handler.post { webView.evaluateJavascript(command.script(), null) }
        }
    }

    private fun answer(id: Int, value: String?) {
        pendingSync.remove(id)
        callbacks.resolve(id, value)
    }

    @JavascriptInterface
    fun editorReady() {
        isReady = true
        handler.post { executor.runNext() }
    }

    @JavascriptInterface
    fun scriptDone() {
        handler.post { executor.runNext() }
    }

    @JavascriptInterface
    fun commandExecuted(id: Int) = answer(id, null)

    @JavascriptInterface
    fun sendData(id: Int, value: String?) = answer(id, value)

    @JavascriptInterface
    fun sendState(id: Int, value: String?) = answer(id, value)

    @JavascriptInterface
    fun commandEnabled(id: Int, value: String?) = answer(id, value)

    /** Takes the events the page posts ([handleJavascriptEvent]), on [handler]'s thread. */
    var eventListener: ((CeEvent) -> Unit)? = null

    /**
     * The page posts an event: its message id (see [messageId]) and its JSON; false when no event
     * class has that id.
     */
    @JavascriptInterface
    fun handleJavascriptEvent(eventName: String, info: String?): Boolean {
        val name = eventName.replaceFirstChar { it.uppercaseChar() }
        val type = listOf(name, name + "Event", name + "CeEvent")
            .mapNotNull { runCatching { Class.forName("com.evernote.android.ce.event.$it") }.getOrNull() }
            .filter { CeEvent::class.java.isAssignableFrom(it) }
            .map { it.asSubclass(CeEvent::class.java) }
            .firstOrNull { messageId(it) == eventName } ?: return false
        val event = Gson().fromJson(info ?: "{}", type) ?: return false
        handler.post { eventListener?.invoke(event) }
        return true
    }
}

/** Executes [command] with [data] as its JavaScript argument text and waits until it has run. */
private suspend fun EditorController.runRaw(command: CeCommand, data: String?) {
    suspendCoroutine<Unit> { continuation ->
        execute(CeJavascriptCommand.Builder(command).apply { if (data != null) setRawData(data) }, true,
                ResultCallback<Any> { continuation.resume(Unit) })
    }
}

/** Executes [command] with [args] (JavaScript text, e.g. a quoted string); nothing without a controller. */
suspend fun EditorController?.executeCommand(command: CeCommand, args: String? = null) {
    this?.runRaw(command, args)
}

suspend fun EditorController.executeCe(command: CeCommand, params: String? = null) = runRaw(command, params)

suspend fun EditorController.execute(command: CeCommand, data: String? = null) = runRaw(command, data)

/**
 * Asks the editor for [command]'s value with a JSON argument, built by [block] or given as [json];
 * the answer is read as a number (such as the id or count the editor returns), else null.
 */
suspend fun EditorController.requestCommand(command: CeCommand, block: (JsonBuilder.() -> Unit)? = null, json: String? = null): Int? {
    val builder = CeJavascriptCommand.Builder(command)
    if (block != null) {
        builder.setData(JsonBuilder.create().apply(block))
    } else if (json != null) {
        builder.setRawData(json)
    }
    val answer = suspendCoroutine<String?> { continuation ->
        query(builder, true, ResultCallback<String?> { continuation.resume(it) })
    }
    return answer?.trim()?.toIntOrNull()
}
