/*
 * Dismisses the SmartTableFormatDialog and consumes the event on an Enter key event or the IME
 * Done action.
 */
package com.obnevio.supernote.views

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

internal class EditorDoneActionListener(private val dialog: SmartTableFormatDialog) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // For plain IME actions the event is null, so the keyCode test fails and actionId decides.
        // Any other action returns false and keeps default handling.
        return if ((event?.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            dialog.dismiss()
            true
        } else {
            false
        }
    }
}
