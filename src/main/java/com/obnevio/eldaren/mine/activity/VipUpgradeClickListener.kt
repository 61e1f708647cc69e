/*
 * Sends a setting upgrade click event labelled paying or free, then routes by membership. Members
 * go to PrivilegeActivity and everyone else goes to KPaymentActivity, both tagged with the offer
 * code "setting".
 */
package com.obnevio.eldaren.mine.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.activity.KPaymentActivity
import com.obnevio.eldaren.activity.PrivilegeActivity
import com.obnevio.eldaren.util.EldarenTracker

class VipUpgradeClickListener(private val activity: SettingActivity, private val isPaying: Boolean) : View.OnClickListener {

    override fun onClick(v: View?) {
        EldarenTracker.sendEvent("setting", "click_upgrade", if (isPaying) "paying" else "free",
                "event_type" to "click")
        val context: Context = activity
        val accountInfo = ServiceLocator.accountManager()
                .account
                .info()
        // Membership is read from the current account info at click time, not when the listener
        // was built.
        if (accountInfo.isEldarenMember()) {
            val intent = Intent(context, PrivilegeActivity::class.java)
            // The two target activities read the offer code under different extra keys.
            intent.putExtra("OfferCode", "setting")
            context.startActivity(intent)
        } else {
            val intent = Intent(context, KPaymentActivity::class.java)
            intent.putExtra("OFFER_CODE_INTENT_EXTRA", "setting")
            intent.putExtra("PROMO_CODE_INTENT_EXTRA", "")
            context.startActivity(intent)
        }
    }

}
