/*
 * Click handler that reuses the payment activity's own intent to open the tier carousel screen,
 * then closes the payment screen.
 */
package com.evernote.ui

import android.content.Intent
import android.view.View

class SuperVipUpgradeClickListener(private val activity: SuperVipPaymentActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val intent: Intent = activity.intent
        intent.setClass(activity, NewTierCarouselActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
        // Zero resource ids turn off the transition animation for this switch.
        activity.overridePendingTransition(0, 0)
    }
}
