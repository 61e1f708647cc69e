package com.obnevio.eldaren.fragment

import vg.i_2
import zg.b_2

internal class SolviraRoomSearchRefreshListener(
    private val fragment: SolviraRoomSearchSingleFragment
) : b_2 {

    override fun a(refreshLayout: i_2) {
        // Reruns the search with the current keyword, passing false.
        fragment.viewModel.loadSearchResult(fragment.viewModel.getKeyword(), false)
    }
}
