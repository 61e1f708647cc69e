package com.obnevio.eldaren.activity

import vg.i_2
import zg.c_2

internal class RefreshListener(private val activity: SolviraMessageActivity) : c_2 {
    /**
     * Each refresh request reloads through the activity's view model.
     */
    override fun a(refreshLayout: i_2) {
        activity.viewModelOf.refresh()
    }
}
