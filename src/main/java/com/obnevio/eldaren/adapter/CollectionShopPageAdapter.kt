package com.obnevio.eldaren.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.obnevio.eldaren.R

class CollectionShopPageAdapter(
    private val context: Context,
    fm: FragmentManager,
    private val fragments: List<Fragment>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Positions map to follow, find, shop; fragments must follow this order and have at most three
     * entries, or getPageTitle goes out of range.
     */
    private val tabTitles: ArrayList<Int> = arrayListOf(
        R.string.eldaren_square_tab_follow,
        R.string.eldaren_square_tab_find,
        R.string.eldaren_square_shop
    )

    /**
     * Return the number of views available.
     */
    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * 获取fragment
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * This method may be called by the ViewPager to obtain a title string
     * to describe the specified page.
     *
     * @param position The position of the title requested
     * @return A title for the requested page
     */
    override fun getPageTitle(position: Int): CharSequence {
        return this.context.getString(tabTitles[position])
    }

}
