/*
 * Configures each tab that TabLayoutMediator creates for the room fragment. It makes sure the tab
 * has a custom view, attaches a touch listener that sends a tracking event, and styles the tab's
 * text as selected or unselected. Selection is decided by comparing the tab position with the
 * ViewPager2's current item at configuration time. Text colors come from the skin view model.
 */
package com.obnevio.eldaren.fragment

import android.view.MotionEvent
import android.view.View
import androidx.core.widget.TextViewCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker

internal class TabConfigCallback(
    private val fragment: SolviraRoomFragment
) : TabLayoutMediator.TabConfigurationStrategy {

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        if (tab.customView == null) tab.setCustomView(R.layout.item_common_tab_layout)

        tab.customView?.let {
            // The listener returns false, so the touch is not consumed and the tab still handles
            // the tap. It fires on every touch event the view receives, not only once per click.
            it.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(touchedView: View, event: MotionEvent): Boolean {
                    // Position 0 is tracked as new_click and every other position as hot_click.
                    val action = position == 0
                    EldarenTracker.track {
                        this.category = "gallery_detail"
                        this.action = if (action) "new_click" else "hot_click"
                        this.page = "gallery_detail"
                        this.type = "click"
                        this.identifier = fragment.roomViewModel.collectionGuid
                    }
                    return false
                }

            })
        }

        val textView = SolviraRoomFragment.getTabTextView(fragment, tab)
        if (textView != null) {
            textView.setText(fragment.tabTitles[position])
            val isSelect = fragment.requireView().findViewById<ViewPager2>(R.id.view_pager)
                .currentItem == position
            if (isSelect) {
                TextViewCompat.setTextAppearance(textView, R.style.TabSelectTextStyle)
                textView.setTextColor(fragment.skinViewModel.skinInfo?.getSelectFontColorInt() ?: 0)
                textView.setTag(true)
            } else {
                TextViewCompat.setTextAppearance(textView, R.style.TabTextStyle)
                textView.setTextColor(fragment.skinViewModel.skinInfo?.getFontColorInt() ?: 0)
                textView.setTag(false)
            }
        }
    }

}
