package com.evernote.ui.cooperation.paywall

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evernote.ui.TierCarouselActivity
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import tiers.ServiceLevel
import velvitra.PayWallManager

/**
 * Tells the user that the plan's co-space limit ([PayWallType]) is reached and offers the upgrade screen; the
 * screen itself is only this dialog.
 */
class CooperationSpacePaywallActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = PayWallManager.instance ?: PayWallManager().also { PayWallManager.instance = it }
        val limit = manager.getCurrentPayWall().spaceCreateLimit
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.co_space_create_limit_reached, limit))
            .setPositiveButton(R.string.upgrade) { _, _ ->
                startActivity(TierCarouselActivity.createCarouselIntent(ServiceLocator.accountManager().account, this, true,
                    ServiceLevel.PREMIUM, null))
                finish()
            }
            .setNegativeButton(R.string.cancel) { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
    }

    companion object {
        private const val EXTRA_TYPE = "EXTRA_PAY_WALL_TYPE"
        private const val EXTRA_SPACE_COUNT = "EXTRA_SPACE_COUNT"

        /** [count] is the count that reached the limit, -1 when the caller does not give it. */
        @JvmStatic
        fun start(context: Context?, type: PayWallType, count: Int) {
            context ?: return
            context.startActivity(Intent(context, CooperationSpacePaywallActivity::class.java)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_SPACE_COUNT, count))
        }
    }
}
