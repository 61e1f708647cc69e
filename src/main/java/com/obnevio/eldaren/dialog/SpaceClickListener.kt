/*
 * Click listener for the spacer view that dismisses the export-format dialog.
 */
package com.obnevio.eldaren.dialog

import android.view.View

internal class SpaceClickListener(private val dialog: ExportFormatDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
