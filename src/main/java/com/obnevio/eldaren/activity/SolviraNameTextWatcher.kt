/*
 * Revalidates the room-name field on each edit: a blank or whitespace-only name is invalid, and
 * the submit button is enabled only when name, intro and tag selection all pass.
 */
package com.obnevio.eldaren.activity

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.evernote.util.StringUtils
import com.obnevio.eldaren.R

class SolviraNameTextWatcher(private val activity: SolviraRoomCreateActivity) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val name = s.toString()
        activity.isNameValid = !StringUtils.isEmptyText(name.trim())

        val submit = activity.findViewById<Button>(R.id.submit)
        submit.isEnabled = activity.isNameValid && activity.isIntroValid && activity.hasTagsSelected()

        // The cap grows to 15 above the current visible count but never past 30; for example 10
        // visible chars give 25, while 20 give 30.
        var maxLength = activity.countVisibleChars(s.toString()) + 15
        if (maxLength > 30) {
            maxLength = 30
        }

        val nameView = activity.findViewById<EditText>(R.id.edit_name)
        nameView.filters = arrayOf<InputFilter>(NameLengthFilter(maxLength, maxLength))
    }

    override fun afterTextChanged(s: Editable) {
    }
}
