/*
 * Supplies one CloudFontClassifyFragment page per group for the font sheet's pager, using the
 * group's name as the page title that the tab layout shows.
 */
package com.obnevio.supernote.views

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obnevio.material.vip.common.bean.GroupInfo

class CloudFontFragmentAdapter(private val groups: ArrayList<GroupInfo>,
                               childFragmentManager: FragmentManager,
                               private var callback: FormattingBarView.CeCommandDispatcher?
) : FragmentStatePagerAdapter(childFragmentManager) {


    /**
     * Builds a new fragment on each call. The group goes into its arguments under key_group_info,
     * so it survives re-creation, while the callback is set only on this instance.
     */
    override fun getItem(position: Int): Fragment {
        val groupInfo = groups[position]
        val fragment = CloudFontClassifyFragment()
        val bundle = Bundle()
        bundle.putSerializable("key_group_info", groupInfo)
        fragment.arguments= bundle
        fragment.setFormattingBar(callback)
        return fragment
    }

    override fun getCount(): Int {
        return groups.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return groups[position].getName()
    }

}
