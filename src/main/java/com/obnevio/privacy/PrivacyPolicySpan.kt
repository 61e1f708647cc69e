/*
 * Opens the privacy policy when its phrase is tapped in PrivacyDialog. When the network is
 * unreachable and the account is either not ready to sync or passes the second check, it opens the
 * bundled text in PrivacyActivity with type 1 and returns. In every other case, including whenever
 * the network is reachable, it builds the policy URL from the dialog's url, logs it and launches a
 * VIEW intent.
 */
package com.obnevio.privacy

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import com.evernote.Evernote
import com.evernote.constants.EvernoteConstants
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import org.jetbrains.anko.info

class PrivacyPolicySpan(private val dialog: PrivacyDialog, private val url: String) : ClickableSpan() {
    override fun onClick(view: View) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            if (!ServiceLocator.accountManager().account.isReadyToSync()
                || ServiceLocator.accountManager().account.isReadyToSync() && androidx.appcompat.view.menu.a_2.isYinxiangAccount("ServiceLocator.accountManager()", "ServiceLocator.accountManager().account.info()")) {
                PrivacyActivity.startPrivacyActivity(dialog.getContext(), 1)
                return
            }
        }

        val urlGen = EvernoteConstants.getLegalPrivacyUrl(url)
        dialog.info { urlGen }
        val uri = Uri.parse(urlGen)
        val intent = Intent("android.intent.action.VIEW", uri)
        dialog.context.startActivity(intent)
    }
}
