package com.evernote.android.ce.webview

/** Hands out the WebView settings of the app. */
interface WebViewComponent {
    fun settingsProvider(): SettingsProvider

    /** Gives the current settings on each call. */
    fun interface SettingsProvider {
        fun provide(): WebViewSettings
    }
}
