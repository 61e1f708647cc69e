/*
 * Feeds each new label list to SquareContainerFragment.setupPager after passing it through
 * prependSysCategoryTag with the recommend string; the cast throws on null or a non-List value,
 * and the element types are not checked.
 */
package com.obnevio.eldaren.fragment

import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SysCategoryTags
import com.obnevio.eldaren.util.prependSysCategoryTag

internal class LabelListObserver(private val fragment: SquareContainerFragment) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        @Suppress("UNCHECKED_CAST")
        val labels = t as List<SysCategoryTags>
        SquareContainerFragment.setupPager(
            fragment,
            labels.prependSysCategoryTag(
                fragment.getString(R.string.eldaren_square_recommend)
            )
        )
    }
}
