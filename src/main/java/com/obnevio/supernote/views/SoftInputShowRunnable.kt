/*
 * Asks the input method manager, with no flags, to show the keyboard for the dialog's table cell
 * field. Then it calls onSoftInputShown, whatever the request returned.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.view.inputmethod.InputMethodManager

internal class SoftInputShowRunnable(private val dialog: SmartTableFormatDialog) : Runnable {
    override fun run() {
        val inputMethodManager = dialog.context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputMethodManager.showSoftInput(dialog.tableCellEditText, 0)

        dialog.onSoftInputShown()
    }
}
