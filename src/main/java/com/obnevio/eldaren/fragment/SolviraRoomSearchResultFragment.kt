/*
 * Shows search results as two pages in a ViewPager linked to a TabLayout: page 0 holds the all
 * fragment and page 1 holds the single fragment. Each tab uses a custom view, with the selected
 * color at 16sp for the selected tab or the unselected color at 14sp. The starting tab depends on
 * viewModel.page, which comes from the activity-scoped view model. Tab changes go to
 * SearchTabListener, and the loading LiveData goes to SearchResultTabObserver, both built with
 * this fragment.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.activityViewModels
import com.evernote.ui.EvernoteFragment
import com.obnevio.eldaren.R
import com.obnevio.eldaren.viewmodel.SolviraRoomSearchViewModel

class SolviraRoomSearchResultFragment : EvernoteFragment() {
    private val tab_layout get() = requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)!!
    private val view_pager get() = requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)!!

    override fun getFragmentName(): String = "SolviraRoomSearchResultFragment"

    override fun getDialogId(): Int = 0

    /**
     * getItem returns the same two instances every time, position 0 the all fragment and any other
     * position the single fragment, and getCount limits positions to 0 and 1.
     */
    class ResultPagerAdapter(fm: FragmentManager, private val allFragment: SolviraRoomSearchAllFragment, private val singleFragment: SolviraRoomSearchSingleFragment) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = if (position == 0) allFragment else singleFragment

        override fun getCount(): Int = 2

    }

    /**
     * With internal visibility, other code in the module can reach this fragment's view model.
     */
    internal val viewModel by activityViewModels<SolviraRoomSearchViewModel>()

    private fun createTabView(tabTitle: String, isSelected: Boolean): View {
        // The tab is inflated with tab_layout as its parent for layout params but is not attached
        // to it.
        val v = LayoutInflater.from(context).inflate(R.layout.search_room_tab_item, tab_layout, false)
        val label = v.findViewById<TextView>(R.id.label)
        label.text = tabTitle
        if (isSelected) {
            label.setTextColor(ContextCompat.getColor(label.context, R.color.eldaren_room_search_tab_text_selected_color))
            label.textSize = 16F
        } else {
            label.setTextColor(ContextCompat.getColor(label.context, R.color.eldaren_room_search_tab_text_unselected_color))
            label.textSize = 14F
        }
        return v
    }

    /**
     * These child fragments are created once per parent instance, so a recreated view passes the
     * same instances to a new adapter.
     */
    private val allFragment by lazy(LazyThreadSafetyMode.NONE) { SolviraRoomSearchAllFragment() }

    private val singleFragment by lazy(LazyThreadSafetyMode.NONE) { SolviraRoomSearchSingleFragment() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_room_search_result, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view_pager.adapter = ResultPagerAdapter(childFragmentManager, allFragment, singleFragment)
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views below must be
        // set after this call.
        tab_layout.setupWithViewPager(view_pager)

        tab_layout.getTabAt(0)?.customView = createTabView(getString(R.string.all), true)
        tab_layout.getTabAt(1)?.customView = createTabView(getString(R.string.eldaren_square_shop), false)

        tab_layout.addOnTabSelectedListener(SearchTabListener(this))

        // A page of 1 selects the all tab, and any other value, for example 2, selects the single
        // tab.
        if (viewModel.page == 1) {
            tab_layout.getTabAt(0)?.select()
        } else {
            tab_layout.getTabAt(1)?.select()
        }
        // The observer is tied to the view lifecycle and is removed when the view is destroyed.
        viewModel.loading.observe(viewLifecycleOwner, SearchResultTabObserver(this))
    }

}
