/*
 * Remembers in the default shared preferences that the tip for an anchor's id was shown, and
 * creates the popup only while that flag is unset.
 */
package app.ui.layout

import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.obnevio.eldaren.R

/**
 * The bubble that introduces a new entry: shown once, below the entry's view, and closed by a tap
 * anywhere.
 */
class FreshTipHandler {

    private var popup: PopupWindow? = null

    fun showTip(anchor: View) {
        val context = anchor.context
        // Views that share an id share this key, so showing one view's tip suppresses the others'.
        val key = "fresh_tip_shown_" + anchor.id
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        if (prefs.getBoolean(key, false)) return
        val text = TextView(context).apply {
            setText(R.string.fresh_tip_ask_ai)
            setBackgroundResource(R.drawable.bg_tooltip_dark_gray)
        }
        popup = PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false).apply {
            isOutsideTouchable = true
            // Any touch dismisses the popup; returning false lets the touch still be handled
            // normally.
            setTouchInterceptor { _, _ -> dismiss(); false }
            showAsDropDown(anchor)
        }
        prefs.edit().putBoolean(key, true).apply()
    }
}
