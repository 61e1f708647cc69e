/*
 * A click jumps the square feed list straight to its first item without animating, because
 * scrollToPosition is used instead of smoothScrollToPosition.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R

internal class SquareScrollToTopListener(private val feedsFragment: SquareFeedsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        feedsFragment.requireView().findViewById<RecyclerView>(R.id.rv_collector_square)
                .scrollToPosition(0)
    }

}
