/*
 * Handles the upgrade button: it logs the click, then opens the payment dialog, but for recurring
 * or unselected SKUs it first requires agreement to the terms.
 */
package com.obnevio.eldaren.activity

import android.view.View
import android.widget.CheckBox
import com.obnevio.eldaren.R
import com.obnevio.eldaren.dialog.KPaymentDialog
import com.obnevio.eldaren.membership.bean.KSkuDetail

class PaymentClickListener(private val activity: KPaymentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        KPaymentActivity.logUpgradeClick(activity)
        val value = activity.viewModel.selectedSku.value
        // A null selection is treated like a recurring SKU, so the agreement check applies.
        if(value == null || value.isRecurring) {
            val agree = activity.findViewById<CheckBox>(R.id.payment_checkbox_agree)
            // A missing or unchecked box shows the tip dialog instead; its first action ticks the
            // box and opens payment, and the other two open the terms and renewal pages.
            if(agree == null || !agree.isChecked) {

                LightPaymentTipDialog(activity, {
                    activity.findViewById<CheckBox>(R.id.payment_checkbox_agree)
                            .isChecked = true
                    KPaymentDialog.showPaymentDialog(activity, activity, activity.offerCode)
                }, {
                    activity.openCommercialTerms(activity)
                }, {
                    activity.launchRenewal(activity)
                }).show()

                // Returning here stops the payment dialog from opening before the user agrees.
                return
            }
        }
        KPaymentDialog.showPaymentDialog(activity, activity, activity.offerCode)
    }
}
