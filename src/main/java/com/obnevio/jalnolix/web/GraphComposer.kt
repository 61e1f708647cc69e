/*
 * Hosts a WebView that renders the node graph page and connects it to native code. When the layout
 * inflates, it configures the web view, installs the clients and registers a GraphJavaScriptBridge
 * under the name "noteEditor". The bridge parses events from the page, and the lambda here sends
 * each one to the bound GraphEventInterface. Callers bind a listener, choose the page with
 * setBidiMode and then call loadEditor. Calling release detaches the listener and releases the web
 * view.
 */
package com.obnevio.jalnolix.web

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import com.evernote.android.ce.nodegraph.GAtrackAnalytics
import com.evernote.android.ce.nodegraph.NodeGraphReady
import com.evernote.android.ce.nodegraph.OpenLink
import com.evernote.android.ce.nodegraph.ShowAddBiDiLink
import com.evernote.android.ce.nodegraph.ShowLinkInfo
import com.evernote.note.composer.richtext.ce.JavascriptConsoleClient
import com.evernote.ui.util.EnWebView
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import composer.ComposerType
import editor.EditorManager
import component.ComponentRegistry
import logging.Logger2 as Logger

class GraphComposer @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * This is assigned only in onFinishInflate, so using it earlier throws
     * UninitializedPropertyAccessException. It also stays unassigned if findViewById or the cast
     * throws.
     */
    lateinit var mWebView: EnWebView
    lateinit var javaScriptBridge: GraphJavaScriptBridge
    /**
     * Events that arrive while this is null are dropped silently by the safe calls in
     * attachJavascriptBridge.
     */
    var graphEventInterface: GraphEventInterface? = null
    lateinit var mEditorManager: EditorManager

    @SuppressLint("HandlerLeak")
    private val handler = Handler()

    /**
     * Selects the page that loadEditor opens; setBidiMode switches it between NODE_GRAPH and
     * NODE_BIDI.
     */
    var mEditor = ComposerType.NODE_GRAPH

    init {
        // The context must be non-null, because the !! throws before injection otherwise.
        ComponentRegistry.get(context!!, GraphComposerComponent::class.java).inject(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onFinishInflate() {
        super.onFinishInflate()

        // Any failure here is logged and swallowed, which can leave the view without clients or a
        // bridge.
        try {
            mWebView = findViewById<View>(R.id.graph_view) as EnWebView
            mWebView.setVerticalScrollBarEnabled(false)
            mWebView.setHorizontalScrollBarEnabled(false)

            // setRendererPriorityPolicy exists only from API 26, hence this check and the
            // @TargetApi on setRenderPriority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setRenderPriority()
            }

            mWebView.setBackgroundColor(mWebView.resources.getColor(R.color.ce_background))
            mWebView.setVerticalScrollbarOverlay(true)

            // Edit mode is the layout preview, so these settings are applied only on a device.
            if(!isInEditMode){
                if (!ServiceLocator.features().isReleaseBuild()) {
                    WebView.setWebContentsDebuggingEnabled(true)
                }

                mWebView.settings.javaScriptEnabled = true
                mWebView.settings.builtInZoomControls = true
                mWebView.settings.displayZoomControls = false
                mWebView.settings.domStorageEnabled = true
                mWebView.settings.databaseEnabled = true
                // 1024 * 1024 * 8 gives 8,388,608 bytes, converted to Long for the setter.
                mWebView.settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
                mWebView.settings.setAppCachePath(context.applicationContext.cacheDir.absolutePath)
                mWebView.settings.setAppCacheEnabled(true)
                mWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                mWebView.settings.allowFileAccess = true
            }

            mWebView.setWebChromeClient(JavascriptConsoleClient())

            mWebView.setWebViewClient(GraphWebViewClient())
            // The bridge is attached after the clients are set and before loadEditor, because a
            // JavaScript interface becomes visible to the page only on a later load.
            attachJavascriptBridge()
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "GraphComposer_${"Error initializing web view ,${e.message}"}")
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.O)
    fun setRenderPriority() {
        mWebView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
    }

    private fun attachJavascriptBridge() {
        javaScriptBridge = GraphJavaScriptBridge(handler, mWebView
        ) {
            // This runs on whichever thread the bridge calls from, because nothing is posted to
            // the handler. Unhandled event types are only logged.
            when (it) {
                is NodeGraphReady -> graphEventInterface?.onNodeGraphReady(it)
                is ShowAddBiDiLink -> graphEventInterface?.onShowAddBiDiLink(it)
                is ShowLinkInfo -> graphEventInterface?.onShowLinkInfo(it)
                is GAtrackAnalytics -> graphEventInterface?.onAnalyticsEvent(it)
                is OpenLink -> graphEventInterface?.onOpenLink(it)
                else -> if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, null, "GraphComposer_${"need register with new nodeGraphEvent"}")
                }
            }
        }
        // "noteEditor" is the name that the bridge and command scripts call back on, for example
        // noteEditor.onReady() and noteEditor.commandExecuted(id).
        mWebView.addJavascriptInterface(javaScriptBridge, "noteEditor")
    }

    fun setBidiMode(isEnabled: Boolean) {
        mEditor = if (isEnabled) ComposerType.NODE_BIDI else ComposerType.NODE_GRAPH
    }

    /**
     * Loads the page of the current editor type into the web view.
     */
    fun loadEditor() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "GraphComposer_${"url: ${this.mEditor.getFileUrl()}"}")
        }
        // Release builds load through mEditorManager, which must be injected by then. Other builds
        // load the editor's file URL directly.
        if (ServiceLocator.features().isReleaseBuild()) {
            mEditorManager.loadEditor(mEditor, mWebView)
        } else {
            mWebView.loadUrl(this.mEditor.getFileUrl())
        }
    }

    fun release() {
        // The listener is cleared first, so that bridge events arriving during teardown go
        // nowhere.
        graphEventInterface = null
        mWebView.release()
    }

    fun bindGraphEventInterface(graphEventInterface: GraphEventInterface?) {
        this.graphEventInterface = graphEventInterface
    }
}
