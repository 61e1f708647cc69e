/*
 * Forwards WebView load progress to an optional listener and swallows the page's console messages.
 */
package com.obnevio.eldaren.editor

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * 内容进度加载回调
 */
class ProgressWebChromeClient(
    private val progressListener: ((progress: Int) -> Unit)?
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        progressListener?.invoke(newProgress)
        super.onProgressChanged(view, newProgress)
    }

    /**
     * Returning true marks each console message as handled, so WebView's default console logging
     * does not run.
     */
    override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
        return true
    }
}
