/*
 * Colors the bookmark dialog's insert button with highlightColor while the input holds text, and
 * with colorRef when the text is empty or null.
 */
package com.obnevio.supernote.views

import android.text.Editable
import com.evernote.ui.widget.SimpleTextWatcher

class BookmarkColorWatcher(private val dialog: InsertBookmarkDialog, private val colorRef: Int) : SimpleTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
        dialog.insertButton.setTextColor(s?.let {
            if (s.isNotEmpty()) {
                dialog.highlightColor
            } else {
                colorRef
            }
        } ?: colorRef)
    }
}
