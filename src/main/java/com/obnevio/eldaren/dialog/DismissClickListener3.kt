/*
 * Closes the given CreateFailDialog when the bound view is clicked.
 */
package com.obnevio.eldaren.dialog

import android.view.View

internal class DismissClickListener3(private val dialog: CreateFailDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
