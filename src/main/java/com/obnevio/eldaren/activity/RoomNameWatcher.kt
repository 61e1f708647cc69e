/*
 * Watches the room name input. On each change, the submit button is enabled only when the name
 * text, the profile text and the tag selection are all non-empty. The length limit of the name
 * field is then rebuilt from the current text.
 */
package com.obnevio.eldaren.activity

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.evernote.util.StringUtils
import com.obnevio.eldaren.R

class RoomNameWatcher internal constructor(private val activity: SolviraRoomSettingActivity) : TextWatcher {


    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val submitButton = activity.findViewById<Button>(R.id.submit)
        val editName = activity.findViewById<EditText>(R.id.edit_name)
        // Because of the && short-circuit, the profile and the tags are checked only when the name
        // is non-empty.
        val isValid = StringUtils.isEmptyText(editName.text.toString()).not() && let {
            val editProfile = activity.findViewById<EditText>(R.id.edit_profile)
            StringUtils.isEmptyText(editProfile.text.toString()).not() &&
                    activity.selectedTags.isEmpty().not()
        }

        submitButton.isEnabled = isValid

        // The limit is 15 plus countVisibleChars of the text, capped at 30; e.g. a count of 10
        // gives 25, and a count of 20 gives 30.
        var maxLength = 15 + activity.countVisibleChars(s.toString())
        if (maxLength > 30) {
            maxLength = 30
        }
        val nameEditText = activity.findViewById<EditText>(R.id.edit_name)
        // Assigning a new array replaces every earlier filter on edit_name with this single length
        // filter.
        nameEditText.filters = arrayOf(NameLengthFilter(maxLength, maxLength))
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable) {

    }

    /**
     * Only maxInt reaches LengthFilter, so it alone sets the limit.
     */
    class NameLengthFilter(low: Int, maxInt: Int) : InputFilter.LengthFilter(maxInt)
}
