package com.evernote.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.event.UserInfo
import com.evernote.ui.note.RtePortraitAdapter

/**
 * Popups of the note header's collaborator avatars: the full list under the avatar row, and the
 * name of one collaborator under their avatar.
 */
object PortraitPopupWindowUtil {

    /** Shows every collaborator of [items] in a list under [anchor]; the popup closes on an outside touch. */
    fun createPopupWindow(context: Context, anchor: View, items: MutableList<UserInfo>): PopupWindow {
        val adapter = RtePortraitAdapter(context)
        adapter.items = items
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        list.adapter = adapter
        return showUnder(list, anchor)
    }

    /** The collaborator list popup, as opened from an avatar click. */
    fun show(context: Context, anchor: View, items: MutableList<UserInfo>): PopupWindow =
        createPopupWindow(context, anchor, items)

    /** Shows the name of [user] under their avatar [anchor]. */
    fun createTipPopupWindow(context: Context, anchor: View, user: UserInfo): PopupWindow {
        val padding = (8 * context.resources.displayMetrics.density).toInt()
        val text = TextView(context)
        text.text = user.name
        text.setPadding(padding, padding, padding, padding)
        return showUnder(text, anchor)
    }

    private fun showUnder(content: View, anchor: View): PopupWindow {
        val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        popup.isOutsideTouchable = true
        popup.showAsDropDown(anchor)
        return popup
    }
}
