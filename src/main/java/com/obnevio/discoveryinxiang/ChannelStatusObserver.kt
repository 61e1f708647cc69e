package com.obnevio.discoveryinxiang

import android.view.View
import androidx.lifecycle.Observer
import com.obnevio.discoveryinxiang.viewmodel.RefreshType
import com.obnevio.eldaren.databinding.EverhubChannelBinding

/**
 * REFRESH reloads the feed from the first page; EMPTY (the first page came back empty) shows the
 * empty state.
 */
internal class ChannelStatusObserver(
    private val fragment: EverHubChannelFragment,
    private val binding: EverhubChannelBinding
) : Observer<RefreshType> {
    override fun onChanged(value: RefreshType) {
        when (value) {
            RefreshType.REFRESH -> {
                binding.emptyGroup.visibility = View.GONE
                fragment.refreshFeeds(fragment, binding)
            }
            RefreshType.EMPTY -> {
                binding.refreshLayout.isRefreshing = false
                binding.emptyGroup.visibility = View.VISIBLE
            }
        }
    }
}
