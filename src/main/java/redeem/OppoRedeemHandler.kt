package redeem

import android.app.Activity
import android.net.Uri
import com.evernote.ui.WebActivity
import com.evernote.util.ServiceLocator
import com.obnevio.subapp.SubAppRouter
import com.obnevio.subapp.model.SubAppInfo
import subapp.router.SubAppRouteHandler

/**
 * Routes the app market's free-VIP redeem link to the redeem event page, the page the same deep
 * link opens (see DeepLinkHandler). The page takes the code; nothing is granted here.
 */
class OppoRedeemHandler : SubAppRouteHandler {

    override fun handlePayWallUri(uri: Uri, subAppInfo: SubAppInfo?) {
        val activity = ServiceLocator.visibility().currentActivity
        if (activity != null) {
            openRedeemPage(activity)
        } else {
            SubAppRouter.whenActivityReady(object : SubAppRouter.ActivityCallback {
                override fun onActivity(activity: Activity) {
                    openRedeemPage(activity)
                }
            })
        }
    }

    /** Nothing waits to return to the market app. */
    override fun launchPendingSubApp() {
    }

    private fun openRedeemPage(activity: Activity) {
        val page = Uri.parse("https://static." + ServiceLocator.accountManager().account.info().serviceHost
                + "/events/collector-30days-code")
        activity.startActivity(WebActivity.createIntent(activity, page, true))
    }
}
