/*
 * Watches a text field and renames the smart table column given by the dialog's columnTitleEvent
 * pos and column. The before and after hooks do nothing.
 */
package com.obnevio.supernote.views

import android.text.Editable
import android.text.TextWatcher

class TableCellTextWatcher(private val dialog: SmartTableFormatDialog) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Sends the whole current text, not only the changed range, so each keystroke is a full
        // rename. No rename is sent when formattingBar is null.
        dialog.formattingBar?.getCommandDispatcher()?.renameSmartTableColumn(
            dialog.columnTitleEvent.pos,
            dialog.columnTitleEvent.column,
            s.toString()
        )
    }

    override fun afterTextChanged(s: Editable?) = Unit
}
