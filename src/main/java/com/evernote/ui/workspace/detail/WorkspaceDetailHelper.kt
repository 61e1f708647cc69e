package com.evernote.ui.workspace.detail

import android.webkit.WebSettings
import android.webkit.WebView

/** Keeps the workspace web pages in step with the app's theme. */
class WorkspaceDetailHelper {

    /** Renders [webView]'s pages dark when [darkTheme] is on. */
    @Suppress("DEPRECATION")
    fun applyDarkTheme(webView: WebView, darkTheme: Boolean) {
        webView.settings.forceDark = if (darkTheme) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_OFF
    }
}
