/*
 * Builds one SquareFeedsFragment page per category tag, all sharing the square type given at
 * construction, and uses the tag's name as the tab title. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed. A null tag guid or
 * name becomes an empty string.
 */
package com.obnevio.eldaren.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.obnevio.eldaren.bean.SysCategoryTags
import com.obnevio.eldaren.fragment.SquareFeedsFragment
import eldaren.model.SquareType

class CollectionSquareLabelPageAdapter constructor(context: Context, manager: FragmentManager, labelList: List<SysCategoryTags>, squareType: SquareType) : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val labels = labelList
    private val squareType = squareType

    override fun getCount(): Int  = labels.size

    override fun getItem(position: Int): Fragment {
        return SquareFeedsFragment.newInstance(labels[position].categoryTagGuid ?: "", squareType)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return labels[position].categoryTagName ?: ""
    }
}
