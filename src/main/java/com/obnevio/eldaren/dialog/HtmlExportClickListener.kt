package com.obnevio.eldaren.dialog

import android.view.View
import com.obnevio.utils.ToastUtils2

/**
 * The plain HTML row: a second tap inside the rapid-click window is dropped; otherwise the dialog
 * closes and reports option code 3.
 */
internal class HtmlExportClickListener(private val dialog: ExportFormatDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        if (ToastUtils2.isRapidClick()) {
            return
        }
        dialog.pickHtml()
    }
}
