package subapp.routing

import android.net.Uri
import com.evernote.util.ServiceLocator
import com.obnevio.subapp.model.SubAppInfo

/**
 * Decides whether a sub app's uri is held back (the router keeps it as its pending uri): a uri that
 * needs the account check waits while nobody is signed in.
 */
class SubAppInterceptor {

    fun handlePayWallUri(uri: Uri, subAppInfo: SubAppInfo?, needCheckAccount: Boolean): Boolean =
        needCheckAccount && !ServiceLocator.accountManager().isLoggedIn
}
