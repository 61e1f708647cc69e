/*
 * Base for clip fragments that reads whether the clip was started from outside and sends paywall
 * results on to payment. onCreate reads the is_out_clip argument and registers the paywall
 * launcher. launchPaywall passes the from and clip-type extras through that launcher. Its result
 * callback then either launches payment or finishes the activity.
 */
package com.obnevio.eldaren.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.evernote.ui.EvernoteFragment
import com.obnevio.eldaren.activity.KPaymentActivity
import com.obnevio.eldaren.paywall.KPaywallDialogActivity
import com.obnevio.eldaren.util.ClipQuotaChecker

/**
 * 集藏相关的Fragment基类
 */
abstract class ClipBaseFragment : EvernoteFragment() {
    
    private var outClip = false
    protected lateinit var paywallLauncher: ActivityResultLauncher<Intent>
    protected lateinit var paymentLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the flag stays false.
        outClip = arguments?.getBoolean("is_out_clip") ?: outClip
        paywallLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A null result intent also passes this check; from then falls to 0, so the activity
            // finishes.
            if (it.data?.hasExtra("extra_from") != false) {
                val from = it.data?.getIntExtra("extra_from", 0) ?: 0
                val resultCode = it.resultCode
                // Only an OK result from 3 or 4 goes on to payment, using note_size when quota
                // remains and clip_num otherwise; a subclass must assign paymentLauncher first, or
                // reading it throws.
                if (resultCode == Activity.RESULT_OK && (from == 3 || from == 4)) {
                    val upgradeType = if (ClipQuotaChecker.hasClipQuota()) "note_size" else "clip_num"
                    paymentLauncher.launch(KPaymentActivity.createIntent(requireActivity(), upgradeType))
                } else {
                    finishActivity()
                }
            }
        }
    }

    /**
     * 销毁视图时回调 clearViews，子类可重写后者清理资源
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
    /**
     * 是否外部发起的收藏
     */
    fun isOutClip(): Boolean {
        return outClip
    }
    open fun clearViews() {}
    protected fun launchPaywall(context: Context, source: String, from: Int, clipType: Int) {
        val intent =
            KPaywallDialogActivity.Factory.createIntent(context, source, null, false)
        intent.putExtra("extra_from", from)
        if (clipType != 0) {
            // Sent one lower, so clipType 2 becomes 1; 0 adds nothing.
            intent.putExtra("extra_click_clip_type", clipType - 1)
        }
        paywallLauncher.launch(intent)
    }
}
