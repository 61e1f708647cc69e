package linkpreview

import android.content.Context
import com.evernote.ui.helper.ScreenUtils
import io.reactivex.Single
import org.jsoup.Jsoup
import java.io.IOException
import java.net.URL

/** What a web page says about itself: title, image, icon, description and site name ("" when it says nothing). */
data class LinkPreview(
    val title: String,
    val imageUrl: String,
    val favicon: String,
    val description: String,
    val siteName: String
)

/** Loads the preview of a web page from its title and meta tags. */
class LinkPreviewLoader(private val context: Context) {

    /** Fetches [url] (on the subscribing thread) and reads its preview; fails when offline or on a fetch error. */
    fun load(url: String): Single<LinkPreview> = Single.fromCallable {
        if (ScreenUtils.isNetworkUnreachable(context)) {
            throw IOException("network unreachable")
        }
        val doc = Jsoup.parse(URL(url), TIMEOUT_MS)
        fun meta(property: String) =
            (doc.getElementsByAttributeValue("property", property).firstOrNull()
                ?: doc.getElementsByAttributeValue("name", property).firstOrNull())?.attr("content")?.trim().orEmpty()

        val icon = doc.select("link[rel~=(?i)icon]").firstOrNull()?.attr("abs:href").orEmpty()
        LinkPreview(
            title = meta("og:title").ifEmpty { doc.title() },
            imageUrl = meta("og:image"),
            favicon = icon.ifEmpty { URL(URL(url), "/favicon.ico").toString() },
            description = meta("og:description").ifEmpty { meta("description") },
            siteName = meta("og:site_name").ifEmpty { URL(url).host.orEmpty() }
        )
    }

    private companion object {
        const val TIMEOUT_MS = 5000
    }
}
