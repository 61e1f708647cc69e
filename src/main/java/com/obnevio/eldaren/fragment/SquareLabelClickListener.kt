/*
 * On a click, moves the square label pager back to its first page, index 0, without checking which
 * view was clicked.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.obnevio.eldaren.R

internal class SquareLabelClickListener(private val fragment: SquareContainerFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.requireView().findViewById<ViewPager>(R.id.vp_square_label).currentItem = 0
    }
}
