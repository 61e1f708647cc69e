package com.obnevio.eldaren.dialog

import android.view.View
import com.obnevio.utils.ToastUtils2

/**
 * The plain PDF row: a second tap inside the rapid-click window is dropped; otherwise the dialog
 * closes and reports option code 2.
 */
internal class PdfExportClickListener(private val dialog: ExportFormatDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        if (ToastUtils2.isRapidClick()) {
            return
        }
        dialog.pickPdf()
    }
}
