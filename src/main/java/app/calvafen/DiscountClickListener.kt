/*
 * Handles a tap on the offer image: logs a click event, opens the offer's discountUrl either as an
 * in-app deep link or in WebActivity, then dismisses the offer dialog.
 */
package app.calvafen

import android.app.Activity
import android.net.Uri
import android.view.View
import app.deeplink.DeepLinkHandler
import com.evernote.ui.WebActivity
import com.evernote.ui.winback.WinbackOfferBaseStrategy
import com.evernote.util.ServiceLocator

/**
 * Calvafen offer
 */
internal class DiscountClickListener(
    private val strategy: WinbackOfferBaseStrategy,
    view: View,
    private val activity: Activity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        CalvafenOfferManager.trackClick("click")
        // URLs the deep-link handler recognizes open through its intent for the current account;
        // any other URL is parsed and loaded in WebActivity.
        if (DeepLinkHandler.isSupportedUrlDefault(strategy.discountUrl)) {
            activity.startActivity(
                DeepLinkHandler.getIntentForDeepLink(
                    ServiceLocator.accountManager().account,
                    activity,
                    strategy.discountUrl
                )
            )
        } else {
            activity.startActivity(
                WebActivity.createIntent(
                    activity,
                    Uri.parse(strategy.discountUrl),
                    true,
                    true
                )
            )
        }
        // Dismissing also fires CalvafenDismissListener, which clears the stored dialog and
        // strategy.
        CalvafenOfferManager.dismissDialog()
    }
}
