/*
 * Opens the room search screen from the collector square. The search type depends on the selected
 * pager page, and the click is tracked under that page's name.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import androidx.viewpager.widget.ViewPager
import app.util.AppUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.SolviraRoomSearchActivity
import com.obnevio.eldaren.util.EldarenTracker

internal class SearchClickListener(private val fragment: CollectorSquareFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val viewPager = fragment.requireView().findViewById<ViewPager>(R.id.view_pager)
        // Page 1 opens search type 1 and tracks as explore_page; any other page, such as 0, opens
        // type 2 and tracks as gallery_page.
        if (viewPager.getCurrentItem() == 1) {
            fragment.getAttachedActivity()?.let {
                val intent = AppUtils.createIntent(it, SolviraRoomSearchActivity::class.java)
                intent.putExtra("searchType", 1)
                it.startActivity(intent)
            }
            // The tracking event is sent even when no activity is attached and no search screen
            // opens.
            EldarenTracker.trackEvent("explore_page", "search_click", null, null)
        } else {
            fragment.getAttachedActivity()?.let {
                val intent = AppUtils.createIntent(it, SolviraRoomSearchActivity::class.java)
                intent.putExtra("searchType", 2)
                it.startActivity(intent)
            }
            EldarenTracker.trackEvent("gallery_page", "search_click", null, null)
        }
    }

}
