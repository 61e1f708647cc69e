package com.obnevio.eldaren.fragment

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Pull to refresh posts true; the gesture's argument is not used.
 */
internal class TagRefreshListener(private val fragment: SolviraTagFragment) : OnRefreshListener {
    override fun onRefresh(it: RefreshLayout) {
        // Reading chosen: the view model's success flag, whose observer reloads all tree levels.
        fragment.viewModel.successLiveData.postValue(true)
    }

}
