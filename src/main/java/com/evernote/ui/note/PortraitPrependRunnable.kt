package com.evernote.ui.note

import com.evernote.android.ce.event.UserInfo

class PortraitPrependRunnable(
    private val fragment: NoteRtePortraitFragment,
    private val items: List<UserInfo>
) :
    Runnable {
    override fun run() {
        if (fragment.popupWindow != null && fragment.popupWindow!!.isShowing) {
            fragment.popupWindow!!.dismiss()
        }
        // New items go in front, then everything is reversed. [x,y] plus [a,b] becomes [y,x,b,a],
        // and the adapter gets a new list instance.
        fragment.adapter.items.addAll(0, items)
        fragment.adapter.items = fragment.adapter.items.reversed().toMutableList()
        fragment.adapter.notifyDataSetChanged()
        fragment.layoutManager.startAnimation(1, 0)
        fragment.refreshPortraitMore(fragment.adapter.items)
    }
}
