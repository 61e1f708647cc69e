/*
 * Dismisses the fragment's popup if it is showing, resets the portrait row to mode 3 with pivot 0,
 * redraws the adapter and then refreshes the extra portraits from items.
 */
package com.evernote.ui.note

import com.evernote.android.ce.event.UserInfo

class ResetPopupRunnable(
        private val fragment: NoteRtePortraitFragment, private val items: List<UserInfo>) : Runnable {
    override fun run(){
        val popup = fragment.popupWindow
        if (popup != null&& popup.isShowing){
            popup.dismiss()
        }
        fragment.layoutManager.startAnimation(3,0)
        fragment.adapter.notifyDataSetChanged()

        fragment.refreshPortraitMore(items)
    }


}
