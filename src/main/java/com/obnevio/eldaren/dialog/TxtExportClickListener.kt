/*
 * Click listener for the plain TXT row that ignores rapid repeat clicks and otherwise asks the
 * dialog to pick TXT.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import com.obnevio.utils.ToastUtils2

internal class TxtExportClickListener(private val dialog: ExportFormatDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        if (ToastUtils2.isRapidClick()) {
            return
        }
        dialog.pickTxt()
    }
}
