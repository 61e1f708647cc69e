package com.evernote.ui.note

import com.evernote.android.ce.event.UserInfo
import logging.Logger2 as Logger

/**
 * Dismisses any open avatar popup, then adds the first element of infos to the portrait list at
 * the index it has in portraits. It then animates that item in and calls refreshPortraitMore with
 * updatedList.
 */
class PortraitInsertRunnable(
    private val fragment: NoteRtePortraitFragment, private val infos: List<UserInfo>,
    private val portraits: List<UserInfo>, private val updatedList: List<UserInfo>
) : Runnable {
    override fun run() {
        if (fragment.popupWindow != null && fragment.popupWindow!!.isShowing) {
            fragment.popupWindow!!.dismiss()
        }
        // infos must not be empty, because first() throws on an empty list.
        val info = infos.first()
        //需要通过比对，决定插入的位置
        val diff = portraits.indexOf(info)
        //当插入的头像位置处于当前显示list内，直接插入到列表内
        if (diff < fragment.adapter.items.size) {
            fragment.adapter.items.add(portraits.indexOf(info), info)
        } else {
            //否则追加到列表末尾
            fragment.adapter.items.add(info)
        }
        val removePosition = fragment.adapter.items.indexOf(info)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "##### AwarenessChangeEvent changePortraits removePosition == $removePosition")
        }
        fragment.layoutManager.startAnimation(2, removePosition)
        fragment.refreshPortraitMore(updatedList)
    }

}
