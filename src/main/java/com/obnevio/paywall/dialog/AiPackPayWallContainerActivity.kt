/*
 * Hosts a paywall dialog in its own activity. launch starts the activity with an event label
 * extra, and onCreate uses that label to choose the smart-context or the deep-search paywall.
 * Dismissing the paywall finishes the activity.
 */
package com.obnevio.paywall.dialog

import android.app.Activity
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import app.util.AppUtils

import com.obnevio.eldaren.R

class AiPackPayWallContainerActivity : FragmentActivity() {
    companion object {
        private const val EXTRA_EVENT_LABEL = "event_label"

        @JvmStatic
        fun launch(activity: Activity?, eventLabel: String?) {
            // A null, destroyed or finishing activity cannot start another one, so launch does
            // nothing in those cases.
            activity ?: return
            if (activity.isDestroyed || activity.isFinishing)
                return
            activity.startActivity(
                AppUtils.createIntent(
                    activity,
                    AiPackPayWallContainerActivity::class.java,
                    Pair(EXTRA_EVENT_LABEL, eventLabel)
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_pack_pay_wall_container)
        // Only the two exact labels below show a paywall. Any other label, or a missing extra that
        // reads as null, leaves the activity open with just its layout.
        val eventLabel = intent.getStringExtra(EXTRA_EVENT_LABEL)
        if (eventLabel == "perm_context_footer_settings") {
            // Calling finish in onDismiss ties this host's lifetime to the dialog, so closing the
            // paywall also closes the activity.
            AiPayWallController.showSmartContextPaywall(
                this,
                supportFragmentManager,
                onDismiss = {
                    finish()
                },
                eventLabel = eventLabel
            )
        } else if (eventLabel == "ctxt_docsearch_dialog_attach") {
            AiPayWallController.showDeepSearchPaywall(
                this,
                supportFragmentManager,
                onDismiss = {
                    finish()
                },
                eventLabel = eventLabel
            )
        }
    }
}
