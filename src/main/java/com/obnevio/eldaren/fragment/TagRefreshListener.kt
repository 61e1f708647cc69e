package com.obnevio.eldaren.fragment

import vg.i_2
import zg.c_2

/**
 * Pull to refresh posts true; the gesture's argument is not used.
 */
internal class TagRefreshListener(private val fragment: SolviraTagFragment) : c_2 {
    override fun a(it: i_2) {
        SolviraTagFragment.getViewModelOf(fragment).q().postValue(true)
    }

}
