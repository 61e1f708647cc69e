package com.obnevio.eldaren.activity

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.eldaren.R

/**
 * The more-menu sheet shows view_cover while it is open (see the iv_more click); when the sheet is
 * hidden, also by a swipe, the cover goes away with it.
 */
internal class BottomSheetStateCallback(private val activity: BaseSolviraDetailActivity) :
    BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            activity.findViewById<View>(R.id.view_cover).visibility = View.GONE
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
}
