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
        // New items go in front in their order. [x,y] plus [a,b] becomes [a,b,x,y],
        // and the adapter gets a new list instance.
        fragment.adapter.items.addAll(0, items)
        fragment.adapter.items = fragment.adapter.items.toMutableList()
        fragment.adapter.notifyDataSetChanged()
        fragment.layoutManager.startAnimation(1, 0)
        fragment.refreshPortraitMore(fragment.adapter.items)
    }
}
