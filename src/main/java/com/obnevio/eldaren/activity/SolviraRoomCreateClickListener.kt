/*
 * Submits room creation from the form: trimmed name and profile must be non-empty, at least one
 * tag must be selected, and no submit may be running; isSubmitting is set before createRoom so
 * repeated taps are ignored.
 */
package com.obnevio.eldaren.activity

import android.view.View
import android.widget.EditText
import com.evernote.util.StringUtils
import com.obnevio.eldaren.R

class SolviraRoomCreateClickListener(private val activity: SolviraRoomCreateActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val name = activity.findViewById<EditText>(R.id.edit_name).text.toString().trim()
        val profile = activity.findViewById<EditText>(R.id.edit_profile).text.toString().trim()
        val intro = activity.findViewById<EditText>(R.id.edit_intro).text.toString().trim()
        if (activity.isSubmitting || StringUtils.isEmptyText(name) || StringUtils.isEmptyText(profile) || activity.selectedTags.size <= 0) {
            return
        }
        val roomIntro = if (StringUtils.isEmptyText(intro)) "" else intro
        activity.isSubmitting = true
        activity.viewModel.createRoom(name, profile, roomIntro, activity.selectedTags)
    }
}
