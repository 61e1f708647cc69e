/*
 * Dismisses the given view-mode dialog when the attached view is clicked.
 */
package com.obnevio.eldaren.mine.dialog

import android.view.View

class CancelClickListener(private val dialog: ViewModeDialog): View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
