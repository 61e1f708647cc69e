/*
 * Click listener that dismisses the given export-format dialog on any click.
 */
package com.obnevio.eldaren.dialog

import android.view.View

internal class CloseClickListener(private val dialog: ExportFormatDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
