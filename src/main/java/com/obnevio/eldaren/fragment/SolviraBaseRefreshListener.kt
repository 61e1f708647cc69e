package com.obnevio.eldaren.fragment

import com.obnevio.eldaren.repository.SolviraSyncService
import vg.i_2
import zg.c_2

internal class SolviraBaseRefreshListener(private val fragment: SolviraBaseFragment) : c_2 {

    override fun a(refreshLayout: i_2) {
        // Each refresh requests kollections with true, then subscribes sync again.
        fragment.requestKollections(true)
        SolviraSyncService.subscribeSync()
    }
}
