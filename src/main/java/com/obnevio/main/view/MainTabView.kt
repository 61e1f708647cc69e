package com.obnevio.main.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import bus.RxBus
import com.evernote.client.AbstractAccount
import com.obnevio.eldaren.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.main.bean.MainRxBean

/**
 * The main screen's tab bar: home (0), search (1), discovery (2) and mine (3). It lies along the
 * bottom in portrait and along the left side in landscape. Selecting a tab shows its fragment in
 * the main screen and tells the listener the new index. The discovery tab's icon can be swapped for
 * a configured one, and a discovery popup can be shown above it.
 */
class MainTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /** Told the index of each tab selected. */
    interface MainTabIndexListener {
        fun setMainTabIndex(index: Int)
    }

    private val viewCache = HashMap<Int, View?>()
    private var main: MainActivity? = null
    private var listener: MainTabIndexListener? = null
    private var currentIndex = 0
    private var landscape = false
    private var popupEnabled = true
    private var unselectedIcon: Drawable? = null
    private var selectedIcon: Drawable? = null

    private val portraitTabs = intArrayOf(R.id.maintab_home, R.id.maintab_search, R.id.maintab_discovery, R.id.maintab_mine)
    private val landscapeTabs = intArrayOf(R.id.maintab_home_land, R.id.maintab_search_land, R.id.maintab_discovery_land, R.id.maintab_mine_land)

    init {
        LayoutInflater.from(context).inflate(R.layout.main_tab_view, this, true)
    }

    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view
    }

    fun setIMain(activity: MainActivity) {
        main = activity
    }

    fun setMainTabIndexChangeListener(listener: MainTabIndexListener) {
        this.listener = listener
    }

    fun initTabs() {
        for (id in portraitTabs + landscapeTabs) {
            findCachedViewById(id)?.setOnClickListener(this)
        }
        findCachedViewById(R.id.maintab_popup)?.setOnClickListener(this)
        findCachedViewById(R.id.maintab_popup_land)?.setOnClickListener(this)
        updateChecked()
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.maintab_popup || id == R.id.maintab_popup_land) {
            dismissPopup()
            selectTab(2)
            return
        }
        var index = portraitTabs.indexOf(id)
        if (index < 0) index = landscapeTabs.indexOf(id)
        if (index >= 0) selectTab(index)
    }

    fun selectTab(index: Int) {
        val activity = main ?: return
        // Tapping home again asks the note list to go back to the top (code 2); opening search
        // asks it to reload the recent searches (code 3).
        if (index == 0 && currentIndex == 0) {
            RxBus.getInstance().post(MainRxBean(2))
        }
        currentIndex = index
        // A fragment that the main screen has just switched to is added first, so it is shown here, not added twice.
        activity.supportFragmentManager.executePendingTransactions()
        when (index) {
            0 -> activity.switchFragment(activity.getHomeFragment())
            1 -> {
                activity.switchFragment(activity.getSearchFragment())
                RxBus.getInstance().post(MainRxBean(3))
            }
            2 -> activity.switchFragment(activity.getEverHubHomeFragment())
            3 -> activity.switchFragment(activity.getMineFragment())
        }
        updateChecked()
        listener?.setMainTabIndex(index)
    }

    fun currentTabIndex(): Int = currentIndex

    fun checkedTabIndex(): Int = currentIndex

    private fun updateChecked() {
        for (i in portraitTabs.indices) {
            findCachedViewById(portraitTabs[i])?.isSelected = i == currentIndex
            findCachedViewById(landscapeTabs[i])?.isSelected = i == currentIndex
        }
        updateDiscoveryIcon()
    }

    fun setPortraitModel() {
        landscape = false
        findCachedViewById(R.id.maintab_container)?.visibility = View.VISIBLE
        findCachedViewById(R.id.maintab_container_land)?.visibility = View.GONE
    }

    fun setLandscapeModel() {
        landscape = true
        findCachedViewById(R.id.maintab_container)?.visibility = View.GONE
        findCachedViewById(R.id.maintab_container_land)?.visibility = View.VISIBLE
    }

    fun refreshLayout() {
        updateChecked()
        requestLayout()
    }

    /** A new account starts on the home tab. */
    fun onAccountChanged(account: AbstractAccount) {
        selectTab(0)
    }

    /** Ends any running menu animation, so the back handling sees the menus' final visibility. */
    fun onBackKey() {
        findCachedViewById(R.id.maintab_menu_container_parent)?.clearAnimation()
        findCachedViewById(R.id.maintab_menu_container_left_parent)?.clearAnimation()
    }

    fun hideMenu() {
        findCachedViewById(R.id.maintab_menu_container_parent)?.visibility = View.GONE
        findCachedViewById(R.id.maintab_menu_container_left_parent)?.visibility = View.GONE
    }

    /** The open panel is the discovery popup. */
    fun hasOpenPanel(): Boolean =
            findCachedViewById(R.id.maintab_popup)?.visibility == View.VISIBLE
                    || findCachedViewById(R.id.maintab_popup_land)?.visibility == View.VISIBLE

    /** Drops the event icons and shows the discovery tab's own icon. */
    fun showDefaultIcon() {
        unselectedIcon = null
        selectedIcon = null
        updateDiscoveryIcon()
    }

    /** Sets the discovery tab's event icon for its unselected or [selected] state. */
    fun setDiscoveryIcon(drawable: Drawable, selected: Boolean) {
        if (selected) selectedIcon = drawable else unselectedIcon = drawable
        updateDiscoveryIcon()
    }

    private fun updateDiscoveryIcon() {
        val icon = if (currentIndex == 2) selectedIcon else unselectedIcon
        for (id in intArrayOf(R.id.maintab_discovery_icon, R.id.maintab_discovery_icon_land)) {
            val view = findCachedViewById(id) as ImageView? ?: continue
            if (icon != null) view.setImageDrawable(icon) else view.setImageResource(android.R.drawable.ic_menu_compass)
        }
    }

    fun setPortraitPopupIcon(drawable: Drawable) {
        (findCachedViewById(R.id.maintab_popup) as ImageView?)?.setImageDrawable(drawable)
    }

    fun setLandscapePopupIcon(drawable: Drawable) {
        (findCachedViewById(R.id.maintab_popup_land) as ImageView?)?.setImageDrawable(drawable)
    }

    fun showPopup() {
        if (!popupEnabled) return
        findCachedViewById(if (landscape) R.id.maintab_popup_land else R.id.maintab_popup)?.visibility = View.VISIBLE
    }

    fun dismissPopup() {
        findCachedViewById(R.id.maintab_popup)?.visibility = View.GONE
        findCachedViewById(R.id.maintab_popup_land)?.visibility = View.GONE
    }

    /** The popup is off for this screen: it is hidden and not shown again. */
    fun hidePopupEntrance() {
        popupEnabled = false
        dismissPopup()
    }
}
