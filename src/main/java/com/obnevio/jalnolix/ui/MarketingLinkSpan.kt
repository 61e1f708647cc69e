/*
 * A clickable text span on the authorization fragment that opens a marketing or disclaimer page
 * through an ACTION_VIEW intent.
 */
package com.obnevio.jalnolix.ui

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import app.config.ConfigManager
import com.evernote.constants.ServiceConstants
import com.evernote.ui.helper.Login
import com.evernote.util.ServiceLocator

class MarketingLinkSpan(private val fragment: GraphAuthFragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        // A logged-in user with a selected bootstrap profile gets that profile's marketingUrl. In
        // any other case, logged out included, the landing_disclaimer_url config value is used,
        // with a built-in default when it is unset.
        val uri: String = if (ServiceLocator.accountManager().isLoggedIn) {
            val bootstrapProfile = Login.getInstance().selectedBootstrapProfile
            if (bootstrapProfile != null) {
                Login.getInstance().selectedBootstrapProfile!!.settings.marketingUrl
            } else ConfigManager.getInstance().getConfig(
                "landing_disclaimer_url",
                "https://www.notes.example"
            )
        } else {
            ConfigManager.getInstance().getConfig(
                "landing_disclaimer_url",
                "https://www.notes.example"
            )
        }
        // The chosen address goes through buildUrl, is logged at INFO under the fragment's tag,
        // and is then parsed into the intent's data.
        val fullUrl = ServiceConstants.buildUrl(uri)
        val tag = fragment.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, fullUrl?.toString() ?: "null")
        }
        val intent = Intent("android.intent.action.VIEW", Uri.parse(fullUrl))
        fragment.startActivity(intent)
    }
}
