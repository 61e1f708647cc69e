package com.obnevio.clipper

import android.webkit.WebView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.Logger2 as Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.net.URL

/**
 * Processes the remote style sheets of a page's source: each `<link rel="stylesheet">` is
 * downloaded and its rules are added to the page in the web view as a `<style>` element, so the
 * clipping script can read them. The listener is then told on the main thread; a sheet that cannot
 * be downloaded is skipped, and only an unexpected error counts as failed.
 */
class SourceProcessor(private val webView: WebView, private val listener: StyleSheetListener) :
    Disposable {

    private val disposables = CompositeDisposable()
    private val client = OkHttpClient()

    fun process(html: String, baseUrl: String?) {
        disposables.add(
            Observable.fromCallable { linkedStyleSheets(html, baseUrl).mapNotNull { download(it) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ sheets ->
                    sheets.forEach { css ->
                        webView.evaluateJavascript(
                            "(function(){var s=document.createElement('style');s.textContent=" +
                                    JSONObject.quote(css) + ";document.head.appendChild(s);})()", null
                        )
                    }
                    listener.onStyleSheetsProcessed(false)
                }, {
                    Logger.logIfLoggable(6, null, it, null)
                    listener.onStyleSheetsProcessed(true)
                })
        )
    }

    /** The absolute urls of the style sheets the page links, resolved against [baseUrl]. */
    private fun linkedStyleSheets(html: String, baseUrl: String?): List<String> =
        LINK_TAG.findAll(html)
            .map { it.value }
            .filter { STYLESHEET_REL.containsMatchIn(it) }
            .mapNotNull { HREF.find(it)?.groupValues?.get(2) }
            .mapNotNull {
                try {
                    if (baseUrl.isNullOrEmpty()) URL(it).toString() else URL(URL(baseUrl), it).toString()
                } catch (e: Exception) {
                    null
                }
            }
            .distinct()
            .toList()

    private fun download(url: String): String? = try {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (response.isSuccessful) response.body()?.string() else null
        }
    } catch (e: Exception) {
        Logger.logIfLoggable(5, null, e, null)
        null
    }

    override fun dispose() = disposables.dispose()

    override fun isDisposed(): Boolean = disposables.isDisposed

    companion object {
        private val LINK_TAG = Regex("<link\\b[^>]*>", RegexOption.IGNORE_CASE)
        private val STYLESHEET_REL = Regex("rel\\s*=\\s*[\"']?stylesheet", RegexOption.IGNORE_CASE)
        private val HREF = Regex("href\\s*=\\s*([\"'])(.*?)\\1", RegexOption.IGNORE_CASE)
    }
}
