/*
 * Updates the unread message badge: counts above 99 read "99+", zero or less hides the badge, and
 * the message icon is offset by a dimension only while the badge shows and reset to 0 otherwise.
 */
package com.obnevio.mine.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obnevio.eldaren.R
import com.obnevio.websocket.db.WebSocketDao

class MessageCountListener(private val fragment: MineFragment) : WebSocketDao.CountCallback {
    override fun onCount(count: Int) {
        // Returns early when the fragment has no view, so the requireView calls below only run
        // while a view exists.
        val msgCountTv = fragment.view?.findViewById<TextView>(R.id.mine_msg_count) ?: return
        if (count > 0) {
            msgCountTv.text = if (count > 99) "99+" else count.toString()
            msgCountTv.visibility = View.VISIBLE
            val translationX = fragment.resources.getDimension(R.dimen.redesign_translation_x_8dp)
            fragment.requireView().findViewById<ImageView>(R.id.mine_msg_icon).translationX = translationX
        } else {
            msgCountTv.visibility = View.GONE
            fragment.requireView().findViewById<ImageView>(R.id.mine_msg_icon).translationX = 0f
        }
    }
}
