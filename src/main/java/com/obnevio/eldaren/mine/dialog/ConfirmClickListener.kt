/*
 * Hands a click to the dialog's confirmSelection, which reports the chosen index and dismisses.
 */
package com.obnevio.eldaren.mine.dialog

import android.view.View

class ConfirmClickListener (private val dialog: ViewModeDialog): View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.confirmSelection()
    }
}
