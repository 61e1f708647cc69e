/*
 * Reads the room settings form and sends the trimmed values to the view model as an update,
 * skipping the save when required fields are empty.
 */
package com.obnevio.eldaren.activity

import android.view.View
import android.widget.EditText
import com.evernote.util.StringUtils
import com.obnevio.eldaren.R

class RoomSettingSaveClickListener(private val activity: SolviraRoomSettingActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Null room info or a null guid gives an empty guid, which is still sent on.
        val guid = activity.roomInfo?.collectionGuid.orEmpty()

        val name = activity.findViewById<EditText>(R.id.edit_name).text.toString().trim()
        val profile = activity.findViewById<EditText>(R.id.edit_profile).text.toString().trim()
        // 简介允许为空
        var intro = activity.findViewById<EditText>(R.id.edit_intro).text.toString().trim()
        // Name, profile and at least one selected tag are required, and if any is missing the
        // click returns silently with no feedback.
        if (StringUtils.isEmptyText(name) || StringUtils.isEmptyText(profile) || activity.selectedTags.isEmpty()) {
            return
        }
        // A blank intro is sent as an empty string.
        if (StringUtils.isEmptyText(intro)) {
            intro = ""
        }

        activity.viewModel.updateRoom(guid, name, profile, intro, activity.selectedTags)
    }
}
