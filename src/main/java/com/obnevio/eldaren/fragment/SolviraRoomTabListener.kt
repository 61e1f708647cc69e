/*
 * Restyles tab labels as the selection moves. The selected tab's text view gets the selected style
 * and the skin's selected font colour, and the text view of the tab that loses selection goes back
 * to the normal style and font colour. The tag on each label holds its selected state as a
 * Boolean, and every selection also sends a gallery tracking event.
 */
package com.obnevio.eldaren.fragment

import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.google.android.material.tabs.TabLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker

class SolviraRoomTabListener(private val fragment: SolviraRoomFragment) : TabLayout.OnTabSelectedListener {
    /**
     * Reselecting a tab changes nothing.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        val view: TextView? = SolviraRoomFragment.getTabTextView(fragment, tab)
        view?.let {
            TextViewCompat.setTextAppearance(it, R.style.TabTextStyle)
            // Without skin info the colour falls back to 0, which is fully transparent as an ARGB
            // int.
            it.setTextColor(fragment.skinViewModel.skinInfo?.getFontColorInt() ?: 0)
            it.tag = false
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        SolviraRoomFragment.getTabTextView(fragment, tab)?.let {
            TextViewCompat.setTextAppearance(it, R.style.TabSelectTextStyle)
            it.setTextColor(fragment.skinViewModel.skinInfo?.getSelectFontColorInt() ?: 0)
            it.tag = true
        }
        with(fragment){
            // The last argument is true only when the first tab is the one selected.
            EldarenTracker.track(GalleryTrackingAction(this, false, tab.position == 0))
        }
    }

}
