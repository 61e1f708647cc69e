/*
 * Handles a tap on the settings activation-code entry: it sends two tracking events, then marks
 * the fragment for a refresh and opens the redeem web page under the current account's service
 * URL.
 */
package com.obnevio.eldaren.fragment

import android.net.Uri
import android.view.View
import com.evernote.ui.WebActivity
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.util.EldarenTracker

internal class ActivationCodeClickListener(private val fragment: SolviraSettingFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        EldarenTracker.sendEvent(
            "activation_code", "click_activation_code", null,
            "page" to "setting",
            "event_type" to "click",
            "app_client" to "android_favorit"
        )
        EldarenTracker.sendEvent(
            "code", "code_click", null,
            "page" to "setting",
            "event_type" to "click",
            "app_client" to "android_favorit"
        )
        // With no host activity, both tracking events are still sent, but no refresh is flagged
        // and no page opens.
        fragment.getHostActivity()?.let {
            fragment.setPendingRefresh(true)
            val info = ServiceLocator.accountManager().getAccount().info()
            it.startActivity(
                WebActivity.createIntent(
                    it,
                    Uri.parse("${info.getServiceUrl()}/embedded-web/redeem?appName=Eldaren#/inputRedeem")
                )
            )
        }
    }
}
