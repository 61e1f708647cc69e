package com.obnevio.home.fragment

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.Keep
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.evernote.client.AccountRegistry
import com.evernote.ui.NoteListFragment
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.view.HomeHeaderView
import com.obnevio.eldaren.R
import com.obnevio.rxbus.RxBusSubscribe
import bus.RxBus as EventBus
import navigation.NavigationManager
import org.jetbrains.anko.info
import app.session.SessionStore
import app.eldaren.util.EldarenUtils
import java.util.Objects
import kotlin.math.abs

class HomeFragment : BaseFragment(), AppBarLayout.OnOffsetChangedListener {

    private lateinit var mAppBarLayout: AppBarLayout
    private var noteListFragment: NoteListFragment? = null
    private var homeContainer: CoordinatorLayout? = null

    val scrollState get() = mOffset
    /**
     * 1 means fully expanded, 2 fully collapsed, 3 in between. It starts at 3 until the first
     * offset callback.
     */
    private var mOffset = 3

    /**
     * Caches view lookups by id. It is cleared when the view is destroyed, so it never returns
     * views from an old layout.
     */
    private var mViewCache: HashMap<Int, View?>? = null

    /**
     * Creates the fragment once and reuses it across view recreations. The pending intent is set
     * only when it is created.
     */
    fun getNoteListFragment(): NoteListFragment {
        info { "getNoteListFragment" }
        if (noteListFragment == null) {
            info { "getNoteListFragment Create a new Fragment" }
            val noteListFragment = NoteListFragment()
            this.noteListFragment = noteListFragment
            noteListFragment.setPendingIntent(NavigationManager.getLaunchAllNotesIntent(context))
        }
        return noteListFragment!!
    }

    fun collapseAppBar() {
        mAppBarLayout.setExpanded(false)
    }

    fun expandAppBar() {
        mAppBarLayout.setExpanded(true)
    }

    override fun onActivityCreated(savedInstanceStateBundle: Bundle?) {
        super.onActivityCreated(savedInstanceStateBundle)
        (getCachedView(R.id.homeHeaderView) as HomeHeaderView?).let {
            AccountRegistry.getSharedInstance().addAccount(it)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getInstance().register(this)
    }

    // appbar fragment根布局
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val res = inflater.inflate(R.layout.fragment_home, container, false)
        homeContainer = res.findViewById(R.id.mHomeMainContainer)
        mAppBarLayout = res.findViewById(R.id.mAppBarLayout)
        mAppBarLayout.addOnOffsetChangedListener(this)
        // Bound to the view lifecycle, so updates stop once the view is destroyed.
        UserProfileManager.getInstance().userInfoLiveData.observe(viewLifecycleOwner, HeaderRefreshObserver(this))
        return res
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(this)
        // Drops the sticky switch event, so a later HomeFragment does not replay the last notebook
        // switch.
        EventBus.getInstance().removeSticky(HomeRxBusBean::class.java)
        (getCachedView(R.id.homeHeaderView) as HomeHeaderView?).let {
            AccountRegistry.getSharedInstance().removeAccount(it)
        }
    }

    override fun onDestroyView() {
        (getCachedView(R.id.homeHeaderView) as HomeHeaderView?).let {
            AccountRegistry.getSharedInstance().removeAccount(it)
        }
        super.onDestroyView()
        mViewCache?.clear()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            (getCachedView(R.id.homeHeaderView) as HomeHeaderView).refreshUserInfo()
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // verticalOffset is 0 or negative. With totalScrollRange 300, an offset of -300 gives 2
        // and -120 gives 3.
        mOffset = if (verticalOffset == 0) {
            // 完全展开了
            1
        } else if (abs(verticalOffset) >= appBarLayout.totalScrollRange) {
            // 全部折叠了
            2
        } else {
            //部分展开和折叠
            3
        }
    }

    override fun onResume() {
        super.onResume()
        // The non-null cast throws when there is no view; that is caught and only logged.
        try {
            (getCachedView(R.id.homeHeaderView) as HomeHeaderView).setAvatar()
            Objects.requireNonNull(getCachedView(R.id.homeHeaderView) as HomeHeaderView?)
        } catch (e: Exception) {
            info { e.toString() }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addFragment(getNoteListFragment(), R.id.fragment_container_home_note_list)
    }

    override fun onLayoutChanged(type: Int) {
        super.onLayoutChanged(type)
        (getCachedView(R.id.homeHeaderView) as HomeHeaderView).setCardLP()
    }

    fun getHomeContainer(): CoordinatorLayout {
        return homeContainer!!
    }

    @Suppress("UNUSED")
    @RxBusSubscribe(sticky = true)
    @Keep
    fun switchNotebook(bean: HomeRxBusBean) {
        // Only type 0 is handled; every other type is ignored.
        if (bean.type == 0) {
            SessionStore.setAuthToken(bean.notebookGuid.orEmpty())
            try {
                val notebookGuid = bean.notebookGuid
                // Sets nb_order to the current time in milliseconds, so it is larger than any
                // value written earlier. Database failures are only logged and the switch still
                // goes ahead.
                val date = System.currentTimeMillis()
                ServiceLocator.defaultAccount().databaseHelper.writableDatabase.run {
                    val contentValues = ContentValues().apply {
                        put("nb_order", date)
                    }
                    // The count is 0 when no remote notebook has this guid.
                    val updated = update("remote_notebooks",
                            contentValues, "guid=?", arrayOf(notebookGuid))
                    info { "updated::$updated" }
                }
            } catch (e: Throwable) {
                info { e.toString() }
            }
            bean.intent?.run {
                getNoteListFragment().setPendingIntent(this)
            }
            ToastUtils.showLong(R.string.notebook_switched)
        }
    }

    override fun handleIntent(context: Context?, intent: Intent?): Boolean {
        getNoteListFragment().onFragmentIntent(context!!, intent!!)
        // Forwards the intent but always reports it as not handled.
        return false
    }

    override fun replaceFragment(targetFragment: Fragment, containerId: Int) {
        super.replaceFragment(targetFragment, containerId)
        (getCachedView(R.id.homeHeaderView) as HomeHeaderView).setCardLP()
    }

    fun applyPortraitLayout() {
        homeContainer?.run {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            (getCachedView(R.id.homeHeaderView) as HomeHeaderView).setCardLP()
        }
    }

    fun applyLandscapeLayout() {
        homeContainer?.run {
            // The list is 360dp wide when a secondary fragment is shown, about 720px at density
            // 2.0, and full width otherwise.
            layoutParams = LinearLayout.LayoutParams(
                    if (getSecondaryFragment() == null) ViewGroup.LayoutParams.MATCH_PARENT
                    else EldarenUtils.dpToPx(requireActivity(), 360),
                    ViewGroup.LayoutParams.MATCH_PARENT)
            (getCachedView(R.id.homeHeaderView) as HomeHeaderView).setCardLP()
            val fragment = getSecondaryFragment()
            if (fragment != null) {
                replaceFragment(fragment, R.id.mTableLandNoteContainer)
            }
        }
    }

    override fun clearViewCache() {
        mViewCache?.clear()
    }

    /**
     * Returns null before the view exists or after it is destroyed. Null results are not kept as
     * hits, so the lookup is retried on the next call.
     */
    fun getCachedView(id: Int): View? {
        if (mViewCache == null) {
            mViewCache = HashMap()
        }
        var view = mViewCache!![id]
        if (null == view) {
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)
            mViewCache!![id] = view
        }
        return view
    }

    /** The header view of the home page; null before the view exists. */
    val headerView: HomeHeaderView?
        get() = getCachedView(R.id.homeHeaderView) as HomeHeaderView?

    companion object {
        const val DEFAULT_STATE = 0
    }
}
