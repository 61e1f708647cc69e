package com.obnevio.eldaren.fragment

import vg.i_2
import zg.b_2

/**
 * Each callback requests the content list again with the fragment's current guid and type.
 */
class SolviraContentRefreshListener(private val fragment: SolviraContentListFragment) : b_2 {
    override fun a(refreshLayout: i_2) {
        fragment.requireListViewModel().requestContentList(fragment.getSolviraGuid(), fragment.getType(), false)
    }
}
