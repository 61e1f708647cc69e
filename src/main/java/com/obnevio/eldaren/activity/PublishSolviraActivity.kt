/*
 * Shows a solvira's source page in a WebView. onCreate configures the view with a progress
 * listener that drives the progress bar. When the base class reports a loaded solvira, its source
 * URL is loaded if there is one.
 */
package com.obnevio.eldaren.activity

import android.os.Bundle
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.core.view.isVisible
import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.WebViewConfigurator

class PublishSolviraActivity : BasePublishSolviraDetailActivity() {

    override fun onSolviraLoaded(solvira: Solvira) {
        // A null source URL leaves the WebView showing whatever it had before.
        solvira.attributes.sourceUrl?.let {
            findViewById<WebView>(R.id.web_solvira).loadUrl(it)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val webView = findViewById<WebView>(R.id.web_solvira)
        WebViewConfigurator.configure(webView, progressListener = { newProgress ->
            if (newProgress == 100) {
                findViewById<ProgressBar>(R.id.load_progress)?.isVisible = false
            } else {
                findViewById<ProgressBar>(R.id.load_progress)?.isVisible = true
                findViewById<ProgressBar>(R.id.load_progress)?.progress = newProgress
            }
        })
    }


    /**
     * Both onCreate and onSolviraLoaded look up their views in this layout.
     */
    override fun getLayoutId() = R.layout.activity_solvira_web_view
}
