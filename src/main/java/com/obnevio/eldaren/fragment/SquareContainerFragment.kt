/*
 * Lazily loads a tabbed pager of label pages for a square. The square type, read from the
 * arguments, chooses which tag list is observed and which tag kind is fetched through the view
 * model. Label pages are built by setupPager, and its adapter needs squareType, so setupPager can
 * only run after loadLazyData has set that field.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import app.util.AppUtils
import extensions.setTextColorRes
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.CollectionSquareLabelPageAdapter
import com.obnevio.eldaren.bean.SysCategoryTags
import com.obnevio.eldaren.viewmodel.CollectorSquareVM
import solvira.TagKind
import eldaren.model.SquareType

class SquareContainerFragment : BaseLazyFragment() {
    private val tv_bar_recommend get() = requireView().findViewById<android.widget.TextView>(R.id.tv_bar_recommend)!!
    private val square_tab get() = requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.square_tab)!!
    private val vp_square_label get() = requireView().findViewById<ViewPager>(R.id.vp_square_label)!!

    companion object {
        private const val DEFAULT_INDEX = 0

        /**
         * The adapter gets the tag list and the square type. The tabs are then taken from that
         * adapter, and the pager starts on the first page.
         */
        fun setupPager(fragment: SquareContainerFragment, tagList: List<SysCategoryTags>) {
            fragment.vp_square_label.adapter = CollectionSquareLabelPageAdapter(fragment.mActivity, fragment.childFragmentManager, tagList, fragment.squareType)
            fragment.square_tab.setupWithViewPager(fragment.vp_square_label)
            fragment.vp_square_label.currentItem = DEFAULT_INDEX
        }
    }

    /**
     * This is set only in loadLazyData. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var squareType: SquareType
    private val viewModel by viewModels<CollectorSquareVM>()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createLazyView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_square_container, container, false)
    }

    override fun loadLazyData() {
        // The cast is non-null, so a missing or null argument throws here.
        squareType = arguments?.getSerializable("extra_square_type") as SquareType
        AppUtils.logDebug("SquareFindLabelContainerFragment_ squareType is $squareType")
        // If the type is neither find nor shop, nothing is observed or fetched and the bar text
        // stays as in the layout.
        if (SquareType.isFind(squareType)) {
            // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed.
            // It is registered before the fetch so the result reaches it.
            viewModel.itemTagsLiveData.observe(viewLifecycleOwner, LabelListObserver(this))
            viewModel.fetchCategoryTags(TagKind.ITEM_TAG)
            tv_bar_recommend.text = getString(R.string.eldaren_square_recommend)
        } else if (SquareType.isShop(squareType)) {
            viewModel.collectionTagsLiveData.observe(viewLifecycleOwner, ShopLabelObserver(this))
            viewModel.fetchCategoryTags(TagKind.COLLECTION_TAG)
            tv_bar_recommend.text = getString(R.string.eldaren_square_all)
        }
        vp_square_label.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Only page 0 gives the bar text the main text colour. Every other page uses the
                // skin font colour.
                tv_bar_recommend.setTextColorRes(if (position == 0) R.color.eldaren_main_text else R.color.eldaren_skin_font_color)
            }
        })
        tv_bar_recommend.setOnClickListener(SquareLabelClickListener(this))
    }
}
