/*
 * Shows the suggest screen's clear button only while the search text has non-blank content. Null,
 * empty or whitespace-only text hides it, and a missing button is skipped.
 */
package com.obnevio.library

import android.text.Editable
import android.view.View
import com.evernote.ui.widget.SimpleTextWatcher

class SuggestSearchTextWatcher(private val fragment: SuggestLibraryFragment) : SimpleTextWatcher() {

    override fun afterTextChanged(s: Editable?) {
        if (s.isNullOrBlank()) {
            fragment.clearButton?.visibility = View.GONE
        } else {
            fragment.clearButton?.visibility = View.VISIBLE
        }
    }

}
