/*
 * WebView client that, once a page finishes loading, logs it and runs the owning HeatMapWebView's
 * pageLoadFinish callback if one is set.
 */
package com.obnevio.eldaren.widget

import android.webkit.WebView
import com.evernote.ui.BaseWebViewClient
import app.util.AppUtils

class HeatMapWebViewClient(private val webView: HeatMapWebView): BaseWebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        AppUtils.logDebug("heatMap page load finished")
        webView.pageLoadFinish?.invoke()
    }
}
