package com.obnevio.eldaren.mine.activity

import android.view.View
import com.obnevio.eldaren.activity.SolviraProxyActivity
import com.obnevio.eldaren.util.EldarenTracker

class ArchiveClickListener(private val activity: MineActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        EldarenTracker.trackMine("archive_click")
        // The click is tracked before SolviraProxyActivity starts, and the third argument is
        // null.
        SolviraProxyActivity.start(activity, 1, null)
    }
}
