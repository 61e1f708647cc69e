/*
 * Acts on a space-join scheme URL once the delay timer completes: it requires sign-in, reports the
 * deep link, reads guid, timestamp, key and channel from the query, and asks the shared join
 * manager to join. Only completion matters; items and errors are ignored.
 */
package app.scheme

import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import io.reactivex.disposables.Disposable
import io.reactivex.Observer
import space.SpaceJoinManager

internal class SpaceJoinObserver(private val schemeUrl: String?) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {}
    override fun onNext(o: Any) {}
    override fun onError(e: Throwable) {}

    override fun onComplete() {
        if (!android.support.v4.media.session.SessionUtils.isLoggedIn("ServiceLocator.accountManager()")) {
            ToastUtils.show(R.string.co_space_scheme_unloginin_toast)
            return
        }

        val accountManager = ServiceLocator.accountManager()
        Evernote.onDeepLinked(accountManager.account)

        val uri = Uri.parse(schemeUrl)
        var spaceId: String? = null
        // Each parameter is read only when its name appears somewhere in the URL text; a missing
        // one stays null and is passed on as an empty string.
        if (uri.toString().contains("guid")) {
            spaceId = uri.getQueryParameter("guid")
        }
        // Without a guid the join is abandoned with a toast.
        if (TextUtils.isEmpty(spaceId)) {
            ToastUtils.showText("SpaceId is null", Toast.LENGTH_LONG)
            return
        }

        var timeStamp: String? = null
        if (uri.toString().contains("timestamp")) {
            timeStamp = uri.getQueryParameter("timestamp")
        }

        var key: String? = null
        if (uri.toString().contains("key")) {
            key = uri.getQueryParameter("key")
        }

        var channel: String? = null
        if (uri.toString().contains("channel")) {
            channel = uri.getQueryParameter("channel")
        }

        // The manager is created lazily and rechecked under a lock, so two callers cannot both
        // create it.
        if (SpaceJoinManager.getInstance() == null) {
            synchronized(SpaceJoinManager::class.java) {
                if (SpaceJoinManager.getInstance() == null) {
                    SpaceJoinManager.setInstance(SpaceJoinManager())
                }
            }
        }
        SpaceJoinManager.getInstance()!!.joinSpace(spaceId ?: "", timeStamp ?: "", key ?: "", channel ?: "")
    }
}
