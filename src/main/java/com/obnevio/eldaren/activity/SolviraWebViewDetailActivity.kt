/*
 * Shows a record's source web page in a WebView. The WebView and its progress bar are set up in
 * onCreate, and the page is loaded only when the base class delivers the loaded record.
 */
package com.obnevio.eldaren.activity

import android.os.Bundle
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.core.view.isVisible
import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.WebViewConfigurator

class SolviraWebViewDetailActivity : BaseSolviraDetailActivity() {

    override fun onSolviraLoaded(solvira: Solvira) {
        val url = solvira.attributes.sourceUrl
        // A record with a null or empty source URL leaves the WebView blank.
        if (url.isNullOrEmpty()) {
            return
        }
        findViewById<WebView>(R.id.web_solvira).loadUrl(url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = findViewById<WebView>(R.id.web_solvira)
        WebViewConfigurator.configure(webView) {
            // A progress of 100 hides the bar; any other value shows it and sets its progress to
            // that value.
            when (it) {
                100 -> {
                    findViewById<ProgressBar>(R.id.load_progress)?.isVisible = false
                }
                else -> {
                    findViewById<ProgressBar>(R.id.load_progress)?.isVisible = true
                    findViewById<ProgressBar>(R.id.load_progress)?.progress = it
                }
            }
        }
    }

    override fun getRelatedIds() = arrayListOf(R.id.eldaren_detail_menu_resize_font)

    override fun shouldShowShareDialog() = false

    override fun getLayoutId(): Int {
        return R.layout.activity_solvira_web_view
    }
}
