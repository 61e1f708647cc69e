/*
 * Handles TabLayout selection changes on the my-collection screen: a newly selected tab is
 * restyled and the activity swaps in its fragment, while an unselected tab is only restyled back.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.obnevio.eldaren.R

/**
 * Tab 0 shows my rooms and any other tab the followed rooms; the selected tab's label is coloured
 * and its underline shown.
 */
internal class MyCollectionTabListener(private val activity: MyCollectionActivity) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        markTab(tab, true)
        if (tab.position == 0) {
            activity.switchFragment(activity.mineFragment, activity.mineFragmentTag)
        } else {
            activity.switchFragment(activity.followFragment, activity.followFragmentTag)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        markTab(tab, false)
    }

    /**
     * Tapping the tab already shown neither restyles it nor switches fragments again.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    private fun markTab(tab: TabLayout.Tab, selected: Boolean) {
        // A tab built without a custom view has no label or line to restyle, so it is skipped;
        // selecting it still switches the fragment.
        val view = tab.customView ?: return
        val label = view.findViewById<TextView>(R.id.label)
        label.setTextColor(
            ContextCompat.getColor(
                activity,
                if (selected) R.color.eldaren_room_tab_text_seleted_color else R.color.collector_main_txt_color
            )
        )
        view.findViewById<View>(R.id.selected_line).visibility = if (selected) View.VISIBLE else View.GONE
    }
}
