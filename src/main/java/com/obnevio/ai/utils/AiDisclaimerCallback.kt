/*
 * Shows the legal terms for the AI feature and, once the user agrees, opens the PDF AI chat.
 * onStart opens the terms page. onStop saves the agreement flag and then routes the user. If the
 * current account has a non-empty auth token, the PDF AI chat activity opens. Otherwise a
 * bind-mobile dialog is shown, driven by MobileBindCallback. recordEvent turns numeric event codes
 * into tracking calls.
 */
package com.obnevio.ai.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.deeplink.DeepLinkHandler
import com.evernote.Pref
import com.evernote.client.AppAccountInfo
import com.evernote.ui.WebActivity
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import com.obnevio.ai.PdfAiChatActivity
import com.obnevio.ai.model.AIParseInfoModel
import com.obnevio.bindmobile.fragment.BindMobileFragment
import logging.Logger2
import rpc.ApiCallback

/**
 * AI免责申明 - 回调
 */
class AiDisclaimerCallback(
    private val activity: Activity,
    private val model: AIParseInfoModel?
) : ApiCallback {

    /**
     * Opens the AI terms page. A URL the deep-link handler accepts becomes an intent for the
     * current account; any other URL opens in WebActivity.
     */
    override fun onStart() {
        val context: Context = activity
        val url = "https://www.notes-app.example/legal/tos/ai/"
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "EVER_AI: openUrl url=$url")
        }
        val intent: Intent? = if (DeepLinkHandler.isSupportedUrlDefault(url)) {
            DeepLinkHandler.getIntentForDeepLink(ServiceLocator.accountManager().account, context, url)
        } else {
            WebActivity.createIntent(context, Uri.parse(url), null)
        }
        // The deep-link handler can return null, and in that case nothing is started.
        if (intent != null) {
            context.startActivity(intent)
        }
    }

    override fun onStop() {
        // The flag is saved first, so openAiChatWithDisclaimer skips the disclaimer next time
        // whichever branch runs below.
        Pref.PDF_AI_DISCLAIMER_AGREED.set(true)
        val mAccountInfo: AppAccountInfo = ServiceLocator.accountManager().account.info()
        if (!StringUtils.isEmptyText(mAccountInfo.authTokenText)) {
            Intent(activity, PdfAiChatActivity::class.java).let {
                it.putExtra("resource_info", model)
                activity.startActivity(it)
            }
            // Passing zero for both animations shows the chat screen without a transition.
            activity.overridePendingTransition(0, 0)
        } else {
            val fragment = BindMobileFragment().apply {
                this.isDialogMode = true
                this.presenter =
                    MobileBindCallback(
                        this@AiDisclaimerCallback.activity,
                        model
                    )
            }
            // The dialog needs a supportFragmentManager, so with a plain Activity no dialog
            // appears.
            if (activity is FragmentActivity) {
                fragment.show(activity.supportFragmentManager, "")
            }
        }
    }

    override fun setActive(isActive: Boolean) {
        // Lets the caller set the agreement flag directly, including clearing it with false.
        Pref.PDF_AI_DISCLAIMER_AGREED.set(isActive)
    }

    override fun recordEvent(type: Int, vararg events: Any?) {
        when (type) {
            1 -> {
                trackAiEvent("ai_apply_success", "apply_success_show")
            }

            2 -> {
                // Type 2 is tracked only with at least two arguments whose first is true. A call
                // like (2, true) has one argument, so it records nothing.
                if (events.size > 1 && events[0] is Boolean) {
                    if (events[0] == true) {
                        trackAiEvent("ai_apply_success", "statement_click")
                    }
                }
            }

            3 -> {
                trackAiEvent("ai_apply_success", "use_ai_click")
            }
        }
    }
}
