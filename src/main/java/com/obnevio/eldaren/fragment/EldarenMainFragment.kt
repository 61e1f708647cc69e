/*
 * Hosts the main collection page: it shows one child list (home, star, short-note, tag or
 * tag-list) in main_container and switches between them through showChildFragment. newInstance
 * builds the arguments, and onViewCreated reads them to pick one of two modes. A proxy page shows
 * an archive, yesterday or label list and has a back button. A tab page shows the home, star or
 * label tab, and its header is driven by observers on the fragment-scoped SolviraViewModel, which
 * the child lists share. Event-bus subscribers feed inserts, updates, clip results, filter choices
 * and export notices into that view model or the header. onCreate registers the bus and the result
 * launchers before any widget action runs, and onDestroy unregisters them.
 */
package com.obnevio.eldaren.fragment

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import com.evernote.Evernote
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraTag
import com.evernote.android.room.types.KollectionType
import com.evernote.clipper.ClipboardHelper
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.ServiceLocator
import com.evernote.util.SystemServices
import com.google.android.material.appbar.AppBarLayout
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.ui.RedesignAlbumActivity
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.SolviraMainDrawRightActivity
import com.obnevio.eldaren.activity.SolviraSearchActivity
import com.obnevio.eldaren.activity.SolviraTagSearchActivity
import com.obnevio.eldaren.activity.EldarenClipRemindCardActivity
import com.obnevio.eldaren.activity.EldarenMainGuidActivity
import com.obnevio.eldaren.activity.EldarenMainGuidRedesignActivity
import com.obnevio.eldaren.activity.QuickNoteAddActivity
import com.obnevio.eldaren.bean.RxCheckPermissionBean
import com.obnevio.eldaren.bean.RxSolviraResBean
import com.obnevio.eldaren.bean.RxShowGuidTipsBean
import com.obnevio.eldaren.bean.RxShowGuidTipsViewBean
import com.obnevio.eldaren.bean.ScreenResultBean
import com.obnevio.eldaren.clip.EldarenClipResult
import com.obnevio.eldaren.delegate.ImageChooserDelegate
import com.obnevio.eldaren.delegate.ImageChooserProxy
import com.obnevio.eldaren.export.ExportResultNoticeHandler
import com.obnevio.eldaren.membership.KMembershipDisplayInfoVM
import com.obnevio.eldaren.mine.activity.NewMineActivity
import com.obnevio.eldaren.notice.RedeemHandler
import com.obnevio.eldaren.popup.CommentSolviraScreenDialog
import com.obnevio.eldaren.popup.SolviraTypePopupWindow
import com.obnevio.eldaren.tab.CollectionTab as MainTabType
import com.obnevio.eldaren.tab.MainViewModel
import com.obnevio.eldaren.viewmodel.SolviraViewModel
import com.obnevio.eldaren.widget.AppBarOffsetListener
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.ExportResultNoticeModel
import com.obnevio.websocket.service.WebSocketService
import com.obnevio.wxapi.WechatApiHolder
import com.obnevio.utils.ActivityHolder
import com.obnevio.utils.PerfTimer
import com.obnevio.utils.PrefUtil
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.util.ScreenQueryBuilder
import com.obnevio.eldaren.util.SolviraCommentEvent
import com.obnevio.eldaren.util.SolviraEventBean
import solvira.SolviraType
import origin.FromType
import eldaren.model.CollectionAction
import eldaren.model.ShowFrom
import eldaren.model.TypeFilterOption
import abtest.ExperimentId
import abtest.PlanType
import app.config.ConfigManager as ConfigurationManager
import app.util.AppUtils
import feature.aipopup.NewFeatureDialog
import bus.RxBus as EventBus
import java.util.ArrayList

/**
 * Bundle key for the tab type. newInstance writes it only when no data type is given, and only the
 * non-proxy path of onViewCreated reads it.
 */
private const val EXTRA_TAB_TYPE = "extra_tab_type"

/**
 * Also serves as the click listener for the search, menu, add, avatar and type-title views;
 * onClick dispatches on the view id.
 */
class EldarenMainFragment : EvernoteFragment(), View.OnClickListener {

    /**
     * Scoped to this fragment and handed to every child list it creates, so filters, counts and
     * updates posted here reach whichever list is visible.
     */
    val solviraViewModel: SolviraViewModel by viewModels()
    private val membershipViewModel by viewModels<KMembershipDisplayInfoVM>()
    /**
     * Scoped to the activity, so the user info loaded by getUserInfo is the same instance the
     * activity and its other fragments see.
     */
    internal val mainViewModel by activityViewModels<MainViewModel>()

    /**
     * Each child list is created lazily on its first show and then reused; showChildFragment tells
     * a first show from a later one through isAdded.
     */
    private val allFragment by lazy {
        SolviraAllFragment.newInstance(solviraViewModel, ShowFrom.FROM_HOME, null)
    }

    /**
     * The star list learns its source through the "show_from" argument and gets the shared view
     * model assigned directly rather than through a factory.
     */
    private val starFragment by lazy {
        val model = solviraViewModel
        val fragment = SolviraStarFragment()
        val bundle = Bundle()
        bundle.putSerializable("show_from", ShowFrom.FROM_STAR)
        fragment.arguments = bundle
        fragment.viewModel = model
        fragment
    }
    private val commentFragment by lazy {
        val model = solviraViewModel
        val fragment = EldarenCommentMainFragment()
        fragment.bindViewModel(model)
        fragment
    }

    /**
     * Uses requireActivity, so the first access must happen while attached. No locking is used, so
     * it is meant for the main thread only. onDestroy releases it.
     */
    internal val delegate by lazy(LazyThreadSafetyMode.NONE) {
        ImageChooserProxy(ImageChooserDelegate(requireActivity() as AppCompatActivity))
    }

    private val tagFragment by lazy {
        SolviraTagFragment()
    }
    /**
     * The avatar lookup uses requireView, so the first access must come after the view exists.
     * onViewCreated (tab pages only) registers it on the bus, and setMineBadge drives what it
     * shows.
     */
    private val redeemHandler by lazy {
        RedeemHandler(
            mActivity,
            resources.getDimensionPixelSize(R.dimen.d_8),
            requireView().findViewById<AvatarImageView>(R.id.iv_mine_user_avatar)
        )
    }

    /**
     * Filter results, one per list source. Home and Star are created only on the tab path of
     * onViewCreated and Other only on the proxy path; receiveResult(ScreenResultBean) can replace
     * any of them. insertSolvira checks that Home is initialised before reading it.
     */
    private lateinit var screenResultHome: ScreenResultBean
    private lateinit var screenResultStar: ScreenResultBean
    private lateinit var screenResultOther: ScreenResultBean

    /**
     * Stays null on proxy pages. onDestroy reads a non-null value as proof that redeemHandler was
     * registered.
     */
    private var tabType: MainTabType? = null
    private var dataType = 0

    /**
     * Rebuilt by resetContentTypeFilter from the current collection type with the no-limit option.
     */
    private var contentTypeFilter: MutableList<Int>? = null

    /**
     * Set only for proxy pages with data type 3, from the "solvira_label" argument.
     */
    private var label: SolviraTag? = null

    /** The item inserted while the lists were stopped, until they start again and take the insert. */
    private var untakenInsertGuid: String? = null

    /**
     * Becomes true at the end of the proxy branch of onViewCreated; onDestroy uses it to skip
     * unregistering redeemHandler.
     */
    private var isProxy = false
    /**
     * The proxy data type from the arguments. onViewCreated maps 1 to archive, 2 to yesterday and
     * 3 to label; any other value maps to home.
     */
    private var specialDataType: Int? = null
    /**
     * The child currently shown. The next showChildFragment call hides it and caps its lifecycle
     * at STARTED.
     */
    var childFragment: EvernoteFragment? = null
        private set

    /**
     * Both are registered in onCreate because a launcher has to be registered before the fragment
     * reaches STARTED; handleAction and the menu listeners use them afterwards.
     */
    private lateinit var albumLauncher: ActivityResultLauncher<Intent>
    private lateinit var openFileLauncher: ActivityResultLauncher<String>
    /**
     * Tells the current list source. switchToTab, onViewCreated and setFrom change it, and
     * insertSolvira, onClick and receiveSolviraEvent read it.
     */
    private var showFrom = ShowFrom.FROM_HOME
    /**
     * True while the star list is shown inside the home page (after a sub-type title click) and on
     * the star tab. It selects the star branch of switchToTab and greys the expand icon.
     */
    private var isFromExpand = false
    /**
     * Both fields are reset from string resources in onCreateView; proxy pages then overwrite the
     * hint in onViewCreated.
     */
    private var allTypeHintText: String = ""
    private var allTypeSubTitle: String = ""

    /**
     * Registered at construction, so it exists before onCreate. The guide activities are launched
     * through it, and a RESULT_OK return offers the new-feature dialog.
     */
    private val startLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            getAttachedActivity()?.let { NewFeatureDialog.showIfNeeded(it) }
        }
    }

    /**
     * Kept so that showChildFragment can re-apply the last search-box state after each switch.
     */
    private var searchVisibleFlag: Boolean = true //搜索框是否展示

    /**
     * Stored for the observers through setShowType and read back through getShowType; nothing else
     * in this class uses it.
     */
    private var showType = 0

    /** The images last chosen in the image chooser opened after the album returns. */
    internal var checkData: ArrayList<AlbumFile>? = null
    /**
     * False until setMineBadge first attaches the badge view.
     */
    private var mineBadgeAttached = false

    /** The unit shown after the item count; the type observer sets it through setTypeTitle. */
    internal fun getUnit() = allTypeSubTitle

    internal fun setTypeTitle(title: String) {
        allTypeSubTitle = title
    }

    /** The text after the search prefix in the search box title. */
    internal fun setHint(hint: String) {
        allTypeHintText = hint
    }

    internal fun getKeyword() = allTypeHintText

    internal fun setShowType(type: Int) {
        showType = type
    }

    internal fun getShowType() = showType

    /** Switches the list between short notes (comment) and the home list, as switchToTab does. */
    internal fun setComment(isComment: Boolean) {
        setToolBarVisible(isComment)
        showChildFragment(if (isComment) commentFragment else allFragment)
    }

    internal fun setFrom(from: FromType) {
        // Only FROM_COMMENT maps to the short-note source; every other FromType becomes FROM_HOME.
        showFrom = if (from == FromType.FROM_COMMENT) ShowFrom.FROM_COMMENT else ShowFrom.FROM_HOME
    }

    /**
     * The search tag alias the last type switch set (the short-note list and the home list each
     * have their own), kept until a switch back to a home type clears it.
     */
    private var currentTag: String? = null

    // Reading chosen: the search keyword and the current tag the type observer compares are one value.
    internal fun setSearchKeyword(keyword: String) {
        currentTag = keyword
    }

    internal fun getCommentTag() = "comment"

    internal fun getHomeTag() = "home"

    internal fun getCurrentTag() = currentTag

    internal fun clearCurrentTagValue() {
        currentTag = null
    }

    /** Attaches the badge to the avatar on the first call; later calls refresh it from the count. */
    internal fun setMineBadge() {
        // The first call only creates the badge view. Later calls show it while the socket badge
        // count is above zero and hide it at zero or below.
        if (!mineBadgeAttached) {
            mineBadgeAttached = true
            redeemHandler.initRedeemView()
        } else if (WebSocketService.badgeCount() > 0) {
            redeemHandler.showRedeem()
        } else {
            redeemHandler.hideRedeem()
        }
    }

    companion object {
        /**
         * With a data type the page is a proxy: data_type, is_proxy and an optional label are
         * stored, and any tab type is ignored. Without a data type, only the tab type is stored.
         * For example, newInstance(3, tag) stores data_type 3, is_proxy true and the label, while
         * newInstance(type = TAB_STAR) stores only the tab type. A non-empty action is stored in
         * both cases and run by onCreate.
         */
        fun newInstance(
            dataType: Int? = null,
            label: SolviraTag? = null,
            type: MainTabType? = null,
            action: String = ""
        ): EldarenMainFragment {
            return EldarenMainFragment().apply {
                val arg = Bundle()
                if (dataType != null) {
                    arg.putInt("data_type", dataType)
                    arg.putBoolean("is_proxy", true)
                    if (label != null) {
                        arg.putParcelable("solvira_label", label)
                    }
                } else {
                    type?.let {
                        arg.putSerializable(EXTRA_TAB_TYPE, it)
                    }
                }
                if (action.isNotEmpty()) {
                    arg.putString("extra_action", action)
                }
                arguments = arg
            }
        }
    }

    /**
     * Falls back to ALL until the filter LiveData has its first value.
     */
    private fun getCollectionType() =
        solviraViewModel.filterTypeLive.value ?: SolviraType.ALL

    /**
     * Resets the content-type filter to the current collection type with the no-limit option,
     * which drops any earlier content-type choice.
     */
    private fun resetContentTypeFilter() {
        contentTypeFilter =
            ScreenQueryBuilder.getCollectionTypes(getCollectionType(), listOf(TypeFilterOption.TYPE_NO_LIMIT)).toMutableList()
    }

    /**
     * Decides whether a new item belongs in the visible home list before posting it as an INSERT.
     * Because && binds tighter than ||, the ALL filter accepts any item type, while the short-note
     * filter accepts only SHORTHAND items. For example, with ALL, no article and contentTypeList
     * [A, B] (not starting with no-limit), an item of type C is skipped and an item of type A is
     * inserted. Any article set in the home filter, or any non-home source, skips the insert.
     */
    private fun insertSolvira(solvira: Solvira?) {
        if (solvira == null) {
            return
        }
        var shouldInsert = true
        // 仅在首页的全部或速记分类下，且筛选条件匹配时插入列表
        if (::screenResultHome.isInitialized && ShowFrom.isFromHome(showFrom) &&
            (solviraViewModel.filterType == SolviraType.ALL ||
                    solviraViewModel.filterType == SolviraType.SHORTHAND_TYPE && solvira.type == KollectionType.SHORTHAND)
        ) {
            if (screenResultHome.article == null) {
                val contentTypeList = screenResultHome.contentTypeList
                if (!contentTypeList.isNullOrEmpty()) {
                    if (contentTypeList.first() != TypeFilterOption.TYPE_NO_LIMIT) {
                        if (!contentTypeList.any { it.value == solvira.type.value }) {
                            shouldInsert = false
                        }
                    }
                }
            } else {
                shouldInsert = false
            }
        } else {
            shouldInsert = false
        }

        if (shouldInsert) {
            // The guid is recorded only while no list observes updateLive, that is while the lists
            // are stopped; otherwise the field becomes null. receiveSolviraEvent uses it to keep a
            // later update from overwriting this insert.
            untakenInsertGuid = solvira.guid.takeUnless { solviraViewModel.updateLive.hasActiveObservers() }
            solviraViewModel.postSolviraUpdate(solvira, CollectionAction.INSERT)
        }
    }

    /**
     * Sets the header type text and clickability. On the home or star tab with the star list
     * expanded, the star count replaces tv_num. Otherwise tv_num shows only when the type is
     * clickable. For example, a proxy page passes false, so both counts are hidden, the titles
     * ignore clicks and the icon id 0 removes the arrow.
     */
    private fun updateCollectionTypeViews(isCollectionTypeSupportClick: Boolean, text: String) {
        val typeStar = if (isFromExpand &&
            (tabType == MainTabType.TAB_HOME || tabType == MainTabType.TAB_STAR)) {
            requireView().findViewById<TextView>(R.id.tv_num_star).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_num).visibility = View.GONE
            true
        } else {
            false
        }
        if (!typeStar) {
            requireView().findViewById<TextView>(R.id.tv_num_star).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_num).visibility =
                if (isCollectionTypeSupportClick) View.VISIBLE else View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_collection_type).isClickable =
            isCollectionTypeSupportClick
        requireView().findViewById<TextView>(R.id.tv_title_collection_type).isClickable =
            isCollectionTypeSupportClick
        val iconId =
            if (!isCollectionTypeSupportClick) 0 else if (isFromExpand) R.drawable.ic_main_expand_gray else R.drawable.ic_main_expand
        requireView().findViewById<TextView>(R.id.tv_collection_type)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0)
        requireView().findViewById<TextView>(R.id.tv_title_collection_type)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0)
        requireView().findViewById<TextView>(R.id.tv_collection_type).text = text
        requireView().findViewById<TextView>(R.id.tv_title_collection_type).text = text
    }

    /**
     * Keeps the short-note filter icon and the general menu icon mutually exclusive; true shows
     * the short-note one.
     */
    private fun updateToolbarIcons(type: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.view_screen).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_home_menu_comment).visibility =
            if (type) View.VISIBLE else View.GONE
        requireView().findViewById<ImageView>(R.id.iv_home_menu).visibility =
            if (type) View.GONE else View.VISIBLE
    }

    /**
     * Runs the widget shortcut actions; unknown strings do nothing. onCreate calls it before any
     * view exists, so each branch only starts an activity, a launcher or the mini program request.
     * openAlbum and openFileSelector rely on the launchers that onCreate registers before the
     * call.
     */
    fun handleAction(action: String) {
        AppUtils.logDebug("EldarenMainFragment_ action is $action")
        when (action) {
            "com.widget.CREATE_QUICK_NOTE" -> {
                EldarenTracker.sendEvent(
                    "widget",
                    "click",
                    "tool_shorthand"
                )
                startActivity(Intent(context, QuickNoteAddActivity::class.java))
            }
            "com.widget.CREATE_IMG_NOTE" -> {
                EldarenTracker.sendEvent(
                    "widget",
                    "click",
                    "tool_pic"
                )
                openAlbum(null)
            }
            "com.widget.CREATE_WECHAT_FILE_NOTE" -> {
                EldarenTracker.sendEvent(
                    "widget",
                    "click",
                    "tool_wexin_file"
                )
                shareWechatMiniProgram()
            }
            "com.widget.CREATE_LOCAL_FILE_NOTE" -> {
                EldarenTracker.sendEvent(
                    "widget",
                    "click",
                    "tool_file"
                )
                openFileSelector()
            }
        }
    }

    // 根据引导展示状态、注册时间和实验分组决定展示哪一版引导
    internal fun checkMainGuide() {
        // Trace: if neither guide is shown and the user registered within seven days, plan A gives
        // showGuide(false) and any other plan gives showGuide(true). An older registration, or a
        // missing one (read as 0), gives showGuide(false). Once either guide has been shown, only
        // the new-feature dialog is offered.
        if (!EldarenUtil.isMainGuideV2Shown && !EldarenUtil.isMainGuideV3Shown) {
            if (EldarenUtil.isTimeWithinSevenDay(mainViewModel.userInfoLiveData.value?.registerTime ?: 0L)) {
                val callback: (Boolean) -> Unit = { showGuide(it) }
                if (ExperimentId.MAIN_GUID_TEST_ID.getPlanType() == PlanType.PLAN_A) {
                    callback(false)
                } else {
                    callback(true)
                }
            } else {
                showGuide(false)
            }
        } else {
            getAttachedActivity()?.let { NewFeatureDialog.showIfNeeded(it) }
        }
    }

    /**
     * For v3 the seven-day check is repeated. If it fails, or v3 was already shown, the permission
     * check is posted, the account-scoped v3 key is marked and nothing opens. Otherwise the
     * redesigned guide opens only for a logged-in user whose per-user v3 key is unset and whose
     * configured demo link is non-empty.
     */
    private fun showGuide(isMainGuideV3: Boolean) {
        if (isMainGuideV3) {
            val isRegUserInSevenDay =
                EldarenUtil.isTimeWithinSevenDay(mainViewModel.userInfoLiveData.value?.registerTime ?: 0L)
            if (!isRegUserInSevenDay || EldarenUtil.isMainGuideV3Shown) {
                EventBus.getInstance().post(RxCheckPermissionBean())
                PrefUtil.putBoolean(
                    Evernote.getAppContext(),
                    EldarenUtil.accountScopedKey("main_guide_v3"),
                    true
                )
                return
            }
            val launcher: ActivityResultLauncher<Intent>? = startLauncher
            if (ServiceLocator.accountManager().account.isLoggedIn && !PrefUtil.getBoolean(
                    Evernote.getAppContext(),
                    "main_guide_v3_" +
                            (if (ServiceLocator.accountManager().account.isLoggedIn) ServiceLocator.accountManager().account.userId else ""),
                    false
                ) && (ConfigurationManager.getInstance().get(
                    "novice_guide_clipper_demo_web_link",
                    "https://guide.example/clipper-demo"
                ) as String).isNotEmpty()
            ) {
                val intent = Intent(mActivity, EldarenMainGuidRedesignActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                if (launcher != null) {
                    launcher.launch(intent)
                } else {
                    mActivity.startActivity(intent)
                }
            }
        } else {
            // The v2 guide needs a logged-in user whose per-user v2 key is still false; opening it
            // without animation keeps it visually on top of the page.
            val launcher: ActivityResultLauncher<Intent>? = startLauncher
            if (ServiceLocator.accountManager().account.isLoggedIn && !PrefUtil.getBoolean(
                    Evernote.getAppContext(),
                    "main_guide_v2_" +
                            (if (ServiceLocator.accountManager().account.isLoggedIn) ServiceLocator.accountManager().account.userId else ""),
                    false
                )
            ) {
                val intent = Intent(mActivity, EldarenMainGuidActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                if (launcher != null) {
                    launcher.launch(intent)
                } else {
                    mActivity.startActivity(intent)
                }
            }
        }
    }

    /**
     * Shows or hides the toolbar frame; only the short-note list shows it.
     */
    private fun setToolBarVisible(visible: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.fl_tool_bar)
            .setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * Picks the list from the state: star if expanded, short notes if the filter is COMMENT_TYPE,
     * home otherwise. It updates showFrom, the search title, the title style and the menu icons
     * together so they stay consistent. isClick only chooses which tracking event is sent for the
     * star list.
     */
    private fun switchToTab(isClick: Boolean) {
        if (isFromExpand) {
            setToolBarVisible(false)
            showFrom = ShowFrom.FROM_STAR
            showChildFragment(starFragment)
            requireView().findViewById<TextView>(R.id.tv_search_hint_title)
                .text = getString(R.string.solvira_search_hint_star)
            updateTitleStyle(true)
            updateToolbarIcons(false)
            if (isClick) {
                EldarenTracker.track { allCollectionListBottomStar() }
            } else {
                EldarenTracker.track { solviraStarPageShow() }
            }
        } else if (getCollectionType() == SolviraType.COMMENT_TYPE) {
            setToolBarVisible(true)
            showFrom = ShowFrom.FROM_COMMENT
            showChildFragment(commentFragment)
            requireView().findViewById<TextView>(R.id.tv_search_hint_title)
                .text = getString(R.string.solvira_search_hint) + allTypeHintText
            updateTitleStyle(false)
            updateToolbarIcons(true)
        } else {
            setToolBarVisible(false)
            showFrom = ShowFrom.FROM_HOME
            showChildFragment(allFragment)
            requireView().findViewById<TextView>(R.id.tv_search_hint_title)
                .text = getString(R.string.solvira_search_hint) + allTypeHintText
            updateTitleStyle(false)
            updateToolbarIcons(false)
        }
        // A grey arrow marks the expanded star list, and the normal arrow the home or short-note
        // list.
        val iconId = if (isFromExpand) R.drawable.ic_main_expand_gray else R.drawable.ic_main_expand
        requireView().findViewById<TextView>(R.id.tv_collection_type)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0)
        requireView().findViewById<TextView>(R.id.tv_title_collection_type)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0)
    }

    /**
     * The star style makes all three titles 26dp bold in the main text colour and shows the star
     * count. The other style shrinks the sub-type title to 18dp normal in a fixed colour and shows
     * tv_num instead.
     */
    private fun updateTitleStyle(isStar: Boolean) {
        if (isStar) {
            requireView().findViewById<TextView>(R.id.tv_title_collection_sub_type)
                .setTextColor(resources.getColor(R.color.eldaren_main_text))
            requireView().findViewById<TextView>(R.id.tv_title_collection_sub_type)
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    26f
                )
            requireView().findViewById<TextView>(R.id.tv_title_collection_sub_type)
                .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            requireView().findViewById<TextView>(R.id.tv_collection_type)
                .setTextColor(resources.getColor(R.color.eldaren_main_text))
            requireView().findViewById<TextView>(R.id.tv_collection_type)
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    26f
                )
            requireView().findViewById<TextView>(R.id.tv_collection_type)
                .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            requireView().findViewById<TextView>(R.id.tv_title_collection_type)
                .setTextColor(resources.getColor(R.color.eldaren_main_text))
            requireView().findViewById<TextView>(R.id.tv_title_collection_type)
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    26f
                )
            requireView().findViewById<TextView>(R.id.tv_title_collection_type)
                .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            requireView().findViewById<TextView>(R.id.tv_num_star).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_num).visibility =
                View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_title_collection_sub_type)
                .setTextColor(Color.parseColor("#8B8F95"))
            requireView().findViewById<TextView>(R.id.tv_title_collection_sub_type)
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    18f
                )
            requireView().findViewById<TextView>(R.id.tv_title_collection_sub_type)
                .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            requireView().findViewById<TextView>(R.id.tv_collection_type)
                .setTextColor(resources.getColor(R.color.eldaren_main_text))
            requireView().findViewById<TextView>(R.id.tv_collection_type)
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    26f
                )
            requireView().findViewById<TextView>(R.id.tv_collection_type)
                .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            requireView().findViewById<TextView>(R.id.tv_title_collection_type)
                .setTextColor(resources.getColor(R.color.eldaren_main_text))
            requireView().findViewById<TextView>(R.id.tv_title_collection_type)
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    26f
                )
            requireView().findViewById<TextView>(R.id.tv_title_collection_type)
                .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            requireView().findViewById<TextView>(R.id.tv_num_star).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tv_num).visibility =
                View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.view_search,
            R.id.iv_home_search -> {
                // The label tab has its own search screen and skips all the extras below.
                if (tabType == MainTabType.TAB_LABEL) {
                    getAttachedActivity()?.let {
                        it.startActivity(
                            Intent(
                                it,
                                SolviraTagSearchActivity::class.java
                            )
                        )
                    }
                } else {
                    // Order matters: the expanded star list on the home tab searches REMARK_TYPE
                    // before the proxy types are checked. Archive (1) and yesterday (2) proxies
                    // use their own types, and everything else uses the current filter.
                    val collectionType = when {
                        tabType == MainTabType.TAB_HOME && isFromExpand -> {
                            SolviraType.REMARK_TYPE
                        }
                        specialDataType?.equals(1) == true -> {
                            SolviraType.ARCHIVE_TYPE
                        }
                        specialDataType?.equals(2) == true -> {
                            SolviraType.YESTERDAY
                        }
                        else -> {
                            getCollectionType()
                        }
                    }
                    val context = getAttachedActivity()
                    val labelId = label?.tagId
                    // True only for the short-note type or a label page (3), and then only when
                    // selectedCountLive holds exactly 1.
                    val isSearchAnnotation = if (collectionType == SolviraType.COMMENT_TYPE || specialDataType == 3) {
                        solviraViewModel.selectedCountLive.value == 1
                    } else {
                        false
                    }
                    val searchHint = requireView().findViewById<TextView>(R.id.tv_search_hint_title).text?.toString()
                    // A label page opened without a tag id searches untagged items.
                    val isSearchWithoutTag = (label?.tagId == null && showFrom == ShowFrom.FROM_LABEL)
                    if (context != null) {
                        val intent = AppUtils.createIntent(context, SolviraSearchActivity::class.java, arrayOf())
                        intent.putExtra("searchType", collectionType.value)
                        if (labelId != null) {
                            intent.putExtra("tagId", labelId)
                        }
                        intent.putExtra("isSearchAnnotation", isSearchAnnotation)
                        if (searchHint != null) {
                            intent.putExtra("searchHint", searchHint)
                        }
                        intent.putExtra("search_is_search_without_tag", isSearchWithoutTag)
                        context.startActivity(intent)
                    }
                }
            }
            // Opens the add menu above the button in mode 1; MainAddMenuListener turns the chosen
            // item into the album, file or note actions.
            R.id.iv_home_add -> {
                EldarenTracker.trackHomeEvent("add_click")
                val context = context
                val isLabelTab = tabType == MainTabType.TAB_LABEL
                val cb = MainAddMenuListener(this@EldarenMainFragment)
                if (context != null) {
                    val window = SolviraTypePopupWindow(context, 1, null, isLabelTab)
                    window.onItemClick = cb
                    window.showAboveView(v)
                }
            }
            // Opens the filter drawer with the saved result for the current list. A home page with
            // the star list expanded uses the star result, and other sources use the shared
            // "other" result after stamping their showFrom on it. The drawer's choice returns on
            // the bus as a ScreenResultBean.
            R.id.iv_home_menu -> {
                EldarenTracker.trackFilterEvent("click", "", null)
                if (ShowFrom.isFromOther(showFrom)) {
                    screenResultOther.showFrom = showFrom
                }
                val activity = mActivity
                val screenResultBean = when (showFrom) {
                    ShowFrom.FROM_HOME -> {
                        if (isFromExpand) screenResultStar else screenResultHome
                    }
                    ShowFrom.FROM_STAR -> {
                        screenResultStar
                    }
                    else -> {
                        screenResultOther
                    }
                }
                val collectionType = getCollectionType()
                val intent =
                    AppUtils.createIntent(activity, SolviraMainDrawRightActivity::class.java, arrayOf())
                intent.putExtra("extra_screen_result", screenResultBean)
                intent.putExtra(
                    "extra_collection_type",
                    collectionType
                )
                activity.startActivity(intent)
            }

            // The short-note list filters in a dialog bound to the shared view model instead of
            // the drawer.
            R.id.iv_home_menu_comment -> {
                CommentSolviraScreenDialog(mActivity).run {
                    bindViewModel(solviraViewModel)
                    show()
                }
            }
            // Expands to the star list only from the collapsed state; a second click does nothing.
            R.id.tv_title_collection_sub_type -> {
                if (!isFromExpand) {
                    isFromExpand = true
                    switchToTab(true)
                }
            }
            R.id.iv_mine_user_avatar -> {
                startActivity(Intent(context, NewMineActivity::class.java))
            }
            // While expanded, this collapses back to the home or short-note list. Otherwise it
            // opens the type dropdown (mode 2), which writes the chosen type into the view model.
            R.id.tv_collection_type,
            R.id.tv_title_collection_type -> {
                if (isFromExpand) {
                    isFromExpand = false
                    switchToTab(true)
                } else {
                    context?.let {
                        SolviraTypePopupWindow(
                            it,
                            2, solviraViewModel, false
                        ).showAsDropDown(v)
                    }
                }
            }
        }
    }

    /**
     * The maximum selection comes from configuration with a default of 9; a non-null list
     * pre-selects those images. The result goes to ImagePickResultCallback.
     */
    internal fun openAlbum(checkedFileList: ArrayList<AlbumFile>? = null) {
        val launcher = albumLauncher
        launcher.launch(Intent(requireActivity(), RedesignAlbumActivity::class.java).apply {
            putExtra(
                "EXTRA_MAX_COUNT",
                (ConfigurationManager.getInstance()
                    .get("album_picture_max_count", 9) as Number).toInt()
            )
            putExtra("EXTRA_SHOW_CAMERA", true)
            putExtra("EXTRA_MULTI_CAMERA", true)
            //添加笔记只可以选择图片
            putExtra("EXTRA_CHOOSE_IMG_ONLY", true)
            if (checkedFileList != null) {
                putParcelableArrayListExtra(
                    "EXTRA_CHECKED_IMAGES",
                    checkedFileList
                )
            }
        })
    }

    internal fun openFileSelector() {
        // Without storage permission this call requests it; the grant opens the selector
        // (onRequestPermissionsResult).
        if (PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            openFileLauncher.launch("*/*")
        } else {
            requestPermissions(Permission.STORAGE.systemPermissions, Permission.STORAGE.ordinal)
        }
    }

    /**
     * Calls super first, then opens the selector only for the storage request code (the enum
     * ordinal) when the grant is reported as GRANTED; a denial does nothing.
     */
    override fun onRequestPermissionsResult(request: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(request, permissions, grantResults)
        if (request == Permission.STORAGE.ordinal && PermissionManager.getInstance()
                .getResult(Permission.STORAGE, permissions, grantResults) == PermissionManager.PermissionState.GRANTED) {
            openFileLauncher.launch("*/*")
        }
    }

    /**
     * Without a fragment context nothing happens; without WeChat installed only a toast appears.
     * Otherwise a launch request for the list page is sent, with the program type chosen by
     * whether this is a public build.
     */
    internal fun shareWechatMiniProgram() {
        val context = context ?: return
        if (!WechatApiHolder.isWxAppInstalled(WechatApiHolder.getWxApi(), context)) {
            Toast.makeText(context,
                R.string.wechat_not_installed_account_preference,
                Toast.LENGTH_LONG)
                .show()
        } else {
            val req = WXLaunchMiniProgram.Req()
            // 小程序原始 id
            req.userName = "YOUR_MINI_PROGRAM_ID"
            req.path = "/pages/list/list"
            req.miniprogramType = if (Evernote.isPublicBuild()) 0 else 2
            WechatApiHolder.getWxApi().sendReq(req)
        }
    }

    /**
     * Order matters: the bus registration and both launchers must exist before handleAction,
     * because a widget action may launch the album or file selector right away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getInstance().register(this)
        albumLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ImagePickResultCallback(this)
        )
        openFileLauncher =
            registerForActivityResult(
                ActivityResultContracts.GetContent(),
                ClipUriResultCallback(this)
            )
        val action = arguments?.getString("extra_action")
        if (!action.isNullOrEmpty()) {
            handleAction(action)
        }
    }

    // 获取 fragment 的名字
    override fun getFragmentName(): String {
        return "CollectorMainFragment_"
    }

    override fun getDialogId(): Int {
        return 0
    }

    /**
     * Resets the unit and hint to their defaults on every view creation; onViewCreated may replace
     * the hint on proxy pages.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        allTypeSubTitle = getString(R.string.solvira_content_unit)
        allTypeHintText = getString(R.string.solvira_type_all)
        return inflater.inflate(R.layout.fragment_main_collector, container, false)
    }

    /**
     * While the search box is hidden the collapsed header group shows instead. Hiding also
     * collapses the app bar without animation so the two states match.
     */
    private fun setSearchVisible(visible: Boolean) {
        searchVisibleFlag = visible
        requireView().findViewById<Group>(R.id.gp_collapsed).visibility =
            if (visible) View.GONE else View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.view_search).visibility =
            if (visible) View.VISIBLE else View.GONE
        if (!visible) {
            requireView().findViewById<AppBarLayout>(R.id.app_bar).setExpanded(false, false)
        }
    }

    /**
     * Hides the previous child and caps it at STARTED so only the shown child is resumed. A child
     * that is not yet added is added; one already added is shown again. commitAllowingStateLoss
     * lets a switch happen after state saving, and runCatching swallows any transaction failure.
     * The search-box state is re-applied after each switch.
     */
    fun showChildFragment(fragment: EvernoteFragment?) {
        if (fragment == null) {
            return
        }

        runCatching {
            childFragmentManager.beginTransaction().run {
                if (!fragment.isAdded) {
                    childFragment?.let {
                        hide(it)
                        setMaxLifecycle(it, Lifecycle.State.STARTED)
                    }
                    add(R.id.main_container, fragment)
                } else {
                    childFragment?.let {
                        hide(it)
                        setMaxLifecycle(it, Lifecycle.State.STARTED)
                    }
                    show(fragment)
                }
                setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
                childFragment = fragment
                commitAllowingStateLoss()
                setSearchVisible(searchVisibleFlag)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Proxy path: the page shows a single list chosen by data_type, with a back button and
        // without the tab header features.
        if (arguments?.getBoolean("is_proxy") == true) {
            specialDataType = arguments?.getInt("data_type")
            if (specialDataType != null) {
                showFrom = when (specialDataType) {
                    1 -> ShowFrom.FROM_ARCHIVE
                    2 -> ShowFrom.FROM_YESTERDAY
                    3 -> ShowFrom.FROM_LABEL
                    else -> {
                        ShowFrom.FROM_HOME
                    }
                }
            }
            if (specialDataType == 3) {
                label = arguments?.getParcelable("solvira_label")
            }
            // True only on a label page whose label (or missing label) has neither emoji nor name;
            // such a page is the untagged list.
            val isLabelEmpty =
                showFrom == ShowFrom.FROM_LABEL && (label?.tagEmoji.isNullOrEmpty() && label?.tagName.isNullOrEmpty())
            // Header text: archive and yesterday use fixed strings. The label page shows the emoji
            // followed by the name (either may be empty), or the untagged title when both are
            // missing.
            val hintText = when (specialDataType) {
                1 -> {
                    getString(R.string.solvira_type_archive)
                }
                2 -> {
                    getString(R.string.solvira_type_yesterday)
                }
                else -> {
                    if (isLabelEmpty) {
                        getString(R.string.dialog_eldaren_edit_no_tag_title)
                    } else {
                        StringBuilder().apply {
                            append(label?.tagEmoji.orEmpty())
                            append(label?.tagName.orEmpty())
                        }.toString()
                    }
                }
            }
            // The search box uses its own hint, separate from the header text: the label page gets
            // the tag search hint instead of the label name.
            allTypeHintText = when (specialDataType) {
                1 -> {
                    getString(R.string.solvira_type_archive)
                }
                2 -> {
                    getString(R.string.solvira_type_yesterday)
                }
                else -> {
                    getString(R.string.solvira_search_hint_tag)
                }
            }
            requireView().findViewById<TextView>(R.id.tv_search_hint_title)
                .text = getString(R.string.solvira_search_hint) + allTypeHintText
            // Data type 3 takes the tag-list branch below, so FROM_HOME reaches the all-list only
            // for data types other than 1, 2 and 3.
            val fragmentShowFrom = when (specialDataType) {
                1 -> ShowFrom.FROM_ARCHIVE
                2 -> ShowFrom.FROM_YESTERDAY
                else -> {
                    ShowFrom.FROM_HOME
                }
            }
            val showFragment: EvernoteFragment = when (specialDataType) {
                3 -> {
                    val model = solviraViewModel
                    val tag = label
                    val tagListFragment = SolviraTagListFragment()
                    val bundle = Bundle()
                    bundle.putInt("view_type", 0)
                    tagListFragment.bindViewModel(model)
                    if (tag != null) {
                        bundle.putParcelable("solvira_label", tag)
                    }
                    tagListFragment.arguments = bundle
                    tagListFragment
                }
                else -> {
                    val model = solviraViewModel
                    val tag = label
                    val solviraAllFragment = SolviraAllFragment()
                    val bundle = Bundle()
                    bundle.putSerializable("show_from", fragmentShowFrom)
                    if (tag != null) {
                        bundle.putParcelable("solvira_label", tag)
                    }
                    solviraAllFragment.arguments = bundle
                    solviraAllFragment.viewModel = model
                    solviraAllFragment
                }
            }
            // The child is shown before the header update, and screenResultOther is created only
            // after both.
            showChildFragment(showFragment)
            updateCollectionTypeViews(false, hintText)
            requireView().findViewById<AvatarImageView>(R.id.iv_mine_user_avatar).visibility =
                View.GONE
            screenResultOther = ScreenResultBean(showFrom = showFrom)
            requireView().findViewById<ImageView>(R.id.iv_btn_back).run {
                visibility = View.VISIBLE
                setOnClickListener {
                    finishActivity()
                }
            }
            requireView().findViewById<RelativeLayout>(R.id.view_screen).visibility = View.GONE
            isProxy = true
            // Only the untagged page watches the item count; receiveSolviraEvent asks for a
            // recount 7 s after each event there.
            if (showFrom == ShowFrom.FROM_LABEL && isLabelEmpty) {
                solviraViewModel.itemCountLive.observe(
                    viewLifecycleOwner,
                    EldarenMainTagCountObserver(this)
                )
            }
        } else {
            // Tab path: the tab type must be present, because the cast and the !! below assume a
            // non-null value.
            tabType = arguments?.getSerializable(EXTRA_TAB_TYPE) as MainTabType
            requireView().findViewById<TextView>(R.id.tv_title_collection_sub_type).visibility =
                View.GONE
            // switchToTab already sets showFrom from the state; the assignments after it fix the
            // value for the home and star tabs.
            when (tabType!!) {
                MainTabType.TAB_HOME -> {
                    switchToTab(false)
                    showFrom = ShowFrom.FROM_HOME
                    // The home tab shows the main guide once, after user info has loaded; until
                    // then the activity leaves the clipboard unread.
                    mainViewModel.userInfoLiveData.observe(viewLifecycleOwner, object : Observer<Any?> {
                        override fun onChanged(value: Any?) {
                            if (value != null) {
                                mainViewModel.userInfoLiveData.removeObserver(this)
                                checkMainGuide()
                            }
                        }
                    })
                }
                MainTabType.TAB_STAR -> {
                    isFromExpand = true
                    switchToTab(false)
                    showFrom = ShowFrom.FROM_STAR
                }
                MainTabType.TAB_LABEL -> {
                    showFrom = ShowFrom.FROM_LABEL
                    setToolBarVisible(false)
                    requireView().findViewById<RelativeLayout>(R.id.view_screen).visibility = View.GONE
                    showChildFragment(tagFragment)
                    requireView().findViewById<TextView>(R.id.tv_search_hint_title)
                        .text = getString(R.string.solvira_search_hint) +
                            getString(R.string.solvira_search_hint_label)
                    updateTitleStyle(false)
                }
            }
            // Only the home tab shows the clickable collection type; the star and label tabs show
            // their fixed tab text.
            if (tabType == MainTabType.TAB_HOME) {
                updateCollectionTypeViews(
                    true,
                    getString(getCollectionType().text)
                )
            } else {
                updateCollectionTypeViews(false, getString(tabType!!.text))
            }

            // These observers drive the avatar, the type switch, the page and star counts, the
            // selection-dependent show type and the sort icon, all tied to the view lifecycle.
            mainViewModel.userInfoLiveData.observe(viewLifecycleOwner, UserAvatarObserver(this))
            solviraViewModel.filterTypeLive.observe(
                viewLifecycleOwner,
                SolviraTypeObserver(this)
            )
            solviraViewModel.pageCountLive.observe(
                viewLifecycleOwner,
                CollectionCountObserver(this)
            )
            solviraViewModel.totalCountLive.observe(
                viewLifecycleOwner,
                StarCountObserver(this)
            )
            solviraViewModel.selectedCountLive.observe(
                viewLifecycleOwner,
                ShowTypeObserver(this)
            )
            solviraViewModel.sortTypeLive.observe(
                viewLifecycleOwner,
                SortIconObserver(this)
            )
            requireView().findViewById<AvatarImageView>(R.id.iv_mine_user_avatar).setContentDescription(
                if (CommonUserInfoManager.hasUserInfo()) {
                    CommonUserInfoManager.getInstance().nickname
                } else {
                    ServiceLocator.accountManager().account.info().nickName
                }
            )
            // Only the home tab lets the type titles open the dropdown or collapse the star list.
            if (tabType != MainTabType.TAB_STAR && tabType != MainTabType.TAB_LABEL) {
                requireView().findViewById<TextView>(R.id.tv_collection_type)
                    .setOnClickListener(this@EldarenMainFragment)
                requireView()
                    .findViewById<TextView>(R.id.tv_title_collection_type)
                    .setOnClickListener(this@EldarenMainFragment)
            }
            requireView().findViewById<AvatarImageView>(R.id.iv_mine_user_avatar)
                .setOnClickListener(this@EldarenMainFragment)
            requireView().findViewById<AvatarImageView>(R.id.iv_mine_user_avatar)
                .setOnClickListener(this@EldarenMainFragment)
            // Registering forces the lazy redeemHandler, whose avatar lookup needs the view
            // created above.
            EventBus.getInstance().register(redeemHandler)
            // Created only here, so the filter drawer on tab pages starts from empty home and star
            // results.
            screenResultHome =
                ScreenResultBean(showFrom = ShowFrom.FROM_HOME)
            screenResultStar =
                ScreenResultBean(showFrom = ShowFrom.FROM_STAR)
            requireView().findViewById<View>(R.id.view_status_bar).visibility = View.VISIBLE
            if (tabType == MainTabType.TAB_HOME) {
                AppUtils.setBackgroundColorRes(
                    requireView().findViewById<AppBarLayout>(R.id.app_bar),
                    R.color.eldaren_main_bg_yellow
                )
                AppUtils.setBackgroundColorRes(
                    requireView().findViewById<View>(R.id.view_status_bar),
                    R.color.eldaren_main_bg_yellow
                )
            }
        }
        // Common to both paths: the content filter reset and the click listeners for the search,
        // menu and add views.
        resetContentTypeFilter()
        requireView().findViewById<ConstraintLayout>(R.id.view_search).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_home_search).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_home_menu).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_home_menu_comment).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_home_add).setOnClickListener(this)

        // Only the fully collapsed state hides the search box; expanded and intermediate states
        // show it.
        requireView().findViewById<AppBarLayout>(R.id.app_bar)
            .addOnOffsetChangedListener(object : AppBarOffsetListener() {
                override fun onStateChanged(appBarLayout: AppBarLayout, state: Int) {
                    when (state) {
                        AppBarOffsetListener.STATE_EXPANDED -> setSearchVisible(true)
                        AppBarOffsetListener.STATE_COLLAPSED -> setSearchVisible(false)
                        else -> setSearchVisible(true)
                    }
                }
            })
        requireView().findViewById<TextView>(R.id.tv_title_collection_sub_type)
            .setOnClickListener(this@EldarenMainFragment)
        // Loading user info feeds the home-tab guide observer and UserAvatarObserver registered
        // above, so it has to come after them.
        mainViewModel.getUserInfo()
    }

    override fun onStart() {
        super.onStart()
        // The lists start after this and take the latest value, so an insert made while they were
        // stopped is taken now.
        untakenInsertGuid = null
    }

    /**
     * Proxy pages hide the avatar, so only visible avatars get their accessibility nickname
     * refreshed, preferring the cached user info over the account info.
     */
    override fun onResume() {
        super.onResume()
        val avatar = requireView().findViewById<AvatarImageView>(R.id.iv_mine_user_avatar)
        if (avatar.visibility == View.VISIBLE) {
            requireView().findViewById<AvatarImageView>(R.id.iv_mine_user_avatar).run {
                setContentDescription(
                    if (CommonUserInfoManager.hasUserInfo()) {
                        val userInfo = CommonUserInfoManager.getInstance()
                        userInfo.nickname
                    } else {
                        ServiceLocator.accountManager().account.info().nickName
                    }
                )
            }
        }
    }

    /**
     * The bus and the image chooser are released before super. redeemHandler is unregistered only
     * under the condition below.
     */
    override fun onDestroy() {
        EventBus.getInstance().unregister(this)
        delegate.release()
        super.onDestroy()
        // Proxy pages, and pages whose view was never created, never registered redeemHandler, so
        // it is only touched here for non-proxy pages whose view set the tab type.
        if (!isProxy && tabType != null) {
            EventBus.getInstance().unregister(redeemHandler)
        }
    }

    @RxBusSubscribe
    @Keep
    fun receiveSolviraEvent(eventBean: SolviraEventBean) {
        // pending is the value still held by updateLive, which a stopped list has not taken yet.
        val operateType = eventBean.operateType
        val pending = solviraViewModel.updateLive.value
        // Inserts go through insertSolvira's filters. Any other action is posted unless it is an
        // UPDATE of the very item whose INSERT is pending, untaken and recorded while no list
        // observes. For example, saving a note right after creating it while the list is stopped
        // keeps the INSERT, and the inserted row already holds the updated item.
        if (operateType == CollectionAction.INSERT) {
            insertSolvira(eventBean.solvira)
        } else if (operateType != CollectionAction.UPDATE || pending?.operation != CollectionAction.INSERT
            || pending.solvira.guid != eventBean.solvira.guid || eventBean.solvira.guid != untakenInsertGuid
            || solviraViewModel.updateLive.hasActiveObservers()) {
            // An update of an item whose insert the stopped list has not taken yet would replace
            // that insert (the list gets only the latest value), so the item would show only after
            // a refresh; the inserted row holds the same item. An insert the list has taken stays
            // the latest value too, and the updates of its item go to the list.
            solviraViewModel.postSolviraUpdate(eventBean.solvira, operateType)
        }
        AppUtils.logDebug("receiveSolviraEvent $eventBean")
        // 无标签列表下延迟 7s 重新获取总数
        if (showFrom == ShowFrom.FROM_LABEL && (label?.tagEmoji.isNullOrEmpty() && label?.tagName.isNullOrEmpty())) {
            // mHandler may be null, in which case no recount is scheduled.
            mHandler?.postDelayed(
                { solviraViewModel.requestItemCount() },
                7000L
            )
        }
    }

    @RxBusSubscribe
    @Keep
    fun receiveResult(resultEldaren: EldarenClipResult) {
        val flag = resultEldaren.iSClipSuccess
        val context = requireActivity()
        val stringRes = if (flag) R.string.eldaren_clip_success else R.string.eldaren_clip_faile
        val iconRes = if (flag) R.drawable.ic_clip_success else R.drawable.ic_clip_failed
        val view = LayoutInflater.from(context).inflate(R.layout.layout_toast_clip_result, null)

        val toast = Toast(context)
        toast.view = view

        val textView = view.findViewById<TextView>(R.id.tv_content)
        textView.text = context.getString(stringRes)
        textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.setGravity(Gravity.TOP, 0, 80)
        toast.show()

        val solvira = resultEldaren.solvira
        // On success the clipboard text and the cached web fields are cleared, so the same content
        // is not offered for clipping again. A clipboard failure is only logged.
        if (resultEldaren.iSClipSuccess && solvira != null) {
            //去除剪切版内容
            try {
                val clipboardManager = SystemServices.getClipboardManager(Evernote.getAppContext())
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, ""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ClipboardHelper.webUrl = ""
            ClipboardHelper.webTitle = ""
            ClipboardHelper.webIconUrl = ""
            ClipboardHelper.currentShowUrl = ""
            insertSolvira(resultEldaren.solvira)
            // If the reminder card is the top activity it is closed, because the clip it asked for
            // has succeeded.
            val activity = ActivityHolder.getInstance().activity
            if (activity != null && activity is EldarenClipRemindCardActivity) {
                activity.finish()
            }
            EldarenTracker.trackClipResult(
                "clip_success",
                resultEldaren.isOutClip
            )
        } else {
            // On failure the reminder card opens with the clip URL, unless it is already the top
            // activity or no activity is tracked.
            val activity = ActivityHolder.getInstance().activity
            if (activity != null && activity !is EldarenClipRemindCardActivity) {
                EldarenClipRemindCardActivity.start(
                    mActivity,
                    EldarenClipRemindCardActivity.ClipType.CLIP_WEB,
                    resultEldaren.clipUrl
                )
            }
            EldarenTracker.trackClipResult(
                "clip_fail",
                resultEldaren.isOutClip
            )
        }
        // Runs for both outcomes, ending the full clipping timer.
        PerfTimer.stop("CLIPPING_FULL_TIME_ID")
    }

    @RxBusSubscribe
    @Keep
    fun receiveResult(result: RxShowGuidTipsBean) {
        if (isAttachedToActivity) {
            val rootView = view?.findViewById<FrameLayout>(R.id.main_container)
            if (rootView != null) {
                val location = IntArray(2)
                rootView.getLocationInWindow(location)
                EventBus.getInstance().post(
                    RxShowGuidTipsViewBean(
                        location[1]
                    )
                )
            }
        }
    }

    @RxBusSubscribe
    @Keep
    fun receiveResult(result: ScreenResultBean) {
        if (ShowFrom.isFromHome(result.showFrom)) {
            screenResultHome = result
        } else if (ShowFrom.isFromStar(result.showFrom)) {
            screenResultStar = result
        } else {
            screenResultOther = result
        }
        solviraViewModel.setScreenResult(result)
    }

    @RxBusSubscribe
    @Keep
    fun receiveAnnotationEvent(eventBean: SolviraCommentEvent) {
        solviraViewModel.setProgress(eventBean)
    }

    @RxBusSubscribe
    @Keep
    fun receiveResHash(resBean: RxSolviraResBean) {
        solviraViewModel.setRxResult(resBean)
    }

    @RxBusSubscribe
    @Keep
    fun receiveExportResultEvent(result: ExportResultNoticeModel) {
        exportTipView.showExportResult(result)
    }

    /**
     * Looked up on the first export notice through requireView and reused afterwards.
     */
    private val exportTipView by lazy {
        ExportResultNoticeHandler(requireView().findViewById<View>(R.id.layout_tip_export_result))
    }
}
