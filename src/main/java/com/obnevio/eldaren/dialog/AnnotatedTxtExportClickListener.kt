package com.obnevio.eldaren.dialog

import android.view.View
import com.obnevio.utils.ClickUtils

/**
 * The annotated TXT row: ignores a click within 1000 ms of another one; otherwise the dialog
 * closes and reports option code 7.
 */
internal class AnnotatedTxtExportClickListener(private val dialog: ExportFormatDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (ClickUtils.isRapidClickWithin(1000L)) {
            return
        }
        dialog.pickAnnotatedTxt()
    }
}
