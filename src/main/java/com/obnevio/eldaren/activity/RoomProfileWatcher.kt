/*
 * Watches the room profile input. Like the name watcher, it enables submit only when the name, the
 * profile and the tag selection are all non-empty. It then resets the profile field's length limit
 * from the current text.
 */
package com.obnevio.eldaren.activity

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.evernote.util.StringUtils
import com.obnevio.eldaren.R

class RoomProfileWatcher internal constructor(private val activity: SolviraRoomSettingActivity) : TextWatcher {


    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val submitButton = activity.findViewById<Button>(R.id.submit)
        val editName = activity.findViewById<EditText>(R.id.edit_name)
        val isValid = !StringUtils.isEmptyText(editName.text.toString()) && let {
            val editProfile = activity.findViewById<EditText>(R.id.edit_profile)
            !StringUtils.isEmptyText(editProfile.text.toString()) &&
                    !activity.selectedTags.isEmpty()
        }
        submitButton.isEnabled = isValid
        // The limit is 25 plus countVisibleChars of the text, capped at 50; e.g. a count of 20
        // gives 45, and a count of 30 gives 50.
        var maxLength = 25 + activity.countVisibleChars(s.toString())
        if (maxLength > 50) {
            maxLength = 50
        }
        val profileEditText = activity.findViewById<EditText>(R.id.edit_profile)
        // This replaces all filters on edit_profile, so any other filter set on that field is
        // dropped on each change.
        profileEditText.filters = arrayOf(ProfileLengthFilter(maxLength, maxLength))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }


    /**
     * The maxInt argument is the limit passed to LengthFilter.
     */
    class ProfileLengthFilter(low: Int, maxInt: Int) : InputFilter.LengthFilter(maxInt)
}
