/*
 * Runs the dialog config's primary action, if one is set, then dismisses the dialog allowing state
 * loss.
 */
package com.obnevio.eldaren.dialog

import android.view.View

internal class ActionClickListener(
        private val dialog: PayResultDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.config.primaryAction?.invoke()
        dialog.dismissAllowingStateLoss()
    }


}
