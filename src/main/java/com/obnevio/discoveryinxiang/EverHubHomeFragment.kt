/*
 * Keeps two child pages, the channel content and the all-channel list, in frg_container, and
 * switches between them on AllChannel bus events. Each page is created lazily the first time it is
 * needed and kept in its field afterwards. A switch hides the previous page and either adds or
 * shows the target. Bus registration starts in onViewCreated and ends in onDestroy, so events are
 * only received in between.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.model.AllChannel
import com.obnevio.eldaren.R
import com.obnevio.rxbus.RxBusSubscribe
import bus.RxBus as EventBus

class EverHubHomeFragment : BaseFragment() {
    private var contentFragment: EverHubContentFragment? = null

    private var allChannelFragment: EverHubAllChannelFragment? = null

    private var currentFragment: Fragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ever_hub_home_fragment, container, false)
    }

    /**
     * Creates the content page on first use and then returns the same instance, so its state
     * survives switching away to the all-channel page.
     */
    private fun getContentFragment(): EverHubContentFragment {
        if (contentFragment == null) {
            contentFragment = EverHubContentFragment()
        }
        return contentFragment!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getInstance().register(this)
        showFragment(getContentFragment())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(this)
    }

    @Keep
    @RxBusSubscribe
    fun showOrHideAllChannel(allChannel: AllChannel) {
        if (allChannel.showAllChannel) {
            if (allChannelFragment == null) {
                allChannelFragment = EverHubAllChannelFragment()
            }
            showFragment(allChannelFragment!!)
        } else {
            showFragment(getContentFragment())
        }
    }

    /**
     * Adds target to frg_container the first time and only shows it later, hiding whatever was
     * current in the same transaction. currentFragment is set before the commit.
     */
    fun showFragment(target: Fragment) {
        val fm = childFragmentManager
        val trans = fm.beginTransaction()
        if (!target.isAdded) {
            currentFragment?.let {
                trans.hide(it)
            }
            trans.add(R.id.frg_container, target)
        } else {
            currentFragment?.let {
                trans.hide(it)
            }
            trans.show(target)
        }
        currentFragment = target
        trans.commitAllowingStateLoss()
    }

    override fun onEmptyAction() {
    }

}
