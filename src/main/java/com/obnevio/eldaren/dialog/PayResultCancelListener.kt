/*
 * Runs the dialog config's secondary action, if one is set, then dismisses the dialog allowing
 * state loss.
 */
package com.obnevio.eldaren.dialog

import android.view.View

internal class PayResultCancelListener(
        private val dialog: PayResultDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.config.secondaryAction?.invoke()
        dialog.dismissAllowingStateLoss()
    }
}
