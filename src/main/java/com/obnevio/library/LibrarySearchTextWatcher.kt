/*
 * Shows the library's clear-search button only while the search text has non-blank content. Null,
 * empty or whitespace-only text hides it, and a missing button is skipped.
 */
package com.obnevio.library

import android.text.Editable
import android.view.View
import com.evernote.ui.widget.SimpleTextWatcher

class LibrarySearchTextWatcher(private val fragment: MyLibraryFragment) : SimpleTextWatcher() {

    override fun afterTextChanged(s: Editable?) {
        if (s.isNullOrBlank()) {
            fragment.clearSearchButton?.visibility = View.GONE
        } else {
            fragment.clearSearchButton?.visibility = View.VISIBLE
        }
    }

}
