/*
 * Passes a click on to the export dialog's annotated PDF choice and ignores rapid repeat taps.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import com.obnevio.utils.ClickUtils

internal class AnnotatedPdfExportClickListener(private val dialog: ExportFormatDialog) : View.OnClickListener {
    override fun onClick(thisView: View?) {
        // Returns early when the check reports a rapid click within 1000 ms.
        if (ClickUtils.isRapidClickWithin(1000L)) {
            return
        }
        dialog.pickAnnotatedPdf()
    }
}
