/*
 * Dismisses the owning KPaymentDialog when the attached view is clicked.
 */
package com.obnevio.eldaren.dialog

import android.view.View

internal class PaymentCloseListener(private val owner: KPaymentDialog) : View.OnClickListener {

    override fun onClick(it: View?) {
        owner.dismiss()
    }
}
