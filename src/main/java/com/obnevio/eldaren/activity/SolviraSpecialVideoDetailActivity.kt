/*
 * Once the solvira is loaded, this activity decides whether to show a two-page pager (origin web
 * page and video page) or only the web page. onSolviraLoaded classifies the source, resolving a
 * redirect asynchronously if needed, and then calls initView. initView attaches the adapter and
 * tab mediator, and then either requests the video status or hands the solvira straight to the
 * view model. The observer registered in onCreate completes the status path by passing the solvira
 * on and, after a successful download, moving to the video page. The redirect subscription is kept
 * in disposable and released in onDestroy.
 */
package com.obnevio.eldaren.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.config.ConfigManager
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SourcePlatform
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.VideoDownloadStatus
import com.obnevio.eldaren.clip.EldarenClipSourceUtil
import com.obnevio.eldaren.fragment.SolviraOriginWebFragment
import com.obnevio.eldaren.fragment.SolviraSpecialVideoFragment
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.viewmodel.SolviraSpecialVideoViewModel
import io.reactivex.disposables.Disposable

class SolviraSpecialVideoDetailActivity : BaseSolviraDetailActivity() {
    companion object {
        private const val DEFAULT_POSITION = 0
        /**
         * Looks up the tab's title TextView once and caches it in tab.tag, so later calls skip
         * findViewById. It returns null when the custom view has no R.id.tab_name or the tag holds
         * something other than a TextView.
         */
        private fun getTabTextView(activity: SolviraSpecialVideoDetailActivity,tab: TabLayout.Tab): TextView? {
            if (tab.tag == null) {
                tab.tag =
                    tab.customView?.findViewById<TextView>(R.id.tab_name)
            }
            return tab.tag as? TextView
        }
    }

    private var disposable: Disposable? = null

    override fun onSolviraLoaded(solvira: Solvira) {
        // BILIBILI and TIKTOK are grouped together, and together with XHS they skip redirect
        // resolution entirely.
        val isBiliSection = solvira.attributes.sourceType == SourcePlatform.BILIBILI
                || solvira.attributes.sourceType == SourcePlatform.TIKTOK
        val isXhsSection = solvira.attributes.sourceType == SourcePlatform.XHS
        val sourceUrl = solvira.attributes.sourceUrl
        // A null sourceUrl is checked as an empty string, so the redirect branch also receives an
        // empty string rather than null.
        if (EldarenClipSourceUtil.isXTBWebUrl(sourceUrl.orEmpty()) || isBiliSection || isXhsSection) {
            isXtbWebUrl = true
            initView()
        } else {
            // Resolve the redirect first, then decide whether the video tab applies
            disposable = EldarenClipSourceUtil.getRedirectUrl(sourceUrl.orEmpty()) { finalUrl ->
                isXtbWebUrl = EldarenClipSourceUtil.isXTBWebUrl(finalUrl)
                initView()
            }
        }
    }

    private val videoViewModel by viewModels<SolviraSpecialVideoViewModel>()

    private val tabTitles = listOf(R.string.origin_web_page_title, R.string.origin_video_page_title)

    /**
     * Stays false until onSolviraLoaded sets it, and both branches set it before calling initView,
     * which reads it.
     */
    private var isXtbWebUrl = false

    /**
     * Built on the first access in initView, with no synchronization, so it must only be touched
     * from one thread.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        object : FragmentStateAdapter(this) {
            // Returns the number of items to display
            override fun getItemCount(): Int {
                // The config is read on every call. When video download is disabled, the count is
                // 1 and only the web fragment at position 0 ever exists. When it is enabled, the
                // count is 2.
                return if (ConfigManager.getInstance()
                        .getConfig("video_download_enable", false)
                ) tabTitles.size else 1
            }

            override fun createFragment(position: Int): Fragment {
                // Position 0 gives the web page, and any other position, which in practice is only
                // 1, gives the video page.
                return if (position == DEFAULT_POSITION) {
                    SolviraOriginWebFragment()
                } else {
                    SolviraSpecialVideoFragment()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any non-null download info hands the solvira to the view model; only a successful
        // download jumps the pager to the video page.
        videoViewModel.downloadInfoLiveData.observe(this, Observer {
            if(it != null){
                videoViewModel.solviraLiveData.value = solvira
                if(it.status == VideoDownloadStatus.DOWNLOAD_SUCCESS){
                    // Index 1 is the video page. It is only a valid page when getItemCount returns
                    // 2.
                    findViewById<ViewPager2>(R.id.view_pager).currentItem = 1
                }
            }
        })
    }

    private fun initView() {
        findViewById<ViewPager2>(R.id.view_pager).adapter = adapter

        // Disable swiping
        findViewById<ViewPager2>(R.id.view_pager).isUserInputEnabled = false

        // The strategy runs for each page when attach() is called. At that point the current item
        // is 0, so tab 0 gets the selected style and tab 1 gets the normal style.
        TabLayoutMediator(
            findViewById(R.id.tab_layout),
            findViewById(R.id.view_pager),
            TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab, position: Int ->
                if (tab.customView == null) {
                    tab.setCustomView(R.layout.item_common_tab_layout)
                }
                // Returning false leaves touches unconsumed, so tab clicks still reach the
                // TabLayout and can select the tab.
                tab.customView?.setOnTouchListener { _, _ -> false }
                getTabTextView(this,tab)?.apply {
                    setText(tabTitles[position])
                    if (position == this@SolviraSpecialVideoDetailActivity.findViewById<ViewPager2>(R.id.view_pager).currentItem) {
                        TextViewCompat.setTextAppearance(this, R.style.VideoSelectTextStyle)
                    } else {
                        TextViewCompat.setTextAppearance(this, R.style.VideoTabTextStyle)
                    }
                }
            }).attach()
        // Keeps the text styles in step with the selection after attach and sends a tracking event
        // on each selection: "click_web" for position 0 and "click_video" otherwise.
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                getTabTextView(this@SolviraSpecialVideoDetailActivity,tab)?.apply {
                    TextViewCompat.setTextAppearance(this, R.style.VideoTabTextStyle)
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                getTabTextView(this@SolviraSpecialVideoDetailActivity,tab)?.apply {
                    TextViewCompat.setTextAppearance(this, R.style.VideoSelectTextStyle)
                    tag = true
                }
                EldarenTracker.sendEvent(
                    "show_video",
                    if (tab.position == DEFAULT_POSITION) "click_web" else "click_video",
                    null
                )
            }
        })

        // The video tab is only shown when downloads are enabled and the source is a supported video link
        if (ConfigManager.getInstance().getConfig("video_download_enable", false)
                && isXtbWebUrl
        ) {
            // The tabs are shown only when both the config flag and isXtbWebUrl hold. If the flag
            // is on but the URL does not match, the adapter still has two pages, but with the tabs
            // hidden and swiping off, the user has no way to reach the second one.
            findViewById<View>(R.id.tab_bg).visibility = View.VISIBLE
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.VISIBLE
            EldarenTracker.sendEvent("show_video", "show_video_detail", null)
            // The solvira reaches the view model through the downloadInfoLiveData observer once
            // this status request answers.
            videoViewModel.requestVideoStatus(solvira.guid)
        } else {
            findViewById<View>(R.id.tab_bg).visibility = View.GONE
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
            // With no status request made, the solvira is handed over directly here.
            videoViewModel.solviraLiveData.value = solvira
        }
    }

    override fun getRelatedIds(): ArrayList<Int> {
        return arrayListOf(R.id.eldaren_detail_menu_resize_font)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_solvira_special_video_detail
    }

    /**
     * Cancels a redirect lookup that is still running, so its callback does not call initView
     * after the activity is destroyed.
     */
    override fun onDestroy() {
        disposable?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
        super.onDestroy()
    }
}
