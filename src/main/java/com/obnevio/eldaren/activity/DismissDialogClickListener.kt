/*
 * Closes the payment tip dialog on click and does nothing else.
 */
package com.obnevio.eldaren.activity

import android.view.View

internal class DismissDialogClickListener(private val dialog: LightPaymentTipDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
