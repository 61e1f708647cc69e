package com.obnevio.discoveryinxiang

import android.view.View
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import com.obnevio.eldaren.databinding.EverhubChannelBinding

/**
 * Follows the first-page load: the spinner stops once it ends, and a failed first page shows the
 * network error state.
 */
internal class ChannelLoadStateHandler(
    private val fragment: EverHubChannelFragment,
    private val binding: EverhubChannelBinding
) : (CombinedLoadStates) -> Unit {
    override fun invoke(states: CombinedLoadStates) {
        val refresh = states.refresh
        if (refresh !is LoadState.Loading) {
            binding.refreshLayout.isRefreshing = false
        }
        binding.errorGroup.visibility = if (refresh is LoadState.Error) View.VISIBLE else View.GONE
    }
}
