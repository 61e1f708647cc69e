/*
 * Bridges sub-app pay-wall links to the main app's deep-link handling. The URI is turned into an
 * intent for the current account, started from the application context, and the account is then
 * reported as deep-linked.
 */
package app.deeplink

import android.content.Intent
import android.net.Uri
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.obnevio.subapp.model.SubAppInfo
import subapp.router.SubAppRouteHandler

class SubAppLinkHandler : SubAppRouteHandler {
    override fun launchPendingSubApp() {
        // do nothing
    }

    override fun handlePayWallUri(uri: Uri, info: SubAppInfo?) {
        val context = Evernote.getEvernoteApplicationContext()
        // Without an application context nothing is started or reported.
        if (context == null) {
            return
        }
        val intent = DeepLinkHandler.getIntentForDeepLink(
            ServiceLocator.accountManager().account,
            context, uri.toString()
        )
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent?.run { context.startActivity(this) }
        val accountManager = ServiceLocator.accountManager()
        // Runs even when no intent was resolved for the URI.
        Evernote.onDeepLinked(accountManager.account)
    }
}
