/*
 * Builds the discovery header around a two-tab TabLayout: a home tab, and a course tab that
 * launches EverHubCollegeActivity instead of staying selected. Tab selection is tracked in
 * selectedTabPosition. Choosing the course tab launches the activity and, 300 ms later, reselects
 * the remembered tab, so the header returns to where the user was. The header also loads the
 * user's avatar with Glide, which opens the user's own home page when tapped, and a search icon
 * that opens EverHubNoteSearchActivity. Show events go to Tracker when the view is created and
 * each time the fragment is unhidden.
 */
package com.obnevio.discoveryinxiang

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.client.tracker.Tracker
import com.evernote.ui.HomePageActivity
import com.google.android.material.tabs.TabLayout
import com.obnevio.base.BaseActivity
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.college.EverHubCollegeActivity
import com.obnevio.discoveryinxiang.college.widget.FixedViewPager
import com.obnevio.discoveryinxiang.ui.adapter.HubViewPagerAdapter
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.eldaren.R
import app.util.AppUtils

class EverHubContentFragment : BaseFragment() {
    /**
     * Last tab chosen other than the course tab; it starts at 0 (home) and is written only in the
     * else branch of onTabSelected.
     */
    private var selectedTabPosition = 0

    companion object {
        const val ZERO = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.ever_hub_content_fragment, container, false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Covers every unhide; the first display is reported in onViewCreated instead.
        if (hidden == false) {
            Tracker.trackEvent("discover", "shitang", "show_shitang", null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inflated with the tab layout as parent so it gets the right layout params, but not
        // attached, because addTab attaches it through setCustomView.
        val tabItemFront = LayoutInflater.from(context).inflate(R.layout.everhub_tab_indicator_item, requireView().findViewById(R.id.hub_tab_layout), false)
        tabItemFront.findViewById<TextView>(R.id.tab_name).setText(R.string.main_tab_home)
        requireView().findViewById<TabLayout>(R.id.hub_tab_layout).addTab(requireView().findViewById<TabLayout>(R.id.hub_tab_layout).newTab().setCustomView(tabItemFront))

        val tabItemSeconder = LayoutInflater.from(context).inflate(R.layout.everhub_tab_indicator_item, requireView().findViewById(R.id.hub_tab_layout), false)
        // Only this second tab has its icon made visible and given the college drawable.
        tabItemSeconder.findViewById<ImageView>(R.id.tab_icon).apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.college_icon)
        }
        tabItemSeconder.findViewById<TextView>(R.id.tab_name).setText(R.string.course)
        requireView().findViewById<TabLayout>(R.id.hub_tab_layout).addTab(requireView().findViewById<TabLayout>(R.id.hub_tab_layout).newTab().setCustomView(tabItemSeconder))

        // The placeholder shows until Glide finishes loading the avatar.
        val options = RequestOptions().placeholder(R.drawable.ic_list_avatar)
        val userImg = view.findViewById<View>(R.id.user_img) as ImageView
        // Glide.with(view) ties the request to the lifecycle of the view's host.
        Glide.with(userImg).load(CommonUserInfoManager.getInstance().avatarUrl).apply(options).into(userImg)
        userImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                HomePageActivity.startOwnHomePage(requireContext(), "home_top")
                val reportKvMap: MutableMap<String, String> = HashMap()
                reportKvMap["source"] = "home_top"
                Tracker.trackEvent("discover", "homepage", "click_homepage", null, reportKvMap)
            }
        })

        requireView().findViewById<TabLayout>(R.id.hub_tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Position 1 is the course tab, the second one added. The comparison is true only
                // for a non-null tab, so tab is smart-cast inside.
                if (tab?.position == 1) {
                    tab.position.also {
                        EverHubCollegeActivity.IntentLauncher.startFromSource(requireActivity(), "home")
                        val params = HashMap<String, String>()
                        params["userid"] = account.info().accountType.toString()
                        AppUtils.trackBusinessCourse("click_button_home_courses", params)

                        runCatching {
                            // 打开课程页后，切回之前选中的tab
                            requireView().findViewById<TabLayout>(R.id.hub_tab_layout).postDelayed(object : Runnable {
                                override fun run() {
                                    requireView().findViewById<TabLayout>(R.id.hub_tab_layout)?.getTabAt(selectedTabPosition)?.select()
                                }
                            }, 300)
                        }
                    }
                } else {
                    runCatching {
                        // runCatching absorbs the NullPointerException from tab!!, leaving the
                        // stored position unchanged when tab is null.
                        selectedTabPosition = tab!!.position
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        val viewPager = requireView().findViewById<FixedViewPager>(R.id.hub_viewpager)
        // childFragmentManager keeps the pager's pages nested inside this fragment.
        viewPager.adapter = HubViewPagerAdapter(childFragmentManager, 1)

        requireView().findViewById<ImageView>(R.id.everhub_search).setOnClickListener {
            val context = requireContext()
            context.startActivity(Intent(context, EverHubNoteSearchActivity::class.java))
            (context as BaseActivity).overridePendingTransition(ZERO, ZERO)
            Tracker.trackEvent("discover", "shitang", "click_search", null)
        }

        // Reports the first display, since onHiddenChanged is only called on later visibility
        // changes.
        Tracker.trackEvent("discover", "shitang", "show_shitang", null)
    }
}
