/*
 * Pauses the ad carousel's auto-scroll while the ad frame is hidden and restarts it 1500 ms after
 * it shows again, using the fragment's shared autoScrollTask.
 */
package com.obnevio.mine.fragment

import androidx.viewpager2.widget.ViewPager2
import com.obnevio.eldaren.R
import com.obnevio.mine.ad.AdFrameLayout

class AdVisibilityListener(private val fragment: MineFragment) : AdFrameLayout.VisibilityListener {
    override fun onVisibilityChanged(hidden: Boolean) {
        val adVp = fragment.requireView().findViewById<ViewPager2>(R.id.mine_area_ad)
        if (hidden) {
            adVp.removeCallbacks(fragment.autoScrollTask)
        } else {
            adVp.postDelayed(fragment.autoScrollTask, 1500)
        }
    }
}
