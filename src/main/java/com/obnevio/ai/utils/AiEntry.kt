/*
 * Entry points for the PDF AI chat. openAiChatWithDisclaimer checks the saved disclaimer flag. If
 * it is set, the call goes straight to openPdfAiChat; if not, an AiStartDialog with an
 * AiDisclaimerCallback is shown first. That callback repeats the same routing after the user
 * agrees. openPdfAiChat sends users without an auth token to a bind-mobile dialog. trackAiEvent is
 * the shared tracker helper.
 */
package com.obnevio.ai.utils

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.evernote.Pref
import com.evernote.client.AppAccountInfo
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import com.obnevio.ai.PdfAiChatActivity
import com.obnevio.ai.model.AIParseInfoModel
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker
import app.dialog.AiStartDialog
import android.content.Intent

/**
 * An empty auth token means the user is sent to phone binding instead of the chat. The chat
 * activity receives the model under the "resource_info" extra.
 */
fun openPdfAiChat(activity: Activity, infoModel: AIParseInfoModel) {
    val mAccountInfo: AppAccountInfo = ServiceLocator.accountManager().account.info()
    if (!StringUtils.isEmptyText(mAccountInfo.authTokenText)) {
        Intent(activity, PdfAiChatActivity::class.java).let {
            it.putExtra("resource_info", infoModel)
            activity.startActivity(it)
        }
        activity.overridePendingTransition(0, 0)
    } else {
        val fragment = BindMobileFragment().apply {
            this.isDialogMode = true
            this.presenter =
                MobileBindCallback(
                    activity,
                    infoModel
                )
        }
        // With an Activity that is not a FragmentActivity, no dialog is shown and the call does
        // nothing.
        if (activity is FragmentActivity) {
            fragment.show(activity.supportFragmentManager, "")
        }
    }
}

/**
 * A null category is tracked as an empty one.
 */
fun trackAiEvent(trackCategory: String?, trackAction: String) {
    EldarenTracker.track {
        this.category = trackCategory ?: ""
        this.action = trackAction
    }
}

fun openAiChatWithDisclaimer(activity: Activity, infoModel: AIParseInfoModel) {
    // The flag is set by AiDisclaimerCallback.onStop or setActive.
    if (Pref.PDF_AI_DISCLAIMER_AGREED.value()) {
        openPdfAiChat(activity, infoModel)
    } else {
        AiStartDialog(
            activity,
            R.style.amsc_free_trial_Dialog,
            AiDisclaimerCallback(activity, infoModel)
        ).let {
            it.show()
        }
    }
}
