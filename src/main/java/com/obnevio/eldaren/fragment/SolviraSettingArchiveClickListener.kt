/*
 * Tracks an archive click, then starts SolviraProxyActivity with 1 and null; the search tag
 * listener passes 3 and a node's self instead.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import com.obnevio.eldaren.activity.SolviraProxyActivity
import com.obnevio.eldaren.util.EldarenTracker

internal class SolviraSettingArchiveClickListener(private val fragment: SolviraSettingFragment) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        EldarenTracker.trackMine("archive_click")
        SolviraProxyActivity.start(
            fragment.getHostActivity(),
            1,
            null
        )
    }
}
