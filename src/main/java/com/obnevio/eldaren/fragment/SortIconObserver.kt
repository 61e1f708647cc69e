package com.obnevio.eldaren.fragment

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import eldaren.model.SortOrder

/**
 * Shows the short-note sort order on the comment menu icon: the new-to-old arrow, turned upside
 * down for old-to-new.
 */
internal class SortIconObserver(private val fragment: EldarenMainFragment) : Observer<SortOrder> {
    override fun onChanged(value: SortOrder) {
        fragment.requireView().findViewById<ImageView>(R.id.iv_home_menu_comment).apply {
            setImageResource(R.drawable.ic_from_new_to_old)
            rotation = if (value == SortOrder.SORT_OLD2NEW) 180f else 0f
        }
    }
}
