/*
 * Tab listener for the room search results. It restyles the label in each tab's custom view as
 * tabs change. When a tab is selected, it switches the view model's page and reruns both the room
 * search and the item search with the last key.
 */
package com.obnevio.eldaren.fragment

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.obnevio.eldaren.R

class SearchTabListener(
    private val fragment: SolviraRoomSearchResultFragment
) : TabLayout.OnTabSelectedListener {

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.customView?.findViewById<TextView>(R.id.label)?.apply {
            setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.eldaren_room_search_tab_text_unselected_color
                )
            )
            textSize = 14f
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab is ignored, so the page stays as it was.
        tab ?: return
        tab.customView?.findViewById<TextView>(R.id.label)?.apply {
            setTextColor(
                ContextCompat.getColor(context, R.color.eldaren_room_search_tab_text_selected_color)
            )
            textSize = 16f
        }
        // Only position 0 maps to page 1, and every other position maps to 2; the page is set
        // before both searches run.
        fragment.viewModel.page = if (tab.position == 0) 1 else 2
        fragment.viewModel.searchRooms(fragment.viewModel.lastKey, true)
        fragment.viewModel.searchRoomItems(fragment.viewModel.lastKey, true)
    }
}
