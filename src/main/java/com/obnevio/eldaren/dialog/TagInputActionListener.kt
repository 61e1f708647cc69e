/*
 * Adds the typed tag when the keyboard sends Enter or Done, then updates the recent and smart tag
 * states with it.
 */
package com.obnevio.eldaren.dialog

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.obnevio.eldaren.R

internal class TagInputActionListener(private val owner: TagEditDialog) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView, id: Int, event: KeyEvent?): Boolean {
        if (event?.keyCode == KeyEvent.KEYCODE_ENTER || id == EditorInfo.IME_ACTION_DONE) {
            val tagName = owner.findViewById<EditText>(R.id.et_input_tag).text.toString().trim()
            // Whitespace-only input returns false, leaving default handling; otherwise the field
            // is cleared, the tag added, and true consumes the event.
            if (tagName.isNotEmpty()) {
                owner.findViewById<EditText>(R.id.et_input_tag).setText("")
                owner.addTagByName(tagName)
                owner.updateRecentTagState(3, name = tagName)
                owner.updateSmartTagState(3, name = tagName)
                return true
            }
        }
        return false
    }
}
