/*
 * Builds a web-page preview as a cold Observable that emits one WebPageInfo and then completes. On
 * subscription it checks the network, parses the page with Jsoup, and reads the title, the first
 * .png image, the meta description and a favicon. Both images are loaded through Glide and turned
 * into data URIs. The url field is written by fetchPageInfo and read only when the Observable is
 * subscribed, so subscribe before calling fetchPageInfo again on the same instance. Jsoup and
 * Glide both block, so subscribe off the main thread.
 */
package app.bookmark

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.evernote.ui.helper.ScreenUtils
import encoding.Base64Codec
import io.reactivex.internal.operators.observable.ObservableCreate
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.util.regex.Pattern
import logging.Logger2
import org.jsoup.Jsoup
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

class WebPageInfoFetcher(private val context: Context) {

    private var url = ""

    fun fetchPageInfo(url: String): Observable<WebPageInfo> {
        this.url = url
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(ObservableOnSubscribe<WebPageInfo> { e ->
            if (ScreenUtils.isNetworkUnreachable(context)) {
                // ObservableCreate catches this throw and passes it to onError, as it does for any
                // failure outside the runCatching blocks.
                throw ScreenUtils.WebPageInfoFetchException("network unavailable !")
            }
            val webpageInfo = WebPageInfo()
            // This uses a 5000 ms timeout, and a failure here ends the stream with an error.
            val doc = Jsoup.parse(URL(this.url), 5000)
            val title = doc.title()
            webpageInfo.title = title

            // get first img
            var imgUrl = ""
            // Only img tags whose src ends in .png qualify. abs:src resolves a relative src
            // against the page URL.
            val elsImage = doc.body().select("img[src$=.png]")
            if (elsImage.size > 0) {
                imgUrl = elsImage[0].attr("abs:src")
            }
            // Any failure while loading or encoding the image leaves imageData and imageKey at
            // their defaults.
            runCatching {
                if (imgUrl.isNotEmpty()) {
                    val bitmap = loadBitmap(imgUrl)
                    val dataUri = toDataUri(bitmap, "jpeg")
                    dataUri?.let {
                        webpageInfo.imageData = it
                        // The key is the decimal hash of the data string, so equal image data
                        // gives equal keys.
                        webpageInfo.imageKey = webpageInfo.imageData.hashCode().toString()
                    }
                }
            }

            runCatching {
                // get(0) throws when no description meta exists, and runCatching then leaves
                // description unchanged.
                webpageInfo.description = doc.select("meta[name=description]").get(0).attr("content")
            }


            //get favicon url
            var faviconUrl: String? = null
            runCatching {// try 1:
                // Jsoup's ~= does a regex find, so "/img/icon.png?v=2" also matches. A single
                // leading slash is stripped, so "/icon.ico" becomes "icon.ico", while
                // protocol-relative "//cdn.x/icon.ico" is kept.
                faviconUrl = doc.head().select("link[href~=.*\\.(ico|png)]")?.first()?.attr("href")
                faviconUrl?.run {
                    if (this.startsWith("/") && !this.startsWith("//")) {
                        faviconUrl = this.substring(1)
                    }
                }
            }
            runCatching {// try 2:
                if (faviconUrl.isNullOrEmpty()) {
                    faviconUrl = doc.head().select("meta[itemprop=image]")?.first()?.attr("content")
                }
            }

            var siteOrigin = ""
            // This matches against the fetchPageInfo parameter url, not the field that was parsed
            // above.
            runCatching { // try 3: fetch siteOrigin
                Pattern.compile("").matcher(url).also {
                    if (it.find()) {
                        siteOrigin = it.group()
                    }
                }
            }

            runCatching {// try 4:
                if (faviconUrl.isNullOrEmpty()) {
                    // This is the last fallback: the favicon path under siteOrigin.
                    faviconUrl = "$siteOrigin/favicon.ico"
                }
            }

            runCatching {// try 5:
                faviconUrl?.run {
                    var iconUrl = this
                    // A relative href is joined to siteOrigin with a slash. For example,
                    // "img/icon.png" becomes siteOrigin + "/img/icon.png", which is why try 1
                    // removed the leading slash.
                    if (!this.contains(siteOrigin) && !this.startsWith("//") && !this.startsWith("http")) {//the icon url is not full path:
                        iconUrl = "$siteOrigin/$this"
                    }
                    if (!this.startsWith("http")) {
                        if ((this.startsWith("//"))) {
                            iconUrl = "" + iconUrl
                        } else {
                            iconUrl = "" + iconUrl
                        }
                    }
                    if (Logger2.isLoggable(3, null)) {
                        Logger2.log(3, null, null, "InsertBookmarkHelpericoUrl  - " + iconUrl)
                    }
                    // If loading fails, the favicon keeps its default value.
                    toDataUri(loadBitmap(iconUrl), "")?.let {
                        webpageInfo.favicon = it
                    }

                }
            }
            // This emits exactly once, then completes.
            e.onNext(webpageInfo)
            e.onComplete()
        }))
    }

    /**
     * Glide targets 300x150 and get() blocks until the bitmap is ready. A load failure throws, and
     * callers absorb it with runCatching.
     */
    private fun loadBitmap(url: String?): Bitmap? {
        url?.let {
            return Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .submit(300, 150).get()
        }
        return null
    }

    /**
     * The bitmap is always compressed as JPEG at quality 50, whatever the subtype. The subtype
     * only labels the result, so "jpeg" yields "data:image/jpeg;base64," followed by the
     * Base64Codec output.
     */
    private fun toDataUri(bitmap: Bitmap?, subtype: String?): String? {
        var dataUri: String? = null
        var byteArrayOutputStream: ByteArrayOutputStream? = null
        try {
            bitmap?.let {
                byteArrayOutputStream = ByteArrayOutputStream()
                val height: Int = it.height
                it.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)
                byteArrayOutputStream?.run {
                    flush()
                    // close() has no effect on a ByteArrayOutputStream, so toByteArray still
                    // returns the written bytes.
                    close()
                    val byteArray: ByteArray = toByteArray()
                    dataUri = Base64Codec.encode(byteArray)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            byteArrayOutputStream?.also {
                try {
                    it.flush()
                    it.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        if (dataUri != null && dataUri?.isNotEmpty() == true) {
            val pattern = Pattern.compile("")
            val matcher = pattern.matcher(dataUri)
            if (matcher.find()) {
                dataUri = matcher.replaceAll("")
            }
        }
        return "data:image/" + subtype + ";base64," + dataUri
    }


    /**
     * Every field starts empty and keeps that value when its fetch step fails.
     */
    class WebPageInfo {
        var title = ""
        var favicon = ""
        var description = ""

        /**
         * base64 data
         */
        var imageData = ""
        var imageKey = ""
    }
}
