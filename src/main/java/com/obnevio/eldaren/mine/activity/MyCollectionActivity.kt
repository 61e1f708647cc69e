/*
 * Shows the user's own rooms and followed rooms as two tabs, each backed by a fragment that is
 * added once and then hidden or shown through switchFragment. createTabView inflates each tab's
 * custom view and keeps its label in mineTabLabel or followTabLabel, and both labels start with
 * the count "0". onCreate builds both tabs, shows the "mine" fragment directly, and only then
 * attaches the tab listener and the two LiveData observers, each of which receives this activity.
 */
package com.obnevio.eldaren.mine.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.evernote.ui.EvernoteFragment
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.mine.fragment.FollowSolviraRoomFragment
import com.obnevio.eldaren.mine.fragment.MineSolviraRoomFragment
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.viewmodel.SolviraRoomViewModel

class MyCollectionActivity : BaseTitleBarActivity() {
    /**
     * Looks the view up again on every access, and the !! throws if the layout has no view with
     * this id.
     */
    private val tab_layout get() = findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)!!
    /**
     * Stays null until createTabView runs for index 0, so code reading it before onCreate finishes
     * must handle null.
     */
    internal var mineTabLabel: TextView? = null
    internal var followTabLabel: TextView? = null

    private val viewModel by viewModels<SolviraRoomViewModel>()

    /**
     * Created on first access with no synchronization, so it must only be touched from the main
     * thread.
     */
    internal val mineFragment: MineSolviraRoomFragment by lazy(LazyThreadSafetyMode.NONE) { MineSolviraRoomFragment() }
    internal val followFragment: FollowSolviraRoomFragment by lazy(LazyThreadSafetyMode.NONE) { FollowSolviraRoomFragment() }

    private var currentFragment: EvernoteFragment? = null
    /**
     * These tags are how switchFragment finds a fragment that has already been added, instead of
     * adding a second copy.
     */
    internal val mineFragmentTag = "Mine_Fragment"
    internal val followFragmentTag = "Follow_Fragment"

    /**
     * Inflates without attaching to the TabLayout, because setCustomView does the attaching. A
     * selected tab gets the highlight colour and a visible underline, while an unselected tab
     * keeps the layout's default colour.
     */
    private fun createTabView(label: String, isSelected: Boolean, index: Int): View {
        return LayoutInflater.from(this).inflate(R.layout.mine_tab_item, tab_layout, false).apply {
            val labelView = findViewById<TextView>(R.id.label)
            val lineView = findViewById<View>(R.id.selected_line)
            labelView.text = label
            if (isSelected) {
                labelView.setTextColor(ContextCompat.getColor(labelView.context, R.color.eldaren_room_tab_text_seleted_color))
            }
            lineView.visibility = if (isSelected) View.VISIBLE else View.GONE
            // Index 0 is the "my rooms" tab, any other index the "followed rooms" tab
            if (index == 0) {
                mineTabLabel = labelView
            } else {
                followTabLabel = labelView
            }
        }
    }

    // Hides the current fragment and shows the one registered under the tag, adding it if absent
    internal fun switchFragment(fragment: EvernoteFragment?, tag: String) {
        // A null fragment, or one that is already showing, leaves everything unchanged and commits
        // no transaction.
        if (fragment == null || fragment == currentFragment) {
            return
        }
        val fm: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fm.beginTransaction()
        // If a fragment is already registered under the tag, that instance is shown in place of
        // the one passed in. For example, going back to "mine" after "follow" hides follow and
        // reuses the mine fragment found by tag.
        val prevFragment = fm.findFragmentByTag(tag)
        if (currentFragment != null) {
            transaction.hide(currentFragment!!)
        }
        if (prevFragment != null) {
            transaction.show(prevFragment)
            // Throws ClassCastException if the fragment under this tag is not an EvernoteFragment.
            currentFragment = prevFragment as EvernoteFragment
        } else {
            transaction.add(R.id.fl_container, fragment, tag)
            currentFragment = fragment
        }
        // Still commits after the state has been saved, but then the change can be lost when the
        // activity is restored.
        transaction.commitAllowingStateLoss()
    }

    override fun getTitleText(): String {
        return getString(R.string.my_collection_str)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_collection
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EldarenTracker.sendEvent(
            "my_gallery",
            "show",
            null,
            Pair("page", "my_gallery"),
            Pair("event_type", "show")
        )

        tab_layout.addTab(tab_layout.newTab().setCustomView(
            createTabView(
                getString(R.string.eldaren_my_room, "0"),
                true,
                0
            )
        ))
        tab_layout.addTab(tab_layout.newTab().setCustomView(
            createTabView(
                getString(R.string.eldaren_follow_room, "0"),
                false,
                1
            )
        ))
        // TabLayout selects the first added tab automatically, before the listener exists, so no
        // callback fires and the first fragment has to be shown here.
        switchFragment(mineFragment, mineFragmentTag)
        tab_layout.addOnTabSelectedListener(MyCollectionTabListener(this))
        // Both observers are tied to this activity's lifecycle, so they stop receiving updates
        // once the activity is destroyed.
        viewModel.collectionInfosLiveData.observe(this, MyCollectionCountObserver(this))
        viewModel.statisticsLiveData.observe(this, RoomStatisticsObserver(this))
    }

    override fun setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.eldaren_main_bg))
    }
}
