/*
 * A tap on the membership status icon tracks the paying state and then routes by it. Paying
 * accounts open PrivilegeActivity and free ones open KPaymentActivity. Both screens get the offer
 * code mine.
 */
package com.obnevio.eldaren.mine.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.activity.KPaymentActivity
import com.obnevio.eldaren.activity.PrivilegeActivity
import com.obnevio.eldaren.util.EldarenTracker

internal class PrivilegeClickListener(private val activity: NewMineActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        val isPaying = ServiceLocator.accountManager().account.info().isPaying()
        EldarenTracker.trackMineClick(
            "click_status_icon",
            if (isPaying) "paying" else "free"
        )

        val context: Context = activity
        if (ServiceLocator.accountManager().account.info().isPaying()) {
            val intent = Intent(context, PrivilegeActivity::class.java)
            intent.putExtra("OfferCode", "mine")
            context.startActivity(intent)
        } else {
            // The payment screen takes the offer code under OFFER_CODE_INTENT_EXTRA rather than
            // OfferCode, plus an empty promo code.
            val intent = Intent(context, KPaymentActivity::class.java)
            intent.putExtra("OFFER_CODE_INTENT_EXTRA", "mine")
            intent.putExtra("PROMO_CODE_INTENT_EXTRA", "")
            context.startActivity(intent)
        }
    }
}
