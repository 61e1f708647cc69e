package com.obnevio.eldaren.activity

import androidx.lifecycle.Observer
import com.obnevio.eldaren.repository.network.body.PublishSolvira

internal class PublishSolviraObserver(val activity: BasePublishSolviraDetailActivity) :
    Observer<Any?> {
    override fun onChanged(publish: Any?) {
        // Anything but a PublishSolvira fails the cast. View updates run on the UI thread.
        activity.runOnUiThread(RoomInfoRunnable(this, publish as PublishSolvira))
    }
}
