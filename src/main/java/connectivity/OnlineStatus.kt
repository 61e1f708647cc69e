/*
 * Reports online exactly when ScreenUtils does not find the network unreachable from the app
 * context.
 */
package connectivity

import com.evernote.Evernote
import com.evernote.ui.helper.ScreenUtils

/**
 * Online-status check backed by [ScreenUtils].
 */
object OnlineStatus : ConnectivityCheck {

    override fun isOnline(): Boolean {
        return !ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())
    }
}
