/*
 * Decides on a click whether a math block may be inserted, then either opens the LaTeX editor in
 * insert mode or shows the math block paywall. It reads cached paywall info: during a free trial,
 * info saved within the last day allows the block outright. Otherwise the canUseModel flag of the
 * math block entry for the account's service level decides.
 */
package com.obnevio.supernote.note

import android.text.TextUtils
import android.view.View
import app.blocktype.BlockType
import com.evernote.client.tracker.Tracker
import com.evernote.util.ServiceLocator
import com.obnevio.supernote.latex.LatexCommand
import com.obnevio.supernote.paywall.apiservice.PaywallConfigStore
import trial.FreeTrialStatus
import logging.Logger2

class MathBlockClickListener(
    private val fragment: SuperNoteFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Stays false, which leads to the paywall, when the info is null, no service level
        // matches, or no math block entry exists.
        var canUseMathBlock = false
        val store = PaywallConfigStore.getInstance()
        try {
            val info = store.loadInfo()
            if (info != null) {
                if (info.freeTrialStatus == FreeTrialStatus.USING.code) {
                    val currentTimeMills = System.currentTimeMillis()
                    // The time PaywallConfigStore last saved the paywall info.
                    val cacheTime = ServiceLocator.accountManager().account.syncStatus.paywallInfoUpdateTime.get()
                    // 24 * 60 * 60 * 1000 ms is one day, so info saved 2 hours ago allows the
                    // block without the service level check.
                    if ((currentTimeMills - cacheTime <= 24 * 60 * 60 * 1000)) {
                        canUseMathBlock = true
                    } else {
                        // 取当前的服务等级
                        val serviceLevel = ServiceLocator.accountManager().account.info().serviceLevel.value
                        // This is the first paywall entry for the account's current service level,
                        // or null if none matches.
                        val paywall =
                            info.paywallData.firstOrNull {
                                it.serviceLevel == serviceLevel
                            }
                        val mathBlock = paywall?.blockDataList?.firstOrNull {
                            TextUtils.equals(it.code, BlockType.MATH_BLOCK.type)
                        }
                        if (mathBlock != null) {
                            canUseMathBlock = mathBlock.canUseModel
                        }
                    }
                } else {
                    // 取当前的服务等级
                    val serviceLevel = ServiceLocator.accountManager().account.info().serviceLevel.value
                    val paywall =
                        info.paywallData.firstOrNull {
                            it.serviceLevel == serviceLevel
                        }
                    val mathBlock = paywall?.blockDataList?.firstOrNull {
                        TextUtils.equals(it.code, BlockType.MATH_BLOCK.type)
                    }
                    if (mathBlock != null) {
                        canUseMathBlock = mathBlock.canUseModel
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (Logger2.instance.isLoggable(4, null)) {
                Logger2.instance.log(4, null, null, "canUseMathBlock Got an error: $e")
            }
        }

        if (canUseMathBlock) {
            Tracker.trackEvent(
                "supernote",
                "block_selection",
                "click_add_formula",
                fragment.trackingParams
            )
            // Opens the LaTeX editor with the INSERT command through the activity's UI thread.
            fragment.requireActivity().runOnUiThread(LatexEditorRunnable(fragment, LatexCommand.INSERT, ""))
        } else {
            fragment.showPaywall(BlockType.MATH_BLOCK.type)
        }
    }
}
