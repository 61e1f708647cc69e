package com.obnevio.eldaren.activity

import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.obnevio.eldaren.R

internal class SearchEditorActionListener(private val activity: SolviraRoomSearchActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Handles both the IME search action and a hardware search key. Other actions return false
        // so default handling continues.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_SEARCH) {
            val word = activity.findViewById<AppCompatEditText>(R.id.et_search)
            val keyword = word.text?.toString() ?: ""
            // Empty input still consumes the event but neither searches nor hides the keyboard.
            // Whitespace counts as text.
            if (TextUtils.isEmpty(keyword)) return true
            activity.performSearch(keyword)
            val inputMethodManager = activity.inputMethodManager
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(word.windowToken, 0)
            }
            return true
        }
        return false
    }
}
