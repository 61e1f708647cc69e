/*
 * Pages one channel's items from a fragment-scoped ChannelViewModel into a RecyclerView with a
 * load-state footer and pull-to-refresh. onCreateView does all the wiring: it reads the channel id
 * from the "key_id" argument and collects pagingFlow into feedsAdapter. It also hands the binding
 * to helper observers for refresh and load states. binding is assigned there and read with !!
 * afterwards. Each unhide compares the stored timestamp with now to decide on a reload, and
 * page-show events go to Tracker.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.ui.adapter.ChannelFeedsAdapter
import com.obnevio.discoveryinxiang.ui.adapter.ChannelFooterAdapter
import com.obnevio.discoveryinxiang.viewmodel.ChannelViewModel
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.EverhubChannelBinding
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class EverHubChannelFragment : BaseFragment() {

    /**
     * Bound to this fragment through ViewModelProvider(this), so the instance is created on first
     * access and reused across configuration changes.
     */
    val viewModel by lazy {
        ViewModelProvider(this).get(ChannelViewModel::class.java)
    }
    private val feedsAdapter by lazy { ChannelFeedsAdapter() }

    private val footerAdapter by lazy { ChannelFooterAdapter() }

    private var binding: EverhubChannelBinding? = null

    companion object {
        const val ZERO = 0
    }

    private fun reportPageShow() {
        val reportKvMap: MutableMap<String, String> = HashMap()
        reportKvMap["userid"] = account.userId.toString()
        // Null arguments and a missing key both fall back to 0, so a fragment opened without a
        // bundle reports channelid "0".
        reportKvMap["channelid"] = (arguments?.getInt("key_id") ?: ZERO).toString()
        reportKvMap["opentype"] = "top"
        Tracker.trackEvent("discover", "channel", "channel_page_show", null, reportKvMap)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = EverhubChannelBinding.inflate(inflater).apply {
            setViewModel(this@EverHubChannelFragment.viewModel)
        }
        viewModel.channelId = arguments?.getInt("key_id") ?: ZERO

        binding?.lifecycleOwner = viewLifecycleOwner
        binding!!.refreshLayout.setColorSchemeResources(R.color.pull_to_refresh)
        // The spinner is switched on before the first page arrives, and nothing in this method
        // clears it.
        binding!!.refreshLayout.isRefreshing = true
        binding!!.channelList.layoutManager = LinearLayoutManager(context)

        // withLoadStateFooter returns a combined adapter, so the footer shows the load state of
        // appended pages below the feed items.
        binding!!.channelList.adapter = feedsAdapter.withLoadStateFooter(footerAdapter)
        viewModel.refreshState.observe(viewLifecycleOwner, ChannelStatusObserver(this, binding!!))

        binding!!.refreshLayout.setOnRefreshListener(ChannelRefreshListener(this))

        feedsAdapter.addLoadStateListener(ChannelLoadStateHandler(this, binding!!))
        binding!!.channelList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Adds each vertical scroll delta in pixels, negative when scrolling up, so
                // pageIndex holds a running scroll offset.
                viewModel.pageIndex = viewModel.pageIndex + dy
            }
        })

        // Collection runs in the view lifecycle scope, so it is cancelled with the view and starts
        // again on the next onCreateView.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.pagingFlow.collect {
                feedsAdapter.submitData(it)
            }
        }
        return binding?.root
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // A zero timestamp marks the first unhide, which only records the time and does not
            // reload.
            if (viewModel.timestamp == 0L) {
                viewModel.timestamp = System.currentTimeMillis()
            } else {
                // Whole minutes by truncating division. For example, 3 hours is 10800000 ms,
                // giving 180 and a reload, while 120 min 59 s gives 120 and no reload.
                val refreshInterval = (System.currentTimeMillis() - viewModel.timestamp) / 1000 / 60
                // 距离上次加载超过120分钟，回到顶部并重新加载
                if (refreshInterval > 120) {
                    binding?.channelList?.scrollToPosition(0)
                    viewModel.refresh()
                    viewModel.timestamp = System.currentTimeMillis()
                }
            }
            reportPageShow()
        }
    }

    override fun onResume() {
        super.onResume()
        reportPageShow()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Acts on the fragment and binding passed in rather than on its own fields: it shows the
     * spinner, then asks that fragment's feed adapter to reload from the start.
     */
    fun refreshFeeds(that: EverHubChannelFragment, binding: EverhubChannelBinding) {
        binding.refreshLayout.isRefreshing = true
        that.feedsAdapter.refresh()
    }
}
