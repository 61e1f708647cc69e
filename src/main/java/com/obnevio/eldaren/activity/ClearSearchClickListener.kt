/*
 * Clears the et_search field and switches the search activity to tab 1. If an input method manager
 * exists, it then asks it to show the keyboard for that field.
 */
package com.obnevio.eldaren.activity

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.obnevio.eldaren.R

internal class ClearSearchClickListener(private val activity: SolviraRoomSearchActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<AppCompatEditText>(R.id.et_search).setText("")
        activity.switchTab(1)

        val inputMethodManager = activity.inputMethodManager
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(activity.findViewById<AppCompatEditText>(R.id.et_search), 0)
        }
    }
}
