package com.obnevio.eldaren.mine.activity

import android.view.View
import com.obnevio.eldaren.activity.SolviraMessageActivity
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.websocket.bean.WebSocketBadgeBean
import com.obnevio.websocket.service.WebSocketService
import app.util.AppUtils
import bus.RxBus as EventBus

/**
 * Tracks the click, opens the message screen, then clears the unread count and posts a new
 * WebSocketBadgeBean (count 0) to bus subscribers.
 */
internal class MessageClickListener constructor(private val activity: NewMineActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        EldarenTracker.track {
            android.support.v4.media.SharedUtils.setTrackFields(this, "\$receiver", "my_gallery", "click", "message", "mine", "click")
        }
        // Starts the message screen with an empty extras array.
        activity.startActivity(AppUtils.createIntent(activity, SolviraMessageActivity::class.java, emptyArray()))
        // The messages are seen now: the count that the badge shows starts again from 0.
        WebSocketService.resetBadgeCounts()
        EventBus.getInstance().post(WebSocketBadgeBean())
    }
}
