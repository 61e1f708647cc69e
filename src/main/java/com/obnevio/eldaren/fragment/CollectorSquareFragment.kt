/*
 * Hosts a three-page ViewPager with a follow feed, a find container and a shop container, and
 * links it to a TabLayout. The pager opens on the find page. A page-change listener shows or hides
 * the search bar and sends a tracking event for each selection. The child fragments are created
 * lazily once per fragment instance and handed to CollectionShopPageAdapter together with
 * childFragmentManager. Search and back clicks are handled by listener classes that receive this
 * fragment.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import app.util.AppUtils
import com.evernote.ui.EvernoteFragment
import com.google.android.material.tabs.TabLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.CollectionShopPageAdapter
import com.obnevio.eldaren.util.EldarenTracker
import eldaren.model.SquareType

class CollectorSquareFragment: EvernoteFragment(){
    override fun getFragmentName(): String {
        // The returned name does not match the class name; it matches the tag used in the debug
        // logs.
        return  "SolviraFindFragment"
    }

    override fun getDialogId(): Int {
        return 0
    }
    
    

    /**
     * The unsynchronized lazy holds because the value is first read in onViewCreated on the main
     * thread. The instance outlives the view, so a recreated view gets the same child fragment
     * objects.
     */
    private val followFragment : SquareFeedsFragment by lazy(LazyThreadSafetyMode.NONE) {
        SquareFeedsFragment.newInstance(null, squareType = SquareType.SQUARE_FOLLOW)
    }

    /**
     * The find and shop pages use the same class and differ only in the "extra_square_type"
     * argument.
     */
    private val findFragment : SquareContainerFragment by lazy(LazyThreadSafetyMode.NONE) {
        SquareContainerFragment().apply {
            arguments = Bundle().apply {
                putSerializable("extra_square_type", SquareType.SQUARE_FIND)
            }
        }
    }

    private val shopFragment : SquareContainerFragment by lazy(LazyThreadSafetyMode.NONE) {
        SquareContainerFragment().apply {
            arguments = Bundle().apply {
                putSerializable("extra_square_type", SquareType.SQUARE_SHOP)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.logDebug("SolviraFindFragment onCreate")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The "show" event fires on every view creation, including when the view is recreated.
        EldarenTracker.trackExploreAction("show")
        return inflater.inflate(R.layout.fragment_colletor_square, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list order fixes the page indices: 0 is follow, 1 is find and 2 is shop.
        // onPageSelected depends on this order.
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = CollectionShopPageAdapter(mActivity, childFragmentManager, arrayListOf(followFragment,findFragment,shopFragment))
        requireView().findViewById<TabLayout>(R.id.tab_find).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.view_pager))
        // The start page is set before the listener is added, so this first selection sends no
        // tracking event and leaves the search bar at its layout default.
        requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        requireView().findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                AppUtils.logDebug("SolviraFindFragment invalidateOptionsMenu position is $position")
                // Position 0 hides the search bar. Position 1 and every later index show it and
                // differ only in the tracked event name.
                when (position){
                    0 -> {
                        requireView().findViewById<ConstraintLayout>(R.id.view_search).visibility = android.view.View.GONE
                        EldarenTracker.trackExploreClick("follow_click")
                    }
                    1 -> {
                        requireView().findViewById<ConstraintLayout>(R.id.view_search).visibility = android.view.View.VISIBLE
                        EldarenTracker.trackExploreClick("navi_explore_click")
                    }
                    else -> {
                        requireView().findViewById<ConstraintLayout>(R.id.view_search).visibility = android.view.View.VISIBLE
                        EldarenTracker.trackExploreClick("gallery_click")
                    }
                }
            }
        })
        // Both listeners receive this fragment rather than the view.
        requireView().findViewById<ConstraintLayout>(R.id.view_search).setOnClickListener(SearchClickListener(this))
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(SquareClickListener(this))
    }

}
