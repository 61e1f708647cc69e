/*
 * Whenever the observed value changes, switches the search results to the second tab by selecting
 * tab 1 and moving the pager to page 1.
 */
package com.obnevio.eldaren.fragment

import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obnevio.eldaren.R

internal class SearchResultTabObserver<T>(private val fragment: SolviraRoomSearchResultFragment) : Observer<T> {
    override fun onChanged(it: T) {
        val needJump: Boolean = it as Boolean
        val tab: TabLayout.Tab? = fragment.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)
        // If there is no tab at index 1, the selection is skipped but the pager is still moved.
        tab?.select()
        val viewPager: ViewPager = fragment.requireView().findViewById<ViewPager>(R.id.view_pager)
        viewPager.setCurrentItem(1)
    }

}
