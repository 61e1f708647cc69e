/*
 * A WebView preset that raises renderer priority on Android O and later, uses the editor
 * background and an overlay vertical scrollbar. Outside the layout preview, it turns on
 * JavaScript, DOM and database storage, an 8 MB app cache in the app's cache directory,
 * mixed-content compatibility and file access. Console messages go to a JavaScript console client,
 * and page loads stay in this view through a plain WebViewClient.
 */
package com.obnevio.supernote.latex

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evernote.note.composer.richtext.ce.JavascriptConsoleClient
import com.evernote.ui.util.EnWebView
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import logging.Logger2

@SuppressLint("SetJavaScriptEnabled")
class LatexWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : EnWebView(context, attrs, defStyleAttr) {
    init {
        // getCurrentWebViewPackage and setRendererPriorityPolicy need API 26, so they sit behind
        // the O check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WebView.getCurrentWebViewPackage()?.let { webviewPackage ->
                if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                    Logger2.instance.log(Log.DEBUG, null, null, "WebView version: ${webviewPackage.versionName}")
                }
            }

            // Passing false keeps the important priority even while the view is not visible.
            setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
        }
        setBackgroundColor(resources.getColor(R.color.ce_background))
        isVerticalScrollBarEnabled = true
        setVerticalScrollbarOverlay(true)
        // isInEditMode is true in the layout editor preview, where the settings and the global
        // debugging switch are skipped.
        if (!isInEditMode) {
            if (ServiceLocator.features().isWebDebugEnabled()) {
                // This is a static switch, so it turns on debugging for every WebView in the
                // process, not just this one.
                WebView.setWebContentsDebuggingEnabled(true)
            }
            val webSettings = settings
            webSettings.javaScriptEnabled = true
            // turn off zoom buttons
            webSettings.builtInZoomControls = true
            // Built-in zoom stays on for gestures, while this setting hides the on-screen buttons.
            webSettings.displayZoomControls = false
            // enable HTML5 local storage feature
            webSettings.domStorageEnabled = true
            // enable HTML5 local database feature
            webSettings.databaseEnabled = true
            // Enable offline APP Cache feature
            // the max size is 8MB
            webSettings.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
            // The path comes from the application context, so it does not depend on the context
            // this view was created with.
            val appCachePath = context.applicationContext.cacheDir.absolutePath
            webSettings.setAppCachePath(appCachePath)
            webSettings.setAppCacheEnabled(true)

            // Compatibility mode lets an HTTPS page load some HTTP content, such as images, that
            // strict mode would block.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            webSettings.setAllowFileAccess(true)
        }

        webChromeClient = JavascriptConsoleClient()
        // A default WebViewClient keeps navigation inside this view instead of handing URLs to
        // another app.
        webViewClient = WebViewClient()
    }
}
