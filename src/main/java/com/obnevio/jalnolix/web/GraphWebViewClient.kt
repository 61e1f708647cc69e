/*
 * Extends BaseWebViewClient to log page completion, load errors and navigation requests through
 * Logger2. Each callback builds its message only after isLoggable passes for that level, then
 * defers to the base class. The one exception is the String overload of shouldOverrideUrlLoading,
 * which lets the WebView itself load only URLs whose scheme starts with file.
 */
package com.obnevio.jalnolix.web

import android.net.Uri
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.annotation.RequiresApi

import com.evernote.ui.BaseWebViewClient

import logging.Logger2

class GraphWebViewClient : BaseWebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "GraphWebViewClient_Page did finish loading!")
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        val logger = Logger2.instance
        if (logger.isLoggable(6, null)) {
            // error may be null, in which case the message shows null in place of the description.
            logger.log(6, null, null, "GraphWebViewClient_" + " Error occurred : ${error?.description} ")
        }
        super.onReceivedError(view, request, error)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "GraphWebViewClient_" + "shouldOverrideUrlLoading %s".format(request))
        }
        // The base class decides request-based navigation, so the file-only rule of the String
        // overload below does not apply on this path.
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "GraphWebViewClient_" + "shouldOverrideUrlLoading %s".format(url))
        }
        // Only file URLs are loaded by the WebView itself
        try {
            // Returning false lets the WebView load the URL and true keeps it from loading, so a
            // file URL loads while an http one does not. A URL with no scheme makes the !! throw
            // NullPointerException, which is caught and printed, so control falls through to true.
            val uri = Uri.parse(url)
            if (uri.scheme!!.startsWith("file")) {
                return false
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return true
    }
}
