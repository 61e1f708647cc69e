/*
 * On each load-more from the refresh layout, asks the fragment's list view model for more content,
 * passing the fragment's lazily held guid and type.
 */
package com.obnevio.eldaren.fragment

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

class SolviraContentLoadMoreListener(private val fragment: SolviraContentListFragment) : OnLoadMoreListener {
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        fragment.listViewModel.requestContentList(fragment.solviraGuidLazy.value, fragment.typeLazy.value, false)
    }
}
