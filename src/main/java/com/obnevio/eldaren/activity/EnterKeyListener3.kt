package com.obnevio.eldaren.activity

import android.view.KeyEvent
import android.widget.TextView

/**
 * Consumes editor actions that come from the Enter key.
 */
internal object EnterKeyListener3 : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returns true only for Enter key events. Actions arriving without a key event are not
        // consumed.
        return event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
    }

}
