/*
 * Downloads and parses the page at ClipboardHelper.webUrl with Jsoup, allowing 3000 ms, and fills
 * webTitle and webIconUrl. The title comes from the title element, falling back to the first
 * og:title meta in the head. The icon is the first img with a non-empty absolute src, turned into
 * an https URL, and swapped for og:image when it equals the page URL. Each lookup sits in
 * runCatching, so a failure inside it is dropped; fetch or parse errors go to the subscriber's
 * error handler, and an unreachable network finishes without emitting.
 */
package com.evernote.clipper

import com.evernote.Evernote
import com.evernote.ui.helper.ScreenUtils
import org.jsoup.Jsoup
import java.net.URL
import java.util.regex.Pattern

internal class PageMetaFetcher(helper: ClipboardHelper, private val callback: ClipboardHelper.ClipCallback, private val url: String) :
        io.reactivex.ObservableOnSubscribe<Unit> {

    override fun subscribe(emitter: io.reactivex.ObservableEmitter<Unit>) {
        val ctx = Evernote.getAppContext()
        if (ScreenUtils.isNetworkUnreachable(ctx)) {
            callback.onFinish()
            return
        }
        var iconUrl = ""
        // Uncaught errors from this call reach ClipErrorConsumer; fetchPageInfo sets webUrl to the
        // same value as url before subscribing.
        val doc = Jsoup.parse(URL(ClipboardHelper.webUrl), 3000)
        runCatching {
            ClipboardHelper.webTitle = doc.title()
            if (ClipboardHelper.webTitle.isEmpty()) {
                val metaElements = doc.head().getElementsByAttributeValue("property", "og:title")
                if (metaElements.size > 0) {
                    metaElements[0]?.let {
                        ClipboardHelper.webTitle = it.attr("content").trim()
                    }
                }
            }
        }

        runCatching {
            val imgElements = doc.body().getElementsByTag("img")
            if (imgElements.size > 0) {
                val imgUrls = mutableListOf<String>()
                for (element in imgElements) {
                    // The "abs:" prefix resolves src against the document's base URI and gives an
                    // empty string when it cannot be resolved.
                    val key = element.attr("abs:src").trim()
                    if (key.isNotEmpty()) {
                        imgUrls.add(key)
                    }
                }

                if (imgUrls.size > 0) {
                    iconUrl = imgUrls[0]
                }
            }

            if (iconUrl.isNotEmpty()) {
                // Relative image paths are resolved against the page's host
                val domainMatcher = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+").matcher(url)
                var domain = ""
                if (domainMatcher.find()) {
                    domain = domainMatcher.group()
                }
                if (!iconUrl.contains(domain) && !iconUrl.startsWith("//") && !iconUrl.startsWith("http")) {
                    iconUrl = "$domain/${iconUrl}"
                }

                if (!iconUrl.startsWith("http")) {
                    if (iconUrl.startsWith("//")) {
                        iconUrl = "https:$iconUrl"
                    } else {
                        iconUrl = "https://${iconUrl}"
                    }
                }
            }

            // When the chosen image equals the page URL, the first og:image content anywhere in
            // the document replaces it.
            if (iconUrl == ClipboardHelper.webUrl) {
                val metaEle = doc.getElementsByAttributeValue("property", "og:image")
                if (metaEle.size > 0) {
                    metaEle[0]?.let {
                        iconUrl = it.attr("content").trim()
                    }
                }
            }
        }

        ClipboardHelper.webIconUrl = iconUrl
        emitter.onNext(Unit)
        emitter.onComplete()
    }
}
