/*
 * Same Enter-or-Done handling as TagInputActionListener, but for the EditTagDialog in
 * EditTagDialogLauncher: the trimmed text becomes a tag and updates its recent and smart tags.
 */
package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.dialog.EditTagDialogLauncher.EditTagDialog
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.obnevio.eldaren.R

internal class TagSelectEditorActionListener(private val owner: EditTagDialog) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (event?.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            val tagName = owner.findViewById<EditText>(R.id.et_input_tag).text.toString().trim()
            // Whitespace-only input returns false so default handling runs; otherwise the field is
            // cleared first and true consumes the event.
            if (tagName.isNotEmpty()) {
                owner.findViewById<EditText>(R.id.et_input_tag).setText("")
                owner.addTagByName(tagName)
                owner.updateRecentTags(3, tagName = tagName)
                owner.updateSmartTags(3, tagName = tagName)
                return true
            }
        }
        return false
    }
}
