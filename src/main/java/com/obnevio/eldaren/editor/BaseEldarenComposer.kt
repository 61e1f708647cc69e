/*
 * Hosts the rich-text editor page in an EldarenWebView that is built when the view is inflated,
 * then set up through WebViewConfigurator and given a JavaScript bridge registered under a name
 * the subclass picks. Events coming back over the bridge go to onEditorEvent. Commands and content
 * queries from the native side go out through the same bridge. Subclasses supply the config, the
 * event handling, the bridge name and, if they want, a WebViewClient. destroy releases the WebView
 * and clears the main-thread handler.
 */
package com.obnevio.eldaren.editor

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import callback.ResultCallback
import com.evernote.ui.BaseWebViewClient
import com.google.gson.Gson
import com.obnevio.eldaren.R
import com.obnevio.eldaren.editor.EldarenRichTextCommands.EditorCommand
import com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposer
import com.obnevio.eldaren.util.WebViewConfigurator
import composer.ComposerType
import editor.EditorManager
import app.eldaren.event.EldarenEvent
import app.util.AppUtils as Logs

/**
 * Hosts a single EldarenWebView, created in onFinishInflate; mWebView and javaScriptBridge stay
 * unset until then, and reading them earlier throws.
 */
abstract class BaseEldarenComposer : FrameLayout {

    /**
     * 内部WebView
     */
    lateinit var mWebView: EldarenWebView

    /**
     * JavaScript 交互通道
     */
    lateinit var javaScriptBridge: EldarenEditorJavaScriptBridge

    /**
     * Handed to the bridge and bound to the main looper; destroy drops everything queued on it.
     */
    @SuppressLint("HandlerLeak")
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 加载进度监听
     */
    var progressCallback: ((Int) -> Unit)? = null

    /**
     * 获取当前的通知本[SolviraBean.guid]
     */
    var solviraGuidBlock: (() -> String)? = null

    /**
     * Built on first read from the subclass's createEditorConfig, so the subclass must be able to
     * answer when loadEditorPage first runs.
     */
    val config by lazy { createEditorConfig() }

    abstract fun createEditorConfig(): ComposerType

    abstract fun onEditorEvent(event: EldarenEvent)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private fun setUpJavaScriptBridge() {
        // Every bridge event is forwarded to onEditorEvent, and the same name is used to register
        // the interface, so page scripts must call it by that name.
        javaScriptBridge = EldarenEditorJavaScriptBridge(mainHandler, mWebView, getBridgeName()) {
            onEditorEvent(it)
        }
        // 添加js接口
        mWebView.addJavascriptInterface(javaScriptBridge, getBridgeName())
    }

    /**
     * 开始加载编辑器网页
     */
    fun loadEditorPage(htmlCode: String? = null) {
        // Always loads config.fileUrl, which also triggers the lazy config on the first call.
        mWebView.loadUrl(config.fileUrl)
    }

    /**
     * @param command 富文本命令
     * @param value   命令参数
     */
    fun execCommand(command: EditorCommand, value: Any? = null) {
        javaScriptBridge.execCommand(command, value)
    }

    fun execCommandCallback(command: EditorCommand, value: Any?, callback: ResultCallback<Int>) {
        javaScriptBridge.execCommandCallback(command, value, callback)
    }

    /**
     * 销毁编辑器
     */
    open fun destroy() {
        mWebView.release()
        // A null token removes every pending callback and message.
        mainHandler.removeCallbacksAndMessages(null)
    }

    open fun createWebViewClient(solviraId: (() -> String)?): BaseWebViewClient? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onFinishInflate() {
        super.onFinishInflate()
        try {
            // Clears any inflated children, so the created WebView becomes the only child.
            removeAllViews()

            mWebView = EldarenWebView(context)
            mWebView.id = R.id.eldaren_editor
            mWebView.isVerticalScrollBarEnabled = false
            // Action-mode interception is off only for QuickNoteEditorComposer and on for every
            // other subclass.
            mWebView.setInterceptActionMode(this !is QuickNoteEditorComposer)
            val wvLayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(mWebView, wvLayoutParams)

            // The guid and progress lambdas read their properties each time they run, so setting
            // them after inflation still takes effect, and a missing guid block gives "".
            // createWebViewClient, however, receives whatever solviraGuidBlock holds at this
            // moment.
            WebViewConfigurator.configure(
                mWebView,
                createWebViewClient(solviraGuidBlock),
                { solviraGuidBlock?.invoke() ?: "" },
                { progressCallback?.invoke(it) }
            )

            // Runs only if the WebView setup above succeeded; an exception is only logged, which
            // can leave the lateinit fields unset.
            setUpJavaScriptBridge()
        } catch (e: Exception) {
            Logs.logError("Error initializing web view", e)
        }
    }

    fun setMEditorManager(editorManager: EditorManager) {
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun setRenderPriority() {
        // Marks the renderer as important, and passing false means that priority is kept even when
        // the view is not visible.
        mWebView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
    }

    fun queryContent(onContent: (ContentBean) -> Unit) {
        // Asks the page for CONTENT and hands the raw string reply to ContentCallback for parsing.
        javaScriptBridge.queryCommandValue(EditorCommand.CONTENT, null, ContentCallback(onContent))
    }

    /**
     * JavaScript Bridge执行[EditorCommand]中命令的回调
     */
    private class ContentCallback(
        private val onContent: (ContentBean) -> Unit
    ) : ResultCallback<String> {

        override fun accept(content: String) {
            val result: String? = content

            val contentBean = try {
                // A null or empty reply, or any parse failure, becomes ContentBean(0), so
                // onContent is always called once with a bean.
                if (result.isNullOrEmpty()) {
                    ContentBean(0)
                } else {
                    Gson().fromJson(result, ContentBean::class.java)
                }
            } catch (e: Throwable) {
                // 解析失败时回传空内容
                ContentBean(0)
            }
            onContent(contentBean)
        }
    }

    abstract fun getBridgeName(): String

    companion object {
        const val INITIAL_VALUE = 0
    }
}
