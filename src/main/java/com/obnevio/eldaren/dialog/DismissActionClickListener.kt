/*
 * On click, runs the message dialog's confirm callback first, if one is set, then dismisses the
 * dialog.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import com.obnevio.eldaren.dialog.MessageDialogs.MessageDialog

internal class DismissActionClickListener(val sheet: MessageDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        sheet.onConfirm?.invoke()
        sheet.dismiss()
    }
}
