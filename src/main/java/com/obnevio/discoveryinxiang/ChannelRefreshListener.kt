package com.obnevio.discoveryinxiang

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Pull-to-refresh restarts the channel feed from its first page. */
internal class ChannelRefreshListener(private val fragment: EverHubChannelFragment) :
    SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.viewModel.refresh()
    }
}
