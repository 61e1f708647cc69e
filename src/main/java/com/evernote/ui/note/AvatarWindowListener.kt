package com.evernote.ui.note

import android.content.Context
import com.evernote.client.tracker.Tracker
import com.evernote.util.KeyboardUtils
import com.evernote.widget.PortraitPopupWindowUtil

/**
 * Opens the avatar popup when a portrait is clicked. It hides the keyboard and shows all adapter
 * items in a popup anchored at the portrait container. The window is kept in fragment.popupWindow
 * so the portrait runnables can dismiss it, and a tracking event is logged.
 */
class AvatarWindowListener(private val fragment: NoteRtePortraitFragment) :
    RtePortraitAdapter.OnItemClickListener {
    /**
     * The clicked position i is not used.
     */
    override fun onAvatarClick(i: Int) {
        KeyboardUtils.hideKeyboardInActivity(fragment.mActivity)
        val context: Context = fragment.requireContext()
        fragment.popupWindow = PortraitPopupWindowUtil.show(
            context,
            fragment.portraitContainer, fragment.adapter.items
        )
        Tracker.trackEvent(
            "RTE",
            "show_avatar_window",
            "",
            "note_id=${fragment.noteGuid},user_id=${fragment.account.userId}"
        )
    }
}
