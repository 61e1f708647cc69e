/*
 * After each edit, hands the search box's text to the activity's search. It also shows the clear
 * icon only while the box holds text.
 */
package com.obnevio.eldaren.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.obnevio.eldaren.R

class SearchTextWatcher(private val activity: BaseSearchActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString()
        activity.onSearchQuery(text)
        // Null or empty text hides the icon. Clearing through SearchClearClickListener's
        // setText("") fires this watcher, so that hides the icon too.
        activity.findViewById<ImageView>(R.id.iv_clear)
            .visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
