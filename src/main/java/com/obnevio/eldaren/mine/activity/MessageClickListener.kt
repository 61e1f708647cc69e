package com.obnevio.eldaren.mine.activity

import android.view.View
import com.obnevio.eldaren.activity.SolviraMessageActivity
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.websocket.bean.WebSocketBadgeBean
import app.util.AppUtils
import bus.RxBus as EventBus

/**
 * Tracks the click, opens the message screen, then posts a new WebSocketBadgeBean to bus
 * subscribers.
 */
internal class MessageClickListener constructor(private val activity: NewMineActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        EldarenTracker.track {
            android.support.v4.media.a_2.r(this, "\$receiver", "my_gallery", "click", "message", "mine", "click")
        }
        // Starts the message screen with an empty extras array.
        activity.startActivity(AppUtils.createIntent(activity, SolviraMessageActivity::class.java, emptyArray()))
        EventBus.getInstance().post(WebSocketBadgeBean())
    }
}
