package com.evernote.android.ce.webview

import android.content.Context
import android.os.Build
import android.webkit.WebView

/** The WebView implementation the app renders with, as reported with crash data. */
class WebViewSettings(private val context: Context) {

    /** The current WebView package and version, e.g. "com.google.android.webview 120.0"; "unknown" when the system does not say. */
    fun currentSetting(): String {
        // WebView.getCurrentWebViewPackage exists from Android 8.0 on.
        val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WebView.getCurrentWebViewPackage() else null
        return if (info != null) "${info.packageName} ${info.versionName}" else "unknown"
    }
}
