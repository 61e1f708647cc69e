/*
 * Closes the weblink dialog on click, tolerating lost state, then records the cancel click through
 * the dialog.
 */
package com.obnevio.eldaren.dialog

import android.view.View

internal class DismissClickListener(val dialog: HomeAddWeblinkController.InnerDialog): View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.apply {
            dismissAllowingStateLoss()
            trackClickCancel()
        }
    }

}
