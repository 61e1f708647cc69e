/*
 * Marks an editor action handled only when it carries an Enter key event; IME actions with a null
 * event return false, so default handling runs, and actionId is ignored.
 */
package com.obnevio.eldaren.activity

import android.view.KeyEvent
import android.widget.TextView

object EnterKeyListener:TextView.OnEditorActionListener{
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (
            event != null
            && event.keyCode == KeyEvent.KEYCODE_ENTER ) {
            true
        }
        else false
    }
}
