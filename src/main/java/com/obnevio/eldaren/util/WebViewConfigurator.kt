/*
 * Prepares a WebView for the editor: it hides scrollbars, sets background and renderer priority,
 * enables JavaScript, storage, zoom and an application cache, then installs a progress chrome
 * client and a web client. The settings block is skipped in layout-editor preview.
 */
package com.obnevio.eldaren.util

import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView
import com.evernote.ui.BaseWebViewClient
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.eldaren.editor.EldarenEditorWebViewClient
import com.obnevio.eldaren.editor.ProgressWebChromeClient

object WebViewConfigurator {
  fun configure(
    webView: WebView,
    client: BaseWebViewClient? = null,
    cacheDirProvider: (() -> String)? = null,
    progressListener: ((Int) -> Unit)? = null
  ) {
    webView.isVerticalScrollBarEnabled = false
    webView.isHorizontalScrollBarEnabled = false
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The false argument keeps the important priority even while the view is not visible.
      webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
    }
    webView.setBackgroundColor(webView.resources.getColor(R.color.ce_background))
    webView.setVerticalScrollbarOverlay(true)
    if (!webView.isInEditMode) {
      val features = ServiceLocator.features()
      if (features.isWebDebugEnabled()) {
        WebView.setWebContentsDebuggingEnabled(true)
      }
      val settings = webView.settings
      settings.javaScriptEnabled = true
      settings.builtInZoomControls = true
      settings.displayZoomControls = false
      settings.domStorageEnabled = true
      settings.databaseEnabled = true
      // 8 × 1024 × 1024 gives an 8 MiB cache limit.
      settings.setAppCacheMaxSize(8L * 1024 * 1024)
      settings.setAppCachePath(webView.context.applicationContext.cacheDir.absolutePath)
      settings.setAppCacheEnabled(true)
      settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
      settings.allowFileAccess = true
    }
    webView.webChromeClient = ProgressWebChromeClient(progressListener)
    // cacheDirProvider is only used when no client is passed.
    webView.webViewClient = client ?: EldarenEditorWebViewClient(cacheDirProvider)
    // Focus is cleared and then requested again, so the view ends up holding focus.
    webView.clearFocus()
    webView.requestFocus()
  }
}
