/*
 * Handles the search key or the keyboard's search action on the search field: it reads the text,
 * asks the activity whether to search, and if so runs the search and hides the keyboard.
 */
package com.obnevio.eldaren.activity

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.obnevio.eldaren.R

class SearchEditorActionListener(private val activity: BaseSearchActivity) :
        TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event?.keyCode == KeyEvent.KEYCODE_SEARCH)) {
            val query = activity.findViewById<AppCompatEditText>(R.id.et_search).text?.toString()
                    ?: ""
            if (!activity.shouldSearch(query)) {
                // Returning true even when the activity declines marks the action as handled.
                return true
            }

            activity.onSearchTextChanged(query)
            activity.inputMethodManager?.hideSoftInputFromWindow(activity.findViewById<AppCompatEditText>(R.id.et_search).windowToken, 0)
            return true
        }
        // Other actions return false so default handling applies.
        return false
    }
}
