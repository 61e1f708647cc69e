/*
 * Takes a pair of tab index and keyword. It fills the search field with the keyword and puts the
 * cursor at its end, hides the keyboard when an input method manager exists, then switches to that
 * tab.
 */
package com.obnevio.eldaren.activity

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R

/**
 * 切换tab并且展示点击的关键字
 */
internal class SearchQueryObserver(private val activity: SolviraRoomSearchActivity) : Observer<Any?> {
    override fun onChanged(data: Any?) {
        @Suppress("UNCHECKED_CAST") val pair = data as Pair<Int, String>
        val editText = activity.findViewById<AppCompatEditText>(R.id.et_search)
        editText.setText(pair.second)
        editText.setSelection(pair.second.length)

        val inputMethodManager = activity.inputMethodManager
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
        }

        activity.switchTab(pair.first)
    }
}
