/*
 * A clickable text span that opens the privacy policy page. When logged in with a selected
 * bootstrap profile, the base URL is that profile's marketing URL. Otherwise it comes from the
 * landing_disclaimer_url config, and a fixed fallback applies at each step. The chosen URL goes
 * through getLegalPrivacyUrl before it is opened.
 */
package com.obnevio.eldaren.mine.activity

import android.text.style.ClickableSpan
import android.view.View
import com.evernote.constants.EvernoteConstants
import com.evernote.ui.helper.Login
import com.evernote.util.ServiceLocator
import app.config.ConfigManager
import ui.DialogWindowUtil

/**
 * 跳转隐私政策页面
 */
class PrivacyPolicySpan(private val holder: AboutActivity.TermViewHolder): ClickableSpan() {
    override fun onClick(widget: View) {
        val url = if (ServiceLocator.accountManager().isLoggedIn) {
            if (Login.getInstance().selectedBootstrapProfile != null) {
                // If the profile exists but its settings or marketingUrl is null, the same
                // fallback is used.
                Login.getInstance().selectedBootstrapProfile?.settings?.marketingUrl ?: "https://www.notes.example"
            } else {
                ConfigManager.getInstance()
                    .getConfig("landing_disclaimer_url", "https://www.notes.example")
            }
        } else {
            ConfigManager.getInstance().getConfig(
                "landing_disclaimer_url",
                "https://www.notes.example"
            )
        }
        DialogWindowUtil.openUrl(holder.activity, EvernoteConstants.getLegalPrivacyUrl(
            url
        ))
    }
}
