/*
 * Shows a single web page passed in through the launching intent, with a back-arrow toolbar and a
 * title bar. onCreate configures the WebView and loads the URL. It then attaches
 * SuperNoteWebViewClient, which keeps http navigation inside this WebView, and
 * SuperNoteWebChromeClient, which copies each page title into titleView. Both clients reach back
 * through these internal views.
 */
package com.obnevio.supernote.activity

import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.eldaren.R
import connectivity.UserAgentProvider

class SuperNoteWebActivity : EvernoteFragmentActivity() {

    private var currentUrl: String? = null
    /**
     * Resolved lazily on first access, so neither view may be read before setContentView has run
     * in onCreate.
     */
    internal val titleView: TextView by lazy {
        findViewById<TextView>(R.id.super_note_web_title)
    }
    internal val webView: WebView by lazy {
        findViewById<WebView>(R.id.super_note_web_webview)
    }

    override fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.super_note_web_toolbar)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_green)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    override fun isPinLockable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supernote_web)
        initToolbar()
        // With no extra_url extra this stays null and nothing is loaded.
        currentUrl = intent.getStringExtra("extra_url")
        val webSetting = webView.settings
        webSetting.javaScriptEnabled = true
        webSetting.domStorageEnabled = true
        webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSetting.userAgentString = UserAgentProvider.getUserAgent()
        currentUrl?.let { webView.loadUrl(it) }
        webView.webViewClient = SuperNoteWebViewClient(this)
        webView.webChromeClient = SuperNoteWebChromeClient(this)
    }
}
