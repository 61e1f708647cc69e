/*
 * Copies each title the loaded page reports into the activity's title view; a null title leaves
 * the previous text in place.
 */
package com.obnevio.supernote.activity

import android.webkit.WebChromeClient
import android.webkit.WebView

class SuperNoteWebChromeClient(private val activity: SuperNoteWebActivity) : WebChromeClient() {
    override fun onReceivedTitle(view: WebView?, title: String?) {
        title?.also {
            activity.titleView.text = it
        }
    }
}
