package com.obnevio.home.fragment

import androidx.lifecycle.Observer
import com.obnevio.discoveryinxiang.model.CommonUserInfo
import com.obnevio.home.view.HomeHeaderView
import com.obnevio.eldaren.R

/**
 * Refreshes the home header whenever the user info changes.
 */
internal class HeaderRefreshObserver(private val fragment: HomeFragment) : Observer<CommonUserInfo> {
    /**
     * The new value is ignored; the header reloads its own user info. The cast throws if the
     * header view cannot be found.
     */
    override fun onChanged(userInfo: CommonUserInfo?) {
        fragment.getCachedView(R.id.homeHeaderView).let {
            it as HomeHeaderView
        }.refreshUserInfo()
    }
}
