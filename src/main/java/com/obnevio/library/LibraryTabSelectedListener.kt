package com.obnevio.library

import com.google.android.material.tabs.TabLayout
import filter.FilterType

/**
 * Tab positions follow FilterType order: a selected tab becomes the current filter and the list
 * reloads.
 */
internal class LibraryTabSelectedListener(private val fragment: MyLibraryFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        fragment.trackTabClick(tab.position)
        fragment.currentTab = FilterType.values()[tab.position]
        fragment.loadMaterialsFromDatabase()
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
