/*
 * Click listener that dismisses the given dialog with dismissAllowingStateLoss whenever its view
 * is clicked.
 */
package com.obnevio.eldaren.dialog

import android.view.View

internal class DismissDialogClickListener(private val dialog: HomeAddWeblinkController.InnerDialog) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismissAllowingStateLoss()
    }
}
