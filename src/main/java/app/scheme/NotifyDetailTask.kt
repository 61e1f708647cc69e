/*
 * Forwards a notification URI to the push click handler, then reports the deep link for the
 * current account.
 */
package app.scheme

import android.net.Uri
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import app.notify.PushClickHandler

internal class NotifyDetailTask constructor(private val uri: Uri) : Runnable {

    override fun run() {
        PushClickHandler.handlePushClick(uri)

        val accountManager = ServiceLocator.accountManager()
        Evernote.onDeepLinked(accountManager.account)
    }
}
