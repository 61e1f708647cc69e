/*
 * Re-checks the room settings form on each text change. The submit button is enabled only when
 * name and profile are non-empty and a tag is selected. The intro field gets a new length filter
 * sized from the changed text's visible character count. Only onTextChanged does any work; the
 * other two callbacks are empty.
 */
package com.obnevio.eldaren.activity

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.evernote.util.StringUtils
import com.obnevio.eldaren.R

class RoomSettingTextWatcher(private val activity: SolviraRoomSettingActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        activity.findViewById<Button>(R.id.submit).isEnabled =
            !StringUtils.isEmptyText(activity.findViewById<EditText>(R.id.edit_name).text.toString())
                    && !StringUtils.isEmptyText(activity.findViewById<EditText>(R.id.edit_profile).text.toString())
                    && !activity.selectedTags.isEmpty()
        val length: Int = activity.countVisibleChars(s.toString())
        // Intro limit: 80 plus the computed count, at most 160
        var leaveCount = length + 80
        if (leaveCount > 160) {
            leaveCount = 160
        }
        activity.findViewById<EditText>(R.id.edit_intro).filters =
            arrayOf<InputFilter>(IntroLengthFilter(leaveCount, leaveCount))
    }

    class IntroLengthFilter(maxSize: Int, maxLength: Int) : InputFilter.LengthFilter(maxLength)
}
