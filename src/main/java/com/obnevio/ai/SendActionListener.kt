/*
 * Sends the typed query when the keyboard's send action fires.
 */
package com.obnevio.ai

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

internal class SendActionListener(val activity: PdfAiChatActivity): TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            activity.sendQueryFromInput()
            // Send reports the action as not consumed, while every other action returns true and
            // counts as consumed.
            return false
        }
        return true
    }
}
