/*
 * Hosts a two-page tab screen of content lists and restyles it from view models scoped to the
 * activity. onViewCreated sets the ViewPager2 adapter, links the tabs to the pages with a
 * TabLayoutMediator, and adds tab and click listeners built around this fragment. Two LiveData
 * observers then act on the screen. One recolors the tab texts and the add-collection text from
 * the current skin. The other shows or hides the add-collection controls by the self-room flag.
 * The companion's getters give helper objects the fragment's view models, tab titles and tab text
 * views.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.observe
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.evernote.ui.EvernoteFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obnevio.eldaren.R
import com.obnevio.eldaren.viewmodel.SolviraChangeSkinViewModel
import com.obnevio.eldaren.viewmodel.SolviraRoomViewModel

class SolviraRoomFragment : EvernoteFragment() {

    override fun getDialogId(): Int { return -1 }
    override fun getFragmentName(): String { return "SolviraRoomFragment" }

    /**
     * Two title resources, the same count as the two pages the adapter reports.
     */
    val tabTitles = arrayListOf(R.string.eldaren_latest_tab, R.string.eldaren_popular_tab)
    val roomViewModel by activityViewModels<SolviraRoomViewModel>()
    val skinViewModel by activityViewModels<SolviraChangeSkinViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_solvira_room, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter has to be set before TabLayoutMediator.attach, because attach requires the
        // ViewPager2 to already have an adapter.
        requireView().findViewById<ViewPager2>(R.id.view_pager).adapter = pagerAdapter
        TabLayoutMediator(requireView().findViewById(R.id.tab_layout), requireView().findViewById(R.id.view_pager),
            TabConfigCallback(this)
        ).attach()
        requireView().findViewById<TabLayout>(R.id.tab_layout)
            .addOnTabSelectedListener(SolviraRoomTabListener(this))
        requireView().findViewById<AppCompatTextView>(R.id.tv_add_collection).setOnClickListener(CollectionAddClickListener(this))
        skinViewModel.skinInfoLiveData.observe(viewLifecycleOwner){
            it?.let {
                // Only the first element of the pair is used. A null pair or a null skin leaves
                // the colors unchanged.
                val skinInfo = it.first
                skinInfo?.let {skin->
                    //改变tablayout的字体颜色
                    val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_layout)
                    for (i in 0 until tabLayout.tabCount) {
                        val tab: TabLayout.Tab? = tabLayout.getTabAt(i)
                        val tabTextView =  tab?.let { getTabTextView(this@SolviraRoomFragment, it) }
                        // The selected tab gets the selected font color and a true tag on its text
                        // view, and each other tab gets the plain font color and false. For
                        // example, with tab 1 selected, tab 0 is tagged false and tab 1 true. This
                        // tag sits on the TextView, apart from the tab's own tag that caches the
                        // view.
                        if(i == requireView().findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition){
                            tabTextView?.setTextColor(skin.getSelectFontColorInt())
                            tabTextView?.tag = true
                        }else{
                            tabTextView?.setTextColor(skin.getFontColorInt())
                            tabTextView?.tag = false
                        }

                    }
                    requireView().findViewById<AppCompatTextView>(R.id.tv_add_collection).setTextColor(skin.getFontColorInt())
                }
            }

        }

        roomViewModel.selfRoomLiveData.observe(viewLifecycleOwner){
            // A null flag changes nothing. True shows both the icon and the text, and false hides
            // both.
            it?.let {isSelfRoom->
                requireView().findViewById<AppCompatImageView>(R.id.iv_add_collection).isVisible = isSelfRoom
                requireView().findViewById<AppCompatTextView>(R.id.tv_add_collection).isVisible = (isSelfRoom)
            }

        }

    }



        companion object{
            @JvmField
            val DEFAULT_TAB_INDEX = 0

            /**
             * Looks up the tab_name text view inside the tab's custom view once and caches it in
             * tab.tag, so later calls read the cache. A tab with no custom view or no tab_name
             * view gives null. A tag that holds anything other than a TextView also gives null,
             * without a new lookup.
             */
            fun getTabTextView(fragment: SolviraRoomFragment,tab: TabLayout.Tab): TextView? {
                if (tab.tag == null) {
                    tab.tag = tab.customView?.findViewById<TextView>(R.id.tab_name)
                }
                return tab.tag as? TextView
            }

            fun getRoomViewModel(fragment: SolviraRoomFragment):SolviraRoomViewModel{
                return fragment.roomViewModel
            }

            fun getSkinViewModel(fragment: SolviraRoomFragment):SolviraChangeSkinViewModel{
                return fragment.skinViewModel
            }
            fun getTabTitles(fragment: SolviraRoomFragment):List<Int>{
                return fragment.tabTitles
            }
        }
        /**
         * Built once, on first use in onViewCreated. With NONE the lazy takes no lock, so it must
         * be read from a single thread.
         */
        private val pagerAdapter by lazy(LazyThreadSafetyMode.NONE) {
            object : FragmentStateAdapter(this@SolviraRoomFragment) {
            override fun getItemCount(): Int {
                return 2
            }
            /**
             * Each page is a new SolviraContentListFragment whose "type" argument is its position,
             * 0 for the first page and 1 for the second.
             */
            override fun createFragment(position: Int): Fragment {
                val fragment = SolviraContentListFragment()
                fragment.arguments = Bundle().also {
                    it.putInt("type", position)
                }
                return fragment
            }
        }
    }

}
