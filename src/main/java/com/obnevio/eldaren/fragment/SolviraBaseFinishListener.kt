package com.obnevio.eldaren.fragment

import vg.i_2
import zg.b_2

internal class SolviraBaseFinishListener(private val fragment: SolviraBaseFragment) : b_2 {

    override fun a(refreshLayout: i_2) {
        // Requests kollections with false, unlike the refresh listener's true.
        fragment.requestKollections(false)
    }
}
