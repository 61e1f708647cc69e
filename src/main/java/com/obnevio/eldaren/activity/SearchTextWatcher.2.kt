package com.obnevio.eldaren.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.obnevio.eldaren.R

class SearchTextWatcher(private val activity: SolviraRoomSearchActivity) : TextWatcher {
    /**
     * The clear button shows only while the box holds text. Null or empty text hides it with GONE,
     * not INVISIBLE.
     */
    override fun afterTextChanged(editable: Editable?) {
        val string = editable?.toString()
        activity.findViewById<ImageView>(R.id.iv_clear).visibility =
            if (string.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Only the final text matters here, so the before-change and during-change callbacks stay
     * empty.
     */
    override fun beforeTextChanged(
        charSequence: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        charSequence: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
    }
}
