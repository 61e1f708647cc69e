/*
 * On click, opens one fixed URL. The deep-link handler takes it when it supports that URL, and
 * otherwise the in-app web activity opens it.
 */
package com.obnevio.ai

import android.net.Uri
import android.view.View
import com.evernote.ui.WebActivity
import com.evernote.util.ServiceLocator
import app.deeplink.DeepLinkHandler
import logging.Logger2

internal class OpenUrlClickListener(val activity: PdfAiChatActivity): View.OnClickListener {

    override fun onClick(v: View?) {
        val url = "https://www.notes.example/l/TqS"
        val ctx = activity
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "EVER_AI: openUrl url=$url")
        }
        val intent = if (DeepLinkHandler.isSupportedUrlDefault(url)) {
            val account = ServiceLocator.accountManager().account
            DeepLinkHandler.getIntentForDeepLink(account, ctx, url)
        } else {
            WebActivity.createIntent(ctx, Uri.parse(url), null)
        }
        // A null intent from either path is skipped, so the click then does nothing.
        intent?.let { ctx.startActivity(it) }
    }
}
