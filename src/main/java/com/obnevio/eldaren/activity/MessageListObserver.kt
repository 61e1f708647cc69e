/*
 * Observer for the message list. It ends any pending pull-to-refresh, then shows either the
 * empty-state view or the refresh layout, depending on whether the list is empty.
 */
package com.obnevio.eldaren.activity

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.eldaren.R
import com.obnevio.websocket.bean.WebSocketReceiveBean

internal class MessageListObserver(private val activity: SolviraMessageActivity) : Observer<Any?> {
    override fun onChanged(data: Any?) {
        // Only a List is accepted. Any other value throws ClassCastException.
        val messages = data as List<*>
        val refreshLayout = activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refreshLayout.finishRefresh()
        if (messages.isEmpty()) {
            activity.findViewById<LinearLayoutCompat>(R.id.ll_no_data).visibility = View.VISIBLE
            activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout).visibility = View.GONE
        } else {
            activity.findViewById<LinearLayoutCompat>(R.id.ll_no_data).visibility = View.GONE
            activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout).visibility = View.VISIBLE
            // Elements that are not WebSocketReceiveBean are dropped before the adapter gets the
            // list. A non-empty list holding only other types still hides the empty view.
            activity.adapter.updateMessages(messages.filterIsInstance<WebSocketReceiveBean>())
        }
    }
}
