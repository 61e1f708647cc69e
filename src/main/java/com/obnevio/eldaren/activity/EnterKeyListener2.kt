/*
 * Reports an editor action as handled only when its key event is Enter; a null event returns
 * false.
 */
package com.obnevio.eldaren.activity

import android.view.KeyEvent
import android.widget.TextView

object EnterKeyListener2 : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return event?.keyCode == KeyEvent.KEYCODE_ENTER
    }
}
