/*
 * Runs the tip dialog's cancel callback, if one is set, then dismisses the dialog.
 */
package com.obnevio.eldaren.activity

import android.view.View

internal class DismissWithCallbackClickListener(private val dialog: LightPaymentTipDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.onCancelAction?.invoke()
        dialog.dismiss()
    }
}
