/*
 * Opens the privilege screen with the current offer code, then logs a more-privilege click on the
 * payment page.
 */
package com.obnevio.eldaren.activity

import android.content.Intent
import android.view.View
import com.obnevio.eldaren.util.EldarenTracker

class PaymentPrivilegeClickListener(private val activity: KPaymentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A null offer code becomes an empty string in the "OfferCode" extra.
        val offerCode: String = activity.offerCode.orEmpty()

        Intent(activity, PrivilegeActivity::class.java).apply {
            putExtra("OfferCode", offerCode)
        }.let {
            activity.startActivity(it)
        }
        EldarenTracker.track {
            category = "payment"
            action = "click_more_privilege"
            // When the offer code is null, the tracking label falls back to a single space rather
            // than an empty string.
            label = activity.offerCode ?: " "
            type = "click"
        }
    }
}
