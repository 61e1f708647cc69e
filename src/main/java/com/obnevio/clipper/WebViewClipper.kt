/*
 * Drives a WebView that loads a page, prepares it in the background and turns it into a clip
 * result handed to a ClipDelegate. A load runs onPageFinished, an optional iframe lookup or
 * redirect, then fetchSource, which returns the page HTML to JsBridge.setSourceCode. Ordinary
 * pages then pass through SourceProcessor, the injected utility and DOM clipper scripts and a 500
 * ms DOM-change poll before startClipping runs a mode-specific page function, whose JSON comes
 * back through JsBridge.clipDone. The user's actual request is a second startClip call with
 * isReplayClip set, and the isClipping and preloadDone flags let whichever of preload and request
 * finishes last start the clip.
 */
package com.obnevio.clipper

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evernote.Evernote
import com.evernote.ui.util.EnWebView
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.extensions.evaluateJavaScriptFileStream
import com.obnevio.eldaren.clip.EldarenClipResultBean
import com.obnevio.utils.PerfTimer
import app.config.ConfigManager as ConfigurationManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Timed
import logging.Logger2 as Logger
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Acts as its own StyleSheetListener, since SourceProcessor is built with this clipper, and as its
 * own Disposable, whose dispose ends every subscription held in compositeDisposable.
 */
class WebViewClipper : EnWebView, StyleSheetListener, Disposable {

    /**
     * Set only by startClip. The paths that post to it (delayed onPageFinished, handleError,
     * clipDone, IframeCallback and the cached branch of ensureScriptLoaded) need startClip to have
     * run first, or reading this lateinit property throws.
     */
    private lateinit var mHandler: Handler
    /**
     * Is given this clipper for both constructor arguments and is added to compositeDisposable in
     * setUp, so dispose also ends it.
     */
    private val sourceProcessor: SourceProcessor = SourceProcessor(this, this)
    /**
     * Chooses which page function startClipping runs; clipDone may switch it from ARTICLE to
     * FULL_PAGE for a single retry.
     */
    private var clipMode = WebViewClipperType.FULL_PAGE
    /**
     * True from the moment a replay startClip claims the clip until resetState or deliverResult
     * clears it; because startClip uses compareAndSet, a second request while one is active does
     * nothing.
     */
    private val isClipping: AtomicBoolean = AtomicBoolean(false)
    /**
     * Holds sourceProcessor and each DOM-change timer subscription, all ended by dispose.
     */
    internal val compositeDisposable = CompositeDisposable()
    var delegate: ClipDelegate? = null
    /**
     * Set by onReceivedError and cleared by onPageStarted; while it is true, onPageFinished does
     * nothing, so the error path alone decides what happens next.
     */
    private var hasLoadError: Boolean = false
    /**
     * Derived by computeBaseUrl from the requested URL and passed to SourceProcessor.process; also
     * the fallback URL for the host match in findIframeSource.
     */
    private var baseUrl: String? = null
    private var clipStartTime = 0L
    var pageTitle: String? = null
    /**
     * Allows only one ARTICLE-to-FULL_PAGE retry; only clearState resets it, so resetState between
     * requests leaves it set.
     */
    private var retriedInFullPage = false
    /**
     * When true, onPageFinished skips the iframe lookup and fetches the source after a 1000 ms
     * delay.
     */
    private var delayBeforeClip = false
    /**
     * Receives every title the page reports. startClip only replaces it when given a non-null
     * callback, so a later call without one keeps the earlier callback.
     */
    private var titleCallback: ((String?) -> Unit)? = null
    /**
     * Set only when a matched iframe needs no redirect; exposed to page script by articleIframeSrc
     * and cleared when clipDone finishes.
     */
    private var currentIframeSource: IframeSource? = null
    internal var domChangeDisposable: Disposable? = null
    /**
     * Last value of the page's bodyLastModified seen by DomChangeChecker; starts at 0 and is reset
     * only by clearState.
     */
    internal var lastBodyModified = 0L
    /**
     * Set when preparation ends before the user asks to clip. The replay startClip consumes it
     * with compareAndSet(true, false), so a finished preload is used once.
     */
    private val preloadDone = AtomicBoolean(false)

    constructor(ctx: Context) : super(ctx) {
        this.setUp()
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        this.setUp()
    }

    /**
     * Both constructors run this, so every instance has the bridge and its settings before any
     * load.
     */
    private fun setUp() {
        this.minimumWidth = WEPLAY_WIDTH
        this.minimumHeight = WEPLAY_HEIGHT
        this.bottom = WEPLAY_HEIGHT
        this.right = WEPLAY_WIDTH
        // Page script reaches the JsBridge methods under this name; runClipFunction and
        // fetchSource build javascript: URLs that call YXJSBridge directly.
        this.addJavascriptInterface(JsBridge(), "YXJSBridge")
        this.compositeDisposable.add(this.sourceProcessor)
        val cookieManager = CookieManager.getInstance()
        val webSettings = this.settings

        cookieManager.setAcceptCookie(true)
        val features = ServiceLocator.features()
        // setWebContentsDebuggingEnabled is static, so enabling it here affects every WebView in
        // the process.
        if (features.isWebDebugEnabled()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        // Needed for the injected scripts and for the bridge calls; with it off, none of the clip
        // steps can run.
        webSettings.javaScriptEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.setSupportZoom(false)
        webSettings.setBuiltInZoomControls(false)
        webSettings.setDisplayZoomControls(false)
        webSettings.setGeolocationEnabled(true)
        // safeBrowsingEnabled exists only from API 26 (O), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.safeBrowsingEnabled = true
        }

        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.mixedContentMode = 2
        webSettings.domStorageEnabled = true
        webSettings.defaultTextEncodingName = "utf-8"
        this.setWebChromeClient(ChromeClient())
        this.setWebViewClient(PageClient())
    }

    /**
     * 首先开启一个新的点击剪藏的任务
     */
    fun startClip(
            url: String,
            handler: Handler, clipMode: WebViewClipperType = WebViewClipperType.FULL_PAGE,
            token: String? = null, isReplayClip: Boolean = false,
            delayBeforeClip: Boolean = false,
            isOutTimeReClip: Boolean = false,
            titleCallback: ((String?) -> Unit)? = null
    ) {
        // Works in two modes. Without isReplayClip it is a preload: it records the base URL and
        // loads the page, and every step up to the ready state then runs from the page callbacks.
        // With isReplayClip it is the user's request: it claims isClipping, then either clips at
        // once if preloadDone was set, or leaves the flag set so that startClipping or
        // setSourceCode clip directly when preparation ends. Any exception, such as a malformed
        // URL in computeBaseUrl, reports HTTP_ERROR and resets the flags.
        try {
            PerfTimer.start("CLIPPING_FULL_TIME_ID")
            this.clipMode = clipMode
            this.mHandler = handler
            this.delayBeforeClip = delayBeforeClip
            if (titleCallback != null) {
                this.titleCallback = titleCallback
            }
            if (!isReplayClip) {
                this.baseUrl = this.computeBaseUrl(url)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "clipping base url is ${this.baseUrl}, url is $url")
                }
                this.loadUrl(url)
            } else {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "clipping 真正点击剪藏")
                }
                // If isClipping is already true, the whole request is ignored.
                if (this.isClipping.compareAndSet(false, true)) {
                    //默认的都为false，结束了，说明之前预加载完成了
                    if (this.preloadDone.compareAndSet(true, false)) {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "clipping 真正点击剪藏 web已经预加载完成, clipMode= ${this.clipMode}")
                        }
                        //准备开始剪藏～
                        if (this.clipMode == WebViewClipperType.VIDEO_PAGE) {
                            clipVideoPage(this)
                        } else {
                            this.startClipping()
                        }
                    } else {
                        //未预加载结束
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "clipping 真正点击剪藏 web未预加载完成 isOutTimeReClip is $isOutTimeReClip")
                        }
                        // Without isOutTimeReClip nothing more happens here; the running preload
                        // will find isClipping set and clip on its own.
                        if (isOutTimeReClip) {
                            this.baseUrl = this.computeBaseUrl(url)
                            this.loadUrl(url)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.log(6, null, e, null)
            delegate?.clipFailed(ClipErrorType.HTTP_ERROR, "")
            resetState()
        }
    }

    /**
     * 预加载结束
     */
    internal fun startClipping() {
        // The same method both ends preparation and performs the clip. If no request has claimed
        // isClipping yet, it only records preloadDone and waits for the replay startClip.
        // Otherwise it stamps clipStartTime and runs the mode's page function, whose result
        // returns through JsBridge.clipDone. VIDEO_PAGE matches no branch here and is clipped
        // through clipVideoPage instead.
        if (!this.isClipping.get()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "clipping 普通网站预加载结束 没有真正的点击剪藏按钮 等待")
            }
            preloadDone.set(true)
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "clipping 普通网站预加载结束 已经点击剪藏按钮，直接执行剪藏")
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "start clipping... mClipMode = " + this.clipMode)
            }
            this.clipStartTime = System.currentTimeMillis()
            when (this.clipMode) {
                WebViewClipperType.FULL_PAGE -> this.runClipFunction("clipFullPage()")
                WebViewClipperType.ARTICLE -> this.runClipFunction("clipArticle()")
                WebViewClipperType.SELECTION -> this.runClipFunction("clipSelection()")
                WebViewClipperType.DOCUMENT_URL -> this.runClipFunction("clipDocumentURL()")
                else -> {
                }
            }
        }
    }

    private fun evaluateScript(function: String, callback: ((String?) -> Unit)?) {
        // Prefixes the page's extension object, so "bodyLastModified" reads
        // extension.bodyLastModified; the callback receives the result JSON-encoded, as
        // evaluateJavascript delivers it.
        this.evaluateJavascript("extension.$function", callback?.let { ValueCallback<String> { value -> it(value) } })
    }

    private fun runClipFunction(function: String) {
        // Unlike evaluateScript, the result is not returned to Kotlin directly; the javascript:
        // URL passes it to the bridge's clipDone, which parses it as JSON.
        this.loadUrl("javascript:(YXJSBridge.clipDone(extension.$function));")
    }

    private fun computeBaseUrl(urlString: String): String {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "getBaseUrl, urlString=$urlString")
        }
        val url = URL(urlString)
        val path = url.path
        val components = path.split("/")
        return if (components.size > 1) {
            url.protocol + "://" + url.host + "/" + components[1]
        } else {
            url.protocol + "://" + url.host
        }
    }

    /**
     * The first call streams the utility script from assets. PassThroughScript stores the code in
     * utilityScript as it passes through, so later calls on any instance evaluate the cached text
     * on mHandler instead. In the cached branch the callback always gets null; errors can only
     * come from the asset path, via ScriptLoadCallback.
     */
    private fun ensureScriptLoaded(callback: (Throwable?) -> Unit) {
        val script = utilityScript
        if (script != null) {
            mHandler.post { this.evaluateJavascript(script) { callback(null) } }
        } else {
            val context = Evernote.getEvernoteApplicationContext()
            this.evaluateJavaScriptFileStream(context.assets, "yxdomclipper/YXUtility.min.js", PassThroughScript, ScriptLoadCallback(callback))
        }
    }

    /**
     * Uses the same caching pattern for the DOM clipper script, through ScriptPassThrough. Either
     * branch ends in startDomChangeTimer once the script has run, and an asset load failure goes
     * to handleError as JAVASCRIPT_ERROR.
     */
    private fun injectDomClipper(clipper: WebViewClipper) {
        val script = domClipperScript
        if (script != null) {
            clipper.evaluateJavascript(script) { startDomChangeTimer(clipper) }
        } else {
            val context = Evernote.getEvernoteApplicationContext()
            clipper.evaluateJavaScriptFileStream(context.assets, "yxdomclipper/YXDOMClipper.min.js", ScriptPassThrough, DomClipperLoadCallback(clipper))
        }
    }

    /**
     * StyleSheetListener callback that continues ordinary pages after source processing: on
     * success the utility script is ensured and the DOM clipper injected, which starts DOM
     * polling; on failure the clip fails with HTTP_ERROR.
     */
    override fun onStyleSheetsProcessed(failed: Boolean) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "clipping 普通网站预加载结束 didFinishProcessRemoteStyleSheets failed is $failed")
        }
        if (!failed) {
            this.ensureScriptLoaded { injectDomClipper(this) }
        } else {
            delegate?.clipFailed(ClipErrorType.HTTP_ERROR, "")
            resetState()
        }
    }

    /**
     * Clears only the per-request flags, so the loaded page and its preparation data stay;
     * clearState covers page-level data.
     */
    fun resetState() {
        isClipping.set(false)
        clipStartTime = 0L
        preloadDone.set(false)
        delayBeforeClip = false
    }

    /**
     * Stops DOM polling and drops page-level data, including the retry flag and the title, ready
     * for a new page.
     */
    fun clearState() {
        domChangeDisposable?.dispose()
        domChangeDisposable = null
        lastBodyModified = 0L
        currentIframeSource = null
        titleCallback = null
        retriedInFullPage = false
        hasLoadError = false
        baseUrl = null
        pageTitle = null
    }

    /**
     * Ends the source processor and every DOM timer that was added to compositeDisposable.
     */
    override fun dispose() {
        compositeDisposable.dispose()
    }

    override fun isDisposed(): Boolean {
        return compositeDisposable.isDisposed()
    }

    /**
     * Serves as the transform for the utility asset; storing the text is its only side effect, and
     * the code is returned unchanged for evaluation.
     */
    internal object PassThroughScript : (String) -> String {
        override fun invoke(jsCode: String): String {
            utilityScript = jsCode
            return jsCode
        }
    }

    /**
     * Does the same for the DOM clipper script, storing it in domClipperScript.
     */
    private object ScriptPassThrough : (String) -> String {
        override fun invoke(jsCode: String): String {
            domClipperScript = jsCode
            return jsCode
        }
    }

    /**
     * Logs a load failure and forwards the throwable, or null on success, to the caller of
     * ensureScriptLoaded.
     */
    private class ScriptLoadCallback(private val callback: (Throwable?) -> Unit) : (String?, Throwable?) -> Unit {
        override fun invoke(code: String?, throwable: Throwable?) {
            if (throwable != null) {
                Logger.log(6, null, throwable, null)
            }
            callback(throwable)
        }
    }

    private class DomClipperLoadCallback(private val clipper: WebViewClipper) : (String?, Throwable?) -> Unit {
        override fun invoke(code: String?, throwable: Throwable?) {
            if (throwable != null) {
                Logger.log(6, null, throwable, null)
                handleError(clipper, ClipErrorType.JAVASCRIPT_ERROR)
            } else {
                startDomChangeTimer(clipper)
            }
        }
    }

    /**
     * Selects the page function in startClipping. VIDEO_PAGE bypasses that and uses clipVideoPage,
     * which runs the full-page function without source processing or DOM polling.
     */
    enum class WebViewClipperType {
        FULL_PAGE,
        ARTICLE,
        SELECTION,
        DOCUMENT_URL,
        VIDEO_PAGE
    }

    /**
     * Passed to ClipDelegate.clipFailed. handleError treats CSP_VIOLATE and HTTP_ERROR as
     * recoverable by fetching the source, and fails the clip for every other type.
     */
    enum class ClipErrorType {
        NETWORK_UNAVAILABLE,
        CSP_VIOLATE,
        JAVASCRIPT_ERROR,
        HTTP_ERROR,
        OUT_TIME
    }

    private inner class ChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            val features = ServiceLocator.features()
            // Console output is logged only with debug logging on; messages are never consumed,
            // since super's result is returned.
            if (features.isDebugLoggingEnabled()) {
                consoleMessage?.let {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "onConsoleMessage-->:${it.message()}")
                    }
                    if (it.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                        if (it.message().contains("Content Security Policy", ignoreCase = true)
                            || it.message().contains("Uncaught SecurityError", ignoreCase = true)
                        ) {
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "CSPOnError ${it.message()}")
                            }
                        }
                    }
                }
            }
            return super.onConsoleMessage(consoleMessage)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // The callback sees each title first; pageTitle then keeps the latest one as the
            // fallback title in clipDone.
            titleCallback?.invoke(title)
            pageTitle = title
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "onReceivedTitle:$title")
            }
        }
    }


    private inner class PageClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "onPageStarted")
            }
            // A new load clears the error flag, so a previous failure does not block this page's
            // onPageFinished.
            this@WebViewClipper.hasLoadError = false
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "onPageFinished url = $url")
            }
            // After onReceivedError, handleError drives the fetch instead, so this branch is
            // skipped and only that path fetches.
            if (!this@WebViewClipper.hasLoadError) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "clipping webView loading结束")
                }
                // delayBeforeClip gives the page 1000 ms more before its HTML is read, and skips
                // iframe matching entirely.
                if (delayBeforeClip) {
                    mHandler.postDelayed(DelayedClipRunnable(), 1000)
                } else {
                    // A configured host match means the article sits inside an iframe; the script
                    // below looks for the first iframe whose src contains the configured URL.
                    val iSrc = findIframeSource(this@WebViewClipper)
                    if (iSrc != null) {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "find matched iframe: " + iSrc.url)
                        }
                        val clipper: WebViewClipper = this@WebViewClipper
                        val callback = IframeCallback(iSrc)
                        // $0 is replaced by the configured URL, and newlines are removed so the
                        // script is one line. String.search treats its argument as a regular
                        // expression, so a "." in the URL matches any character. The script
                        // returns null when no iframe matches.
                        var script: String = "(function findiFrameArticle(targetFrameURL) {\n" +
                                "\tvar iframes = document.getElementsByTagName('iframe');\n" +
                                "    console.log('there are iframes:'+iframes.length);\n" +
                                "\tvar result = null;\n" +
                                "\tfor (var i = 0; i < iframes.length; i++) {\n" +
                                "\t\tvar src = iframes[i].src;\n" +
                                "        console.log(\"iframe src is :\" +src);\n" +
                                "\t\tif(src != null && src.search(targetFrameURL) !== -1) {\n" +
                                "\t\t\tresult = src;\n" +
                                "\t\t\tbreak;\n" +
                                "\t\t}\n" +
                                "\t}\n" +
                                "\treturn result;\n" +
                                "})('\$0')"
                        script = script.replace("\$0", iSrc.url)
                        script = script.replace("\n", "")
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "javascript is : $script")
                        }
                        // evaluateJavascript delivers the value JSON-encoded, so a found src
                        // arrives wrapped in quotes and a missing one arrives as the text "null".
                        clipper.evaluateJavascript(script) { value -> callback(value) }
                    } else {
                        fetchSource(this@WebViewClipper)
                    }
                }
            }
        }


        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "onReceivedError reason:" + error?.errorCode + ", description: " + error?.description + ", error:" + error + ", request:" + request?.url)
            }
            // The listed codes are ignored and leave hasLoadError false, so onPageFinished
            // proceeds normally. Any other error, or a null error, marks the load failed, and
            // handleError falls back to fetching whatever source the page has.
            if (error != null && (error.errorCode == -6 || error.errorCode == -1 || error.errorCode == -10 || error.errorCode == -2 || error.errorCode == -8 || error.errorCode == -11)) {
                return
            } else {
                this@WebViewClipper.hasLoadError = true
                handleError(this@WebViewClipper, ClipErrorType.HTTP_ERROR)
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Returns true, cancelling the load, for any URL not starting with "http", a prefix
            // that still admits https; a null URL loads normally.
            return url != null && !url.startsWith("http")
        }

        /**
         * 首先查找url对应的iframe内部链接，然后重新加载这个iframe链接。
         */
        private inner class IframeCallback(private val iframeSourcesInfo: IframeSource) : (String?) -> Unit {
            /**
             * There are three outcomes. No matching iframe fetches the current page source. A
             * match without needRedirect keeps the source info so page script can read its URL
             * through articleIframeSrc, then fetches. A match with needRedirect loads the iframe
             * URL as a new preload.
             */
            override fun invoke(iframeSrc: String?) {
                if (iframeSrc == null || iframeSrc.isEmpty() || iframeSrc == "null") {
                    fetchSource(this@WebViewClipper)
                } else {
                    if (!iframeSourcesInfo.needRedirect) {
                        this@WebViewClipper.currentIframeSource = iframeSourcesInfo
                        fetchSource(this@WebViewClipper)
                    } else {
                        val iframeRunnable = IframeRedirectRunnable(iframeSrc)
                        mHandler.post(iframeRunnable)
                    }
                }
            }

            private inner class IframeRedirectRunnable(private val iframeUrl: String) : Runnable {
                override fun run() {
                    stopLoading()
                    // Strips the JSON quotes from the evaluateJavascript result before loading it.
                    val iframeSrc = iframeUrl.replace("\"", "")
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "redirect to iframeSrc: $iframeSrc")
                    }
                    // Calls startClip as a preload, so the base URL is recomputed for the iframe
                    // page and the whole preparation runs again; isClipping and preloadDone keep
                    // their current values.
                    this@WebViewClipper.startClip(iframeSrc, mHandler, clipMode, delayBeforeClip = delayBeforeClip, titleCallback = titleCallback)
                }
            }
        }

        private inner class DelayedClipRunnable : Runnable {
            override fun run() {
                // Runs after the 1000 ms delay posted in onPageFinished.
                fetchSource(this@WebViewClipper)
            }
        }
    }

    /**
     * These methods run when page script calls them, on a WebView thread rather than the UI
     * thread, as is standard for JavascriptInterface; clipDone therefore posts its delegate calls
     * to mHandler.
     */
    private inner class JsBridge {

        /**
         * Checks run in order. An empty ARTICLE result triggers one FULL_PAGE retry, even before
         * isClipping is checked. Next, a result with no request pending is dropped, and empty
         * content fails with a fixed message. Otherwise the title is filled and clipComplete is
         * posted. Invalid JSON posts JAVASCRIPT_ERROR and resets, and in every case
         * currentIframeSource is cleared.
         */
        @JavascriptInterface
        fun clipDone(html: String) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "clipDone execute result html is  $html")
            }
            try {
                val clipBean: EldarenClipResultBean = Gson().fromJson(html, EldarenClipResultBean::class.java)
                if (!this@WebViewClipper.retriedInFullPage && TextUtils.isEmpty(clipBean.content) && this@WebViewClipper.clipMode === WebViewClipperType.ARTICLE) {
                    this@WebViewClipper.retriedInFullPage = true
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "retry SmartClip using FullPage mode")
                    }
                    // The retry keeps isClipping set, so its result comes back through this method
                    // and, with retriedInFullPage now true, reaches the later branches.
                    this@WebViewClipper.mHandler.post {
                        this@WebViewClipper.clipMode = WebViewClipperType.FULL_PAGE
                        clipFullPage(this@WebViewClipper)
                    }
                } else if (!this@WebViewClipper.isClipping.get()) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "clipping exit as mIsClipping is false")
                    }
                } else if (TextUtils.isEmpty(clipBean.content)) {
                    //就是返回的正文为空
                    this@WebViewClipper.mHandler.post {
                        delegate?.clipFailed(ClipErrorType.JAVASCRIPT_ERROR, "视频文章不支持剪藏")
                    }
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "clipDone exit as bean.content is empty")
                    }
                } else {
                    // clipStartTime is stamped in startClipping; an elapsed time of 1500 ms is
                    // logged as 1.50 seconds.
                    val elapsedTime = System.currentTimeMillis() - this@WebViewClipper.clipStartTime
                    val title = pageTitle
                    // The page title fills an empty bean title: a bean title of "" with pageTitle
                    // "News" gives "News". The second check below sets the title to pageTitle, or
                    // "" if pageTitle is null, whenever it is still empty.
                    if (clipBean.title.length == 0 && title != null && title.length > 0) {
                        clipBean.title = title
                    }
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "finish clipping article [" + clipBean.title + ", " + clipBean.baseURL + "], images:" + clipBean.imageSources?.size + ", it costs " + "%.2f".format(elapsedTime / 1000.0f) + " seconds")
                    }
                    if (TextUtils.isEmpty(clipBean.title)) {
                        clipBean.title = pageTitle ?: ""
                    }
                    this@WebViewClipper.mHandler.post {
                        // isClipping stays set after this success; resetState or deliverResult
                        // clears it.
                        delegate?.clipComplete(clipBean)
                    }
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "clipDone fail reason is " + e.message)
                }
                this@WebViewClipper.mHandler.post {
                    delegate?.clipFailed(ClipErrorType.JAVASCRIPT_ERROR, "")
                    this@WebViewClipper.resetState()
                }
            } finally {
                this@WebViewClipper.currentIframeSource = null
            }
        }

        @JavascriptInterface
        fun notifyDocReady() {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "document ready.")
            }
        }

        /**
        @return iframe url if exist, or null if not exist
         */
        @JavascriptInterface
        fun articleIframeSrc(): String? {
            // Lets page script learn the matched iframe URL; the result is null unless
            // IframeCallback recorded a source that needed no redirect.
            return currentIframeSource?.url
        }

        /**
         * Entry point from fetchSource, carrying the page's outerHTML. Empty HTML fails with
         * HTTP_ERROR. VIDEO_PAGE follows the same wait-or-clip rule as startClipping but goes
         * straight to clipVideoPage. Other modes hand the HTML and base URL to sourceProcessor,
         * which was built with this clipper as its listener.
         */
        @JavascriptInterface
        fun setSourceCode(html: String) {
            if (TextUtils.isEmpty(html)) {
                this@WebViewClipper.delegate?.clipFailed(ClipErrorType.HTTP_ERROR, "")
                this@WebViewClipper.resetState()
            } else {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "clipping setSourceCode 结束")
                }
                if (clipMode === WebViewClipperType.VIDEO_PAGE) {
                    if (!this@WebViewClipper.isClipping.get()) {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "clipping 剪藏特殊网站 预加载结束，没有点击剪藏按钮")
                        }
                        preloadDone.set(true)
                    } else {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "clipping 剪藏特殊网站 预加载结束，已经点击剪藏按钮 直接剪藏")
                        }
                        clipVideoPage(this@WebViewClipper)
                    }
                } else {
                    this@WebViewClipper.sourceProcessor.process(html, this@WebViewClipper.baseUrl)
                }
            }
        }

        @JavascriptInterface
        fun log(message: String?) {
            if (message != null) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, message)
                }
            }
        }

        /** below are configurable parameters */
        @JavascriptInterface
        fun okMaybeItsACandidatePattern(): String {
            // Each getter below returns a configured value, looked up on every call, or a built-in
            // default; the string patterns are pipe-separated alternatives.
            return ConfigurationManager.getInstance().getStringConfiguration("okMaybeItsACandidatePattern", "and|article|body|column|main|shadow|js_article|htmlbox|page-content|weibo-main|en-note|img-content|Post-Main-Mobile|rich_media_area_primary|rich_media_content")
        }

        @JavascriptInterface
        fun positivePattern(): String {
            return ConfigurationManager.getInstance().getStringConfiguration("positivePattern", "article|body|content|entry|hentry|main|page|pagination|post|text|blog|story|page-content|js_article|weibo-main|rich_media_content")
        }

        @JavascriptInterface
        fun positiveForZhihuPattern(): String {
            return ConfigurationManager.getInstance().getStringConfiguration("positiveForZhihuPattern", "PostItem-content")
        }

        @JavascriptInterface
        fun negativePattern(): String {
            return ConfigurationManager.getInstance().getStringConfiguration("negativePattern", "combx|comment|com-|contact|foot|footer|footnote|masthead|media|meta|outbrain|promo|related|scroll|shoutbox|sidebar|sponsor|shopping|tags|tool|widget")
        }

        @JavascriptInterface
        fun coverWidth(): Int {
            return (ConfigurationManager.getInstance().getIntegerConfiguration("filter_cover_width", 252))
        }

        @JavascriptInterface
        fun coverHeight(): Int {
            return (ConfigurationManager.getInstance().getIntegerConfiguration("filter_cover_height", 189))
        }

        @JavascriptInterface
        fun wechatImageAttributes(): String {
            // The default is a JSON array of attribute names in text form, so page script has to
            // parse it.
            return ConfigurationManager.getInstance().getStringConfiguration("wechatImageAttributes", "[\"data-ratio\", \"data-src\", \"data-type\", \"data-w\", \"data-index\", \"data-origin-display\"]")
        }


        @JavascriptInterface
        fun okMaybeItsACandidateForZhihuPattern(): String {
            return ConfigurationManager.getInstance().getStringConfiguration("okMaybeItsACandidateForZhihuPattern", "QuestionHeader-richContentGrowth|QuestionHeader-content|PinContentItem-wrap")
        }

        @JavascriptInterface
        fun unlikelyCandidatesPattern(): String {
            return ConfigurationManager.getInstance().getStringConfiguration("unlikelyCandidatesPattern", "combx|comment|community|disqus|extra|foot|header|menu|remark|rss|shoutbox|sidebar|sponsor|ad-break|agegate|pagination|pager|popup|tweet|twitter|vjs-modal|weui-desktop|weui-dialog|wx_profile_card|weibo-top|js_album_keep_read|VipRecommendCard|Recommendations-List|MobilePostItem-Description|rich_media_tool")
        }

        @JavascriptInterface
        fun unlikelyCandidatesForZhihuPattern(): String {
            return ConfigurationManager.getInstance().getStringConfiguration("unlikelyCandidatesForZhihuPattern", "HotQuestionsItem-contain|AnswersNavWrapper|Club-PostComments-Wrapper|PinOIABanner-warpper")
        }

        @JavascriptInterface
        fun nodeReservePattern(): String {
            return ConfigurationManager.getInstance().getStringConfiguration("nodeReservePattern", "rich_pages|wxw-img")
        }

        @JavascriptInterface
        fun eliminateBackgroundColor(): Boolean {
            // This value and platform are fixed and not drawn from configuration.
            return false
        }

        @JavascriptInterface
        fun platform(): Int {
            return 0
        }

        @JavascriptInterface fun xiaohongshuTitlePattern():String{
            return ConfigurationManager.getInstance().getStringConfiguration("xiaohongshuTitlePattern",".reds-text.fs18.fw500.title")
        }

        @JavascriptInterface
        fun weChatImagePattern(): String {
            return ConfigurationManager.getInstance().getStringConfiguration("weChatImagePattern", "rich_pages|wxw-img")
        }

        @JavascriptInterface
        fun weChatPlaceHolderPattern(): String {
            return ConfigurationManager.getInstance().getStringConfiguration("weChatPlaceHolderPattern", "js_img_placeholder|wx_widget_placeholder")
        }

        @Suppress("unused")
        @JavascriptInterface
        fun resize(width: Float) {
        }
    }

    /**
     * 比较 body 的最后修改时间，没有变化时开始剪藏
     */
    private class DomChangeChecker(private val clipper: WebViewClipper) : (String?) -> Unit {
        /**
         * Example: the first tick reads 1700 against the initial 0 and stores it; if the next
         * tick, 500 ms later, reads 1700 again, the body counts as stable and the timer is
         * disposed before startClipping. A result that does not parse as a Long counts as 0, which
         * equals the starting 0, so in that case the clip starts on the first tick.
         */
        override fun invoke(lastModifiedStr: String?) {
            val lastModified = lastModifiedStr?.toLongOrNull() ?: 0L
            if (lastModified == clipper.lastBodyModified) {
                clipper.domChangeDisposable?.dispose()
                clipper.startClipping()
            } else {
                clipper.lastBodyModified = lastModified
            }
        }
    }

    /**
     * 预加载，开始剪藏
     */
    private class DelayedVideoCallback(private val clipper: WebViewClipper) : (Throwable?) -> Unit {
        /**
         * Runs after the utility script is ready for a video page. Success runs the full-page
         * function, whose result comes back through clipDone, and a load error fails the clip as
         * JAVASCRIPT_ERROR.
         */
        override fun invoke(throwable: Throwable?) {
            if (throwable != null) {
                handleError(this.clipper, ClipErrorType.JAVASCRIPT_ERROR)
            } else {
                clipFullPage(this.clipper)
            }
        }
    }

    private class DomChangeTimerConsumer(private val clipper: WebViewClipper) : Consumer<Timed<Long>> {
        /**
         * The elapsed time in Timed is ignored; each tick only triggers a check.
         */
        override fun accept(t: Timed<Long>) {
            checkIfDomChangeComplete(clipper)
        }
    }

    companion object {

        /**
         * Shared by every instance for the life of the process; null until the first asset load
         * passes through PassThroughScript.
         */
        private var utilityScript: String? = null

        private var domClipperScript: String? = null

        const val DEFAULT_FLAG = 0

        private val WEPLAY_WIDTH = 1146

        private val WEPLAY_HEIGHT = 1749


        /**
         * Loaded once from configuration and cached for all instances; findIframeSource reads the
         * configuration only while this is null.
         */
        private var iframeSources: Array<IframeSource>? = null

        private fun clipFullPage(clipper: WebViewClipper) {
            clipper.runClipFunction("clipFullPage()")
        }

        /**
         * 返回结果 EldarenClipResultBean
         */
        internal fun deliverResult(clipper: WebViewClipper, bean: EldarenClipResultBean) {
            // compareAndSet lets delivery happen at most once per claimed request and releases
            // isClipping in the same step.
            if (clipper.isClipping.compareAndSet(true, false)) {
                clipper.delegate?.clipComplete(bean)
            }
        }

        /**
         * 启动等待DOM修改的时钟
         */
        internal fun startDomChangeTimer(clipper: WebViewClipper) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "clipping 普通网站预加载结束 startObservingDOMChange")
            }
            // The page-side timer is started first, then the Kotlin poll; disposing any earlier
            // subscription keeps one poll running per clipper.
            clipper.evaluateScript("startDOMChangeTimer()", null)
            //二次预加载, 间隔500ms 监测dom的变化
            clipper.domChangeDisposable?.dispose()
            // The first tick comes 500 ms after subscription, so a stable body is seen on the
            // second tick at the earliest, about 1000 ms in. Ticks are observed on the main
            // thread, where evaluateJavascript is then called.
            val scheduledDisposable = Observable.interval(500L, TimeUnit.MILLISECONDS)
                    .timeInterval(TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(DomChangeTimerConsumer(clipper))
            clipper.domChangeDisposable = scheduledDisposable
            clipper.compositeDisposable.add(scheduledDisposable)
        }

        /**
         * 检查页面是否动态加载完成
         */
        private fun checkIfDomChangeComplete(clipper: WebViewClipper) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "clipping 普通网站预加载结束 checkIfDOMChangeComplete")
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "checkIfDOMChangeComplete start")
            }
            clipper.evaluateScript("bodyLastModified", DomChangeChecker(clipper))
        }

        /**
         * 处理加载错误
         */
        private fun handleError(clipper: WebViewClipper, errorType: ClipErrorType) {
            // Posted to mHandler, where the delegate and WebView calls then happen. CSP_VIOLATE
            // and HTTP_ERROR fall back to reading the page source as loaded; every other type
            // fails and resets.
            clipper.mHandler.post {
                if (errorType === ClipErrorType.CSP_VIOLATE || errorType === ClipErrorType.HTTP_ERROR) {
                    fetchSource(clipper)
                } else {
                    clipper.delegate?.clipFailed(errorType, "")
                    clipper.resetState()
                }
            }
        }

        private fun fetchSource(clipper: WebViewClipper) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "start fetching source")
            }
            // Page script passes the full document HTML to JsBridge.setSourceCode.
            clipper.loadUrl("javascript:(YXJSBridge.setSourceCode(document.documentElement.outerHTML));")
        }

        private fun findIframeSource(clipper: WebViewClipper): IframeSource? {
            var sources = iframeSources
            if (sources == null) {
                // Expects a JSON array of IframeSource objects; an empty value, or JSON that fails
                // to parse, falls back to the built-in list of three entries.
                val iframeSourcesJsonStr = ConfigurationManager.getInstance().getStringConfiguration("clip_iframe_sources", "")
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "riframeSources apollo value: $iframeSourcesJsonStr")
                }
                if (iframeSourcesJsonStr == null || iframeSourcesJsonStr.isEmpty()) {
                    sources = arrayOf(IframeSource("www.baidu.com", "https://mbd.baidu.com/newspage/data", true), IframeSource("m.baidu.com", "https://mbd.baidu.com/newspage/data", true), IframeSource("wjrsbu.smartapps.cn", "https://wjrsbu.smartapps.cn/showslave/", false))
                    iframeSources = sources
                } else {
                    sources = try {
                        val gson = Gson()
                        gson.fromJson(iframeSourcesJsonStr, Array<IframeSource>::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        arrayOf(IframeSource("www.baidu.com", "https://mbd.baidu.com/newspage/data", true), IframeSource("m.baidu.com", "https://mbd.baidu.com/newspage/data", true), IframeSource("wjrsbu.smartapps.cn", "https://wjrsbu.smartapps.cn/showslave/", false))
                    }
                    iframeSources = sources
                    if (sources == null) {
                        throw NullPointerException()
                    }
                }
            }
            val url = clipper.url
            // Matching uses the WebView's current URL, or baseUrl if it has none, and compares
            // hosts exactly: current host "m.example.com" matches only an entry whose host is
            // exactly that. The first matching entry wins.
            val currentURL = URL(url ?: clipper.baseUrl)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "current host is : " + currentURL.host)
            }
            for (source in sources) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "iframeSource.host is : " + source.host)
                }
                if (source.host == currentURL.host) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "found match, iframeSource.host=" + source.host + ", url.host=" + currentURL.host)
                    }
                    return source
                }
            }
            return null
        }

        private fun clipVideoPage(clipper: WebViewClipper) {
            // Video pages need only the utility script before the full-page function runs.
            clipper.ensureScriptLoaded(DelayedVideoCallback(clipper))
        }
    }
}
