package com.obnevio.eldaren.activity

import android.widget.EditText
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R

/**
 * A keyword submitted from the history (first: fragment type, second: keyword) is shown in the
 * search field without starting another search, and the given fragment is shown; the search
 * itself was already started by submitSearch.
 */
internal class SearchKeywordObserver(private val activity: SolviraSearchActivity) : Observer<Pair<Int, String>> {
    override fun onChanged(value: Pair<Int, String>) {
        val editText = activity.findViewById<EditText>(R.id.et_search)
        // The text change below must not trigger the typing search.
        SolviraSearchActivity.setIgnoreNextChange(activity, true)
        editText.setText(value.second)
        editText.setSelection(value.second.length)
        activity.inputMethodManager?.hideSoftInputFromWindow(editText.windowToken, 0)
        SolviraSearchActivity.showFragmentByType(activity, value.first)
    }
}
