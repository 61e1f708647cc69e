/*
 * Runs a posted group-join deep link: shows the join dialog when an activity is visible and the
 * network is reachable, otherwise a toast, then reports the deep link for the current account.
 */
package app.scheme

import android.widget.Toast
import com.evernote.Evernote
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.profile.dialog.ProfileJoinDialog

internal class JoinGroupTask constructor(private val schemeUrl: String) : Runnable {

    override fun run() {
        val visibility = ServiceLocator.visibility()
        val activity = visibility.currentActivity
        // Without a visible activity no dialog or toast is shown, yet the deep link is still
        // reported below.
        if (activity != null) {
            if (ScreenUtils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
                ToastUtils.showText(Evernote.getEvernoteApplicationContext().resources.getString(R.string.network_is_unreachable), Toast.LENGTH_LONG)
            } else {
                ProfileJoinDialog(schemeUrl).showDialog()
            }
        }

        val accountManager = ServiceLocator.accountManager()
        Evernote.onDeepLinked(accountManager.account)
    }
}
