/*
 * Text watcher that swaps a newline in an edited field for replacement text, which is a space by
 * default.
 */
package com.evernote.ui

import android.text.Editable
import com.evernote.ui.widget.SimpleTextWatcher

class NewlineReplacingWatcher(private val replacement: CharSequence = " ") : SimpleTextWatcher() {
    override fun afterTextChanged(editable: Editable) {
        // Replace the first newline with the replacement text
        editable.run {
            val index = this.indexOf('\n')
            if (index >= 0) {
                // Editing the Editable here fires afterTextChanged again, so each further newline
                // is replaced on a later call: "a\nb\nc" becomes "a b\nc", then "a b c".
                this.replace(index, index + 1, replacement)
            }
        }
    }

}
