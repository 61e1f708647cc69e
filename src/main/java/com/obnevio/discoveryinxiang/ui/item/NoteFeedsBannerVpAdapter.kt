/*
 * Builds the pages of a banner carousel from a list of banner records, loading each banner's image
 * into an inflated layout and sending analytics events. Each page is the inflated view itself. The
 * pager adds and removes that view through instantiateItem and destroyItem, and isViewFromObject
 * matches a page by identity. A show event goes out only the first time a banner record is turned
 * into a page. A click builds an Intent from the banner's type and url, and a click event is sent
 * only when an Intent was built.
 */
package com.obnevio.discoveryinxiang.ui.item

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.evernote.client.tracker.Tracker
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity
import com.evernote.ui.WebActivity
import com.evernote.util.ServiceLocator
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.discoveryinxiang.EverhubTopicListActivity
import com.obnevio.discoveryinxiang.model.NoteFeedsBannerInfo
import com.obnevio.eldaren.R
import app.deeplink.DeepLinkHandler

class NoteFeedsBannerVpAdapter(private val banners: List<NoteFeedsBannerInfo>, private val context: Context):
        PagerAdapter() {

    /**
     * When true the page count is the banner count; when false the count is Int.MAX_VALUE, so
     * instantiateItem must wrap positions back into the list.
     */
    var looping = true

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun getCount() =
            if (looping) banners.size else Int.MAX_VALUE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Wraps the pager position into the list, so with 3 banners position 7 maps to index 1.
        // This throws if the list is empty and a page is requested.
        val trueIndex = position % banners.size
        val info = banners[trueIndex]
        // The flag lives on the shared banner record, not on the view, so recreating a page for
        // the same banner does not send the show event again.
        if (!info.isTrackEd) {
            info.isTrackEd = true
            val infoMap = HashMap<String, String>()
            infoMap["discover_banner_id"] = info.id.toString()
            infoMap["discover_bannner_order"] = info.showOrder.toString()
            Tracker.trackEvent("discover", "shitang", "show_banner", null,
                    infoMap)
        }
        val view = LayoutInflater.from(context).inflate(
                R.layout.feeds_banner_item,
                container,
                false)
        val ivBanner = view.findViewById<ImageView>(R.id.banner)
        Glide.with(context).load(info.imageUrlMobile).into(ivBanner)
        view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var intent: Intent? = null
                // Type 0 opens a generic web page, 1 the official notebook page, 2 a note detail
                // page, 3 a topic list and 4 a deep link. Any other type leaves the intent null,
                // so nothing starts.
                when (info.type) {
                    0 -> intent = WebActivity.createIntent(context, Uri.parse(info.url))
                    1 -> {
                        intent = Intent(context, OfficialNotebookWebActivity::class.java)
                        intent.data = Uri.parse(info.url)
                    }
                    2 -> {
                        intent = Intent(context, EverHubNoteDetailWebActivity::class.java)
                        intent.putExtra("extra_data_type", 1)
                        intent.putExtra("extra_url", info.url)
                    }
                    3 -> {
                        // the topic id is the last path segment of the url
                        intent = runCatching {
                            val parts = info.url.split("/".toRegex()).toTypedArray()
                            EverhubTopicListActivity.getTopicIntent(context, parts[parts.size - 1])
                        }.getOrNull()
                    }
                    // Only urls the deep link handler accepts produce an intent; an unsupported
                    // url leaves the click without effect.
                    4 -> if (DeepLinkHandler.isSupportedUrlDefault(info.url)) {
                        intent = DeepLinkHandler.getIntentForDeepLink(ServiceLocator.accountManager().account, context, info.url)
                    }
                }
                if (intent != null) {
                    context.startActivity(intent)
                    val infoMap = HashMap<String, String>()
                    infoMap["discover_banner_id"] = info.id.toString()
                    infoMap["discover_bannner_order"] = info.showOrder.toString()
                    // Uses the wrapped index rather than the raw pager position, so repeated laps
                    // report the same index for the same banner.
                    infoMap["showIndex"] = trueIndex.toString()
                    Tracker.trackEventWithValue("discover", "shitang", "click_banner", 0L,
                            null, infoMap)
                }
            }
        })
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

}
