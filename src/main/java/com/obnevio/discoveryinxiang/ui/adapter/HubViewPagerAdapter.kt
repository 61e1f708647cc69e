/*
 * Provides the hub's two pages to a state-saving pager; the caller supplies the behaviour flag,
 * which is passed through unchanged.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obnevio.discoveryinxiang.EverHubCollegeFragment
import com.obnevio.discoveryinxiang.EverHubFragment

class HubViewPagerAdapter(fm: FragmentManager, state: Int) : FragmentStatePagerAdapter(fm, state) {

    /**
     * Position 0 gives EverHubFragment and any other position gives EverHubCollegeFragment;
     * getCount keeps positions at 0 and 1.
     */
    override fun getItem(position: Int): Fragment =
            if (position == 0) EverHubFragment() else EverHubCollegeFragment()

    override fun getCount(): Int {
        return 2
    }
}
