/*
 * Keeps navigation inside the activity's WebView: URLs starting with "http", https included, are
 * reloaded there, while returning true stops any other scheme, such as mailto, from loading.
 */
package com.obnevio.supernote.activity

import android.webkit.WebView
import android.webkit.WebViewClient

class SuperNoteWebViewClient(private val activity: SuperNoteWebActivity) :
    WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?
    ): Boolean {
        // 如果是http链接，使用当前webView显示
        url?.takeIf { it.startsWith("http") }?.also {
            activity.webView.loadUrl(it)
        }
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {

    }
}
