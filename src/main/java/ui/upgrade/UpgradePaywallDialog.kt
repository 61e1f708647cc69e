package ui.upgrade

import android.app.AlertDialog
import android.content.Context
import com.evernote.client.AbstractAccount
import com.evernote.ui.TierCarouselActivity
import com.obnevio.eldaren.R
import tiers.ServiceLevel

/**
 * The upsell shown instead of a note's version history to an account below premium: the upgrade
 * button opens the tier screen aimed at premium, "not now" closes it.
 */
class UpgradePaywallDialog(private val context: Context, private val noteGuid: String?, private val account: AbstractAccount) {

    fun show() {
        AlertDialog.Builder(context)
            .setTitle(R.string.note_history_premium)
            .setMessage(R.string.note_versioning_description)
            .setPositiveButton(R.string.upgrade) { _, _ ->
                context.startActivity(TierCarouselActivity.createCarouselIntent(account, context, true, ServiceLevel.PREMIUM, null))
            }
            .setNegativeButton(R.string.not_now, null)
            .show()
    }
}
