package com.obnevio.eldaren.fragment

import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SysCategoryTags
import com.obnevio.eldaren.util.prependSysCategoryTag

/** Shop square: the collection tags, with the "all" category prepended at pager index 0. */
internal class ShopLabelObserver(private val fragment: SquareContainerFragment) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        @Suppress("UNCHECKED_CAST")
        val labels = t as List<SysCategoryTags>
        SquareContainerFragment.setupPager(
            fragment,
            labels.prependSysCategoryTag(fragment.getString(R.string.eldaren_square_all))
        )
    }
}
