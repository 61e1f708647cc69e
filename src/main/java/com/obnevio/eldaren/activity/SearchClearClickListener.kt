/*
 * Empties the search box and asks for the soft keyboard on it, so typing can go on.
 */
package com.obnevio.eldaren.activity

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.obnevio.eldaren.R

internal class SearchClearClickListener(private val activity: BaseSearchActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<AppCompatEditText>(R.id.et_search).setText("")
        // Nothing is shown when the activity has no input manager.
        activity.inputMethodManager
            ?.showSoftInput(activity.findViewById<AppCompatEditText>(R.id.et_search), 0)
    }
}
