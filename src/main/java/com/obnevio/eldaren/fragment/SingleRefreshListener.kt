package com.obnevio.eldaren.fragment

import vg.i_2
import zg.c_2

/**
 * Reruns w() with the view model's own k() and true.
 */
internal class SingleRefreshListener(private val fragment: SolviraRoomSearchSingleFragment) : c_2 {
    override fun a(it: i_2) {
        SolviraRoomSearchSingleFragment.getViewModel(fragment)
                .w(SolviraRoomSearchSingleFragment.getViewModel(fragment).k(), true)
    }

}
