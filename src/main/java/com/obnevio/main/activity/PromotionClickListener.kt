package com.obnevio.main.activity

import android.net.Uri
import android.text.TextUtils
import android.view.View
import app.deeplink.DeepLinkHandler
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity

/** Opens the home promotion floating view's link and records the click. An empty link does nothing. */
internal class PromotionClickListener(private val activity: MainActivity, private val deepLink: String) : View.OnClickListener {

    override fun onClick(v: View) {
        if (TextUtils.isEmpty(deepLink)) {
            return
        }
        // Supported deep links open in the app; any other link opens in WebActivity.
        val intent = if (DeepLinkHandler.isSupportedUrlDefault(deepLink)) {
            DeepLinkHandler.getIntentForDeepLink(activity.account, activity, deepLink)
        } else {
            WebActivity.createIntent(activity, Uri.parse(deepLink), true, true)
        }
        activity.startActivity(intent)
        Tracker.trackEvent("2020_double_11_promotion", "click_home_lottery_3", "", null)
    }
}
