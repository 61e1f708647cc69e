package com.evernote.ui

import app.util.ConvertUtils
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ListView
import androidx.core.graphics.drawable.DrawableCompat
import appcompat.ThemeUtils
import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.engine.comm.CommEngineEmbeddedView
import com.evernote.help.HelpChecklistManager
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListener
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.ConnectionHelper
import com.evernote.util.Features
import com.evernote.util.ServiceLocator
import com.evernote.util.SystemServices
import com.evernote.util.TabletUtils
import com.evernote.util.ViewUtils
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.EldarenMainActivity
import engine.ViewPlacement
import logging.TaggedLogger
import share.NoteType
import tiers.NoteMetadata

open class NoteListFragment : EvernoteFragment(), ListSelectionHelper.ListSelectionListener,
    ConnectionHelper.ConnectionListener, MessageManager.MessageListener, HelpChecklistManager.HelpListener,
    SearchListener, ViewOptionsDialogs.ViewOptionsSource, ProgressAsyncTask.ProgressCallback,
    FreshmanChecker.FreshmanListener {

    internal var actionModeActive = false

    protected lateinit var emptyStub: ViewStub

    protected var banner: EvernoteBanner? = null

    /**
     * Volatile so that reads outside the thread that sets it see the latest guid.
     */
    @Volatile
    protected var linkedNotebookGuid: String? = null

    protected lateinit var headerContainer: ViewGroup

    protected var skittles: SkittleController? = null

    protected var listViewState = 0

    private var headerSelectBar: HomeHeaderSelectBarView? = null

    protected var frameLayouts: List<FrameLayout>? = null

    protected var searchQuery: String? = null

    protected var businessNotebook: NoteMetadata? = null

    protected var notebookGuid: String? = null

    protected var skittleTutorialPrompt: SkittleTutorialPrompt? = null

    protected var isBusiness = false

    protected var isBusinessNbPublished = false

    protected var isBusinessTag = false

    protected var mIsBusinessStack = false

    protected var embeddedView: CommEngineEmbeddedView? = null

    protected var displayName: String? = null

    protected var mLastPosition = 0

    protected lateinit var listView: ListView

    protected var selectionHelper: ViewOptionsDialogs.ViewOptionAdapter? = null

    protected var stateRestored = false

    protected lateinit var sectionHeaderView: View

    protected var filterTitle: String? = null

    protected var filterHelper: NoteCursorHelper? = null

    protected var cardStub: ViewStub? = null

    protected var currentKey: String? = null

    protected var emptyStateShown = false

    private val appContext: Context = Evernote.getAppContext()

    protected var allowSorting = false

    protected var accountChanged = true

    protected var isPrimary = false

    protected var dragInProgress = false

    protected var includeExtraKey = false

    protected var createShortcutMode = false

    protected var hideHeader = false

    /**
     * Loaded under the "NoteListFragment" key with BY_DATE_UPDATED_91 as the default. It is
     * reloaded the same way for each new filter.
     */
    protected var sortOrder: NoteListAdapter2.SortOrder? = NoteListAdapter2.SortOrder.load(
        "NoteListFragment",
        NoteListAdapter2.SortOrder.BY_DATE_UPDATED_91
    )

    protected var reloadPending = false

    protected var listMode = 0

    /**
     * Bound to the main looper, so posted runnables such as the share dialog run on the UI thread.
     */
    var uiHandler: Handler = MainThreadHandler(this, Looper.getMainLooper())

    /**
     * Runs only when SCROLL_POSITION is present. A missing top offset defaults to 0.
     */
    private fun restoreScrollPosition(intent: Intent?) {
        if (intent != null && intent.hasExtra("SCROLL_POSITION")) {
            val position = intent.getIntExtra("SCROLL_POSITION", 0)
            val offsetTop = intent.getIntExtra("SCROLL_OFFSET_TOP", 0)
            listView.setSelectionFromTop(position, offsetTop)
        }
    }

    // Height of the visible header, otherwise of the first list row that is not a section header row.
    private fun getFirstItemHeight(): Int {
        if (headerContainer.visibility == View.VISIBLE && headerContainer.height > 0) {
            return ViewUtils.measureHeight(headerContainer)
        }
        for (i in 0 until listView.childCount) {
            val childAt = listView.getChildAt(i)
            if (childAt != null && childAt.height > 0) {
                val isSectionHeaderRow = childAt is ViewGroup && childAt.childCount != 0
                        && childAt.getChildAt(0).id == sectionHeaderView.id
                if (!isSectionHeaderRow) {
                    return listView.getChildAt(i).height
                }
            }
        }
        // 0 when no header or non-section row has been laid out yet.
        return 0
    }

    /**
     * Does the filter setup only when an intent is given, a drag is in progress and the fragment
     * has an activity. Otherwise a non-null intent is kept as pendingIntent and the result is
     * false. The result is true only when a new NoteCursorHelper was applied.
     */
    private fun handleIntentInternal(intent: Intent?): Boolean {
        if (intent != null && dragInProgress) {
            val activity = mActivity
            if (activity != null) {
                var title: String? = (activity as EvernoteFragmentActivity).getString(R.string.all_notes)
                val extras: Bundle? = intent.extras
                var restrictions: NoteMetadata? = null
                currentKey = null
                actionModeActive = getAccount().isBusinessAccount()
                val noteCursorHelper = NoteCursorHelper(getAccount())
                noteCursorHelper.setBusiness(actionModeActive)
                val action = intent.action
                includeExtraKey = false
                if (Intent.ACTION_CREATE_SHORTCUT == action) {
                    createShortcutMode = true
                    title = mActivity.getString(R.string.create_shortcut)
                } else if ("com.obnevio.action.SEARCH_NOTES" == action) {
                    includeExtraKey = true
                    val query = intent.getStringExtra("query")
                    // An empty or null query becomes "*". Any other query becomes a prefix match,
                    // so "cat" is searched as "cat*".
                    val queryPrefix = if (TextUtils.isEmpty(query)) "*" else "$query*"
                    searchQuery = query
                    title = mActivity.getString(R.string.notes_search, query)
                    noteCursorHelper.setFilter(3, queryPrefix, null)
                }
                // This chain is separate from the one above. The actions cannot match both, so at
                // most one search branch sets the filter.
                if (Intent.ACTION_SEARCH == action) {
                    includeExtraKey = true
                    val query = intent.getStringExtra("query")
                    val queryPrefix = intent.getStringExtra("query") + "*"
                    searchQuery = query
                    title = mActivity.getString(R.string.notes_search, query)
                    noteCursorHelper.setFilter(3, queryPrefix, null)
                } else if ("com.evernote.intent.action.VIEW" == action) {
                    includeExtraKey = true
                    // Requires the intent to carry data, because the `!!` throws otherwise. Only a
                    // trailing "*" is stripped for searchQuery, so "cat*" shows as "cat". Without
                    // the star, searchQuery is not reassigned here.
                    val query = intent.dataString!!
                    if (query.endsWith("*")) {
                        searchQuery = query.substring(0, query.length - 1)
                    }
                    title = mActivity.getString(R.string.notes_search, searchQuery)
                    noteCursorHelper.setFilter(3, query, null)
                }
                val linkedNbGuid: String?
                var isLinked: Boolean
                var isBusinessNb: Boolean
                if (extras != null) {
                    var filterKey = extras.getString("KEY")
                    var filterName = extras.getString("NAME")
                    linkedNbGuid = extras.getString("LINKED_NB")
                    isLinked = !TextUtils.isEmpty(linkedNbGuid)
                    // -1 means no restrictions were passed, so restrictions stays null. It is
                    // replaced with the defaults further down when the list is primary.
                    val linkedNbRestrictions = extras.getInt("LINKED_NB_RESTRICTIONS", -1)
                    if (linkedNbRestrictions != -1) {
                        restrictions = ConvertUtils.restrictionsFromInt(linkedNbRestrictions)
                    }
                    isBusinessNb = extras.getBoolean("IS_BUSINESS_NB", false)
                    isBusinessTag = extras.getBoolean("IS_BUSINESS_TAG", false)
                    isBusinessNbPublished = extras.getBoolean("IS_BUSINESS_NB_PUBLISHED", false)
                    val contentClass = NoteType.fromBundle(extras)
                    noteCursorHelper.setContentClasses(contentClass)
                    noteCursorHelper.setLocationFilter(extras.getString("LOCATION_FILTER"))
                    if (extras.containsKey("LOCATION_FILTER")) {
                        title = if (!TextUtils.isEmpty(filterName)) {
                            mActivity.getString(R.string.notes_at, filterName)
                        } else {
                            mActivity.getString(R.string.notes_with_places)
                        }
                    }
                    var displayTitle: String?
                    if (extras.containsKey("TAG_LIST")) {
                        if (extras.containsKey("FILTER_BY") && extras.getInt("FILTER_BY") == 10) {
                            isLinked = true
                        }
                        val tagList = extras.getString("TAG_LIST")
                        // A single tag guid, with no comma and no KEY, becomes the filter key.
                        // Otherwise the tag list is resolved to guids, and isLinked chooses which
                        // tag set is searched.
                        if (!TextUtils.isEmpty(tagList) && !tagList!!.contains(",") && filterKey == null) {
                            filterKey = tagList
                        } else {
                            noteCursorHelper.setFilterGuids(getAccount().contentHelper().resolveTagList(tagList, isLinked))
                        }
                        displayTitle = null
                    } else {
                        // Without TAG_LIST, the NAME extra becomes the display title and
                        // filterName takes the title built so far, such as "All notes" or a
                        // location title.
                        displayTitle = filterName
                        filterName = title
                    }
                    if (!Evernote.isBootFlag()) {
                        LOGGER.infoWithThrowable(
                            "handleIntent()::action=" + intent.action + "key="
                                    + filterKey + " name=" + displayTitle + " isLinked=" + isLinked + " linked NB guid=" + linkedNbGuid + "::mContentClass=" + contentClass,
                            null
                        )
                    }
                    val keySpecified = !TextUtils.isEmpty(filterKey)
                    // For filter type 2 with a key and no explicit account id, business mode
                    // follows IS_BUSINESS_NB rather than the account type. The helper is then
                    // updated to match.
                    if (keySpecified
                        && !intent.hasExtra("EXTRA_ACCOUNT_ID")
                        && extras.getInt("FILTER_BY", -1) == 2
                    ) {
                        if (isBusinessNb && !actionModeActive) {
                            actionModeActive = true
                        } else if (!isBusinessNb && actionModeActive) {
                            actionModeActive = false
                        }
                        noteCursorHelper.setBusiness(actionModeActive)
                    }
                    // No key, no name and no FILTER_BY: the title comes from INFO_SCREEN, the
                    // Skitch content class, or the default title.
                    if (!keySpecified && TextUtils.isEmpty(displayTitle) && !extras.containsKey("FILTER_BY")) {
                        if (extras.containsKey("INFO_SCREEN")) {
                            currentKey = extras.getString("INFO_SCREEN")
                            noteCursorHelper.setFilter(4, "none", null)
                            title = null
                        } else if (TextUtils.isEmpty(displayTitle) && noteCursorHelper.hasContentClass(NoteType.SKITCH)) {
                            displayTitle = if (extras.getBoolean("IS_PICKER_MODE", false)) {
                                mActivity.getString(R.string.skitch_select_title)
                            } else {
                                mActivity.getString(R.string.skitches)
                            }
                            title = displayTitle
                        } else if (TextUtils.isEmpty(displayTitle)) {
                            title = filterName
                        } else {
                            if (isPrimaryAction(extras.getInt("FILTER_BY"))) {
                                displayTitle = mActivity.getString(R.string.all_notes)
                            }
                            title = displayTitle
                        }
                    } else {
                        val filterBy = extras.getInt("FILTER_BY")
                        val filterMode: Int
                        // A primary filter maps to mode 7 in business mode and 0 otherwise.
                        // Business mode also forces the linked flag.
                        if (isPrimaryAction(filterBy)) {
                            val business = actionModeActive
                            filterMode = if (business) 7 else 0
                            if (business) {
                                isLinked = true
                            }
                        } else {
                            filterMode = filterBy
                        }
                        // Filter 18 in business mode limits the list to notebooks owned by the
                        // current user.
                        if (filterBy == 18 && actionModeActive) {
                            noteCursorHelper.setFilterGuids(getAccount().contentHelper().getOwnNotebookGuids(getAccount().getUserId()))
                            displayTitle = mActivity.getString(R.string.my_notes)
                        } else if (filterMode != 1) {
                            if (filterMode == 10) {
                                displayTitle = if (!TextUtils.isEmpty(displayTitle)) displayTitle else filterName
                                isLinked = true
                            } else if (filterMode == 2) {
                                // Mode 2 refreshes the toolbar menu and stores the notebook cover
                                // top margin in listViewState, using the phone or tablet value.
                                // The title is left empty.
                                refreshToolbarWithMenu(true)
                                listViewState = if (!TabletUtils.isTablet2()) {
                                    mActivity.resources.getDimension(R.dimen.notebook_cover_top_margin_phone).toInt()
                                } else {
                                    mActivity.resources.getDimension(R.dimen.notebook_cover_top_margin_tablet).toInt()
                                }
                                displayTitle = ""
                            } else if (filterMode == 3) {
                                includeExtraKey = true
                                searchQuery = displayTitle
                                displayTitle = mActivity.getString(R.string.notes_search, displayTitle)
                            } else if (filterMode == 9) {
                                includeExtraKey = true
                                searchQuery = displayTitle
                                displayTitle = mActivity.getString(R.string.notes_search, displayTitle)
                                isLinked = true
                            } else if (filterMode == 5) {
                                mIsBusinessStack = extras.getBoolean("IS_BUSINESS_STACK")
                                isLinked = mIsBusinessStack or isLinked
                            } else if (filterMode != 6) {
                                if (filterMode == 7) {
                                    displayTitle = mActivity.getString(R.string.all_notes)
                                    isLinked = true
                                    isBusinessNb = true
                                } else if (filterMode == 12) {
                                    noteCursorHelper.setRelatedEmphasize(extras.getString("RELATED_EMPHASIZE"))
                                    displayTitle = filterName
                                } else if (!isSecondaryAction(filterMode)) {
                                    if (!TextUtils.isEmpty(displayTitle)) {
                                        if (isPrimaryAction(filterMode)) {
                                            displayTitle = mActivity.getString(R.string.all_notes)
                                        }
                                    } else {
                                        displayTitle = filterName
                                    }
                                } else {
                                    val hasBizNotebook =
                                        ServiceLocator.accountManager().getCurrentAccount().isBusinessAccount()
                                    displayTitle =
                                        mActivity.getString(if (hasBizNotebook) R.string.business_trash else R.string.trash)
                                    if (filterMode == 15) {
                                        isLinked = true
                                        isBusinessNb = true
                                    }
                                }
                            } else {
                                displayTitle = mActivity.getString(R.string.all_linked_notes)
                                isLinked = true
                            }
                        } else if (TextUtils.isEmpty(displayTitle)) {
                            displayTitle = filterName
                        }
                        // These content classes override any title chosen above.
                        if (noteCursorHelper.hasContentClass(NoteType.S_NOTE)) {
                            displayTitle = mActivity.getString(R.string.s_notes)
                        } else if (noteCursorHelper.hasContentClass(NoteType.QMEMO)) {
                            displayTitle = mActivity.getString(R.string.qmemo_final)
                        }
                        // Without a LINKED_NB guid, the filter relies on the linked flag alone.
                        // With one, it is scoped to that notebook guid.
                        if (TextUtils.isEmpty(extras.getString("LINKED_NB"))) {
                            noteCursorHelper.setFilterWithLinked(filterMode, filterKey, isLinked)
                        } else {
                            noteCursorHelper.setFilter(filterMode, filterKey, extras.getString("LINKED_NB"))
                        }
                        title = displayTitle
                    }
                    // Only for intents with a positive thread id and work chat enabled. The
                    // tooltip preference is written before the dialog, so the dialog shows at most
                    // once. It is skipped on tablets in landscape (orientation 2).
                    if (extras.getLong("ExtraThreadId", -1L) > 0L && getAccount().features().workChat.isEnabled()) {
                        val activityOrientation = mActivity.resources.configuration.orientation
                        if (!PreferenceHelper.getBoolean2("BACK_TO_WORK_CHAT_FROM_NOTEBOOK_TOOL_TIP_SHOWN", false)
                            && (!(mActivity as EvernoteFragmentActivity).mIsTablet || activityOrientation != 2)
                        ) {
                            PreferenceHelper.writeBoolean("BACK_TO_WORK_CHAT_FROM_NOTEBOOK_TOOL_TIP_SHOWN", true)
                            betterShowDialog(2126)
                        }
                    }
                    if (extras.getBoolean("fd_share_notebook", false)) {
                        // Posted with a 300 ms delay rather than shown right away.
                        uiHandler.postDelayed(ShowShareNotebookDialogRunnable(this), 300L)
                    }
                } else {
                    isLinked = false
                    linkedNbGuid = null
                    isBusinessNb = false
                    restrictions = null
                }
                // A list is primary if it is linked, a business notebook, or in business mode.
                // This flag drives the indicator, the sort fallback and the default restrictions
                // below.
                isPrimary = isLinked || isBusinessNb || actionModeActive
                headerSelectBar?.setBundle(extras)
                setLinkedIndicator(isPrimary)
                val currentHelper = filterHelper
                // If the new helper equals the current one, this returns false before
                // pendingIntent, filterHelper, sorting and the header are touched. Fields assigned
                // above, such as currentKey, searchQuery, includeExtraKey and actionModeActive,
                // still keep their new values.
                if (currentHelper != null && currentHelper == noteCursorHelper) {
                    return false
                }
                pendingIntent = intent
                filterHelper = noteCursorHelper
                isBusiness = isBusinessNb
                businessNotebook = restrictions
                notebookGuid = linkedNbGuid
                displayName = null
                val defaultOrder = NoteListAdapter2.SortOrder.BY_DATE_UPDATED_91
                // Sort order is reloaded for every new filter. Size sorting is not kept for
                // primary lists, and notebook A-Z sorting is not kept when isSelectionReady() is
                // true. Both fall back to BY_DATE_UPDATED_91.
                sortOrder = NoteListAdapter2.SortOrder.load("NoteListFragment", defaultOrder)
                if (isPrimary && sortOrder == NoteListAdapter2.SortOrder.BY_NOTE_SIZE) {
                    LOGGER.warnWithThrowable(
                        "handleIntentInternal - mIsLinked is true and sorting by size; defauling to sorting by recently updated",
                        null
                    )
                    sortOrder = defaultOrder
                }
                if (isSelectionReady() && sortOrder == NoteListAdapter2.SortOrder.BY_NOTEBOOK_AZ) {
                    LOGGER.warnWithThrowable(
                        "handleIntentInternal - isFilterByNotebooks() true and sorting by Notebook; defauling to sorting by recently updated",
                        null
                    )
                    sortOrder = defaultOrder
                }
                // -1 marks that no list position has been recorded for the new filter.
                mLastPosition = -1
                accountChanged = true
                if (isPrimary && businessNotebook == null) {
                    businessNotebook = ConvertUtils.defaultRestrictions()
                }
                getListUri()
                updateScreenTitle2(title)
                if (isAttachedToActivity() && !hideHeader
                    && !ServiceLocator.features().isEnabled(Features.Feature.NEW_DRAWER, getAccount())
                ) {
                    val isShortcutUsed =
                        if (mActivity != null) getAccount().info().hasUsedShortcuts() else false
                    val helper = filterHelper
                    // The shortcut banner needs a filter key and either a ready selection or
                    // filter type 5 or 1. Type 1 with a comma-separated key, meaning several tags,
                    // is excluded below.
                    var hasKeyOrIsAllNotesFilter =
                        helper != null && helper.getFilterKey() != null
                                && (isSelectionReady() || filterHelper!!.getFilterType() == 5 || filterHelper!!.getFilterType() == 1)
                    if (hasKeyOrIsAllNotesFilter
                        && filterHelper!!.getFilterType() == 1
                        && filterHelper!!.getFilterKey() != null
                        && filterHelper!!.getFilterKey().contains(",")
                    ) {
                        hasKeyOrIsAllNotesFilter = false
                    }
                    val numberOfNotesSynced: Int
                    val lastSync: Long
                    if (mActivity != null) {
                        numberOfNotesSynced = getAccount().info().getNoteCount()
                        lastSync = getAccount().info().getLastSyncTime()
                    } else {
                        numberOfNotesSynced = 0
                        lastSync = -1L
                    }
                    // Shown only before shortcuts were ever used, with more than 50 synced notes
                    // and at least one sync. Without an activity, lastSync is -1, which blocks it.
                    if (!isShortcutUsed && hasKeyOrIsAllNotesFilter && numberOfNotesSynced > 50 && lastSync > -1L) {
                        val shortcutSyncType: Int
                        val shortcutSyncDescription: Int
                        if (getAccount().shortcuts().getShortcutList().size > 0) {
                            shortcutSyncType = R.string.shortcut_first_launch_synced_title
                            shortcutSyncDescription = R.string.shortcut_first_launch_synced_summary
                        } else {
                            shortcutSyncType = R.string.shortcut_first_launch_title
                            shortcutSyncDescription = R.string.shortcut_first_launch_summary
                        }
                        // A ViewStub can be inflated only once, so the banner is kept and reused
                        // after the first inflation.
                        if (banner == null) {
                            banner = emptyStub.inflate() as EvernoteBanner
                        }
                        banner!!.setTitle(mActivity.getString(shortcutSyncType))
                        banner!!.setDescription(mActivity.getString(shortcutSyncDescription))
                        banner!!.visibility = View.VISIBLE
                    } else {
                        banner?.visibility = View.GONE
                    }
                }
                // The default business notebook prompt is offered only for business-linked
                // accounts whose filter is business-scoped and when no business notebook guid is
                // stored yet.
                if (shouldShowLinkedSync()) {
                    linkedNotebookGuid = getAccount().info().getBusinessNotebookGuid()
                    if (TextUtils.isEmpty(linkedNotebookGuid)) {
                        maybeShowDefaultBusinessNotebook(false)
                    }
                } else {
                    linkedNotebookGuid = null
                }
                updateSkittleState()
                allowSorting = true
                return true
            }
        }
        if (intent != null) {
            pendingIntent = intent
        }
        return false
    }

    /**
     * False for accounts without a business link. Otherwise true for filter types 7 and 9, for
     * type 1 only on a business tag, and for type 5 only on a business stack.
     */
    private fun shouldShowLinkedSync(): Boolean {
        if (!getAccount().info().isBusinessLinked()) {
            return false
        }
        return filterHelper?.let {
            it.getFilterType() == 7 ||
                    it.getFilterType() == 1 && isBusinessTag ||
                    it.getFilterType() == 5 && mIsBusinessStack ||
                    it.getFilterType() == 9
        } ?: false
    }

    /**
     * Always hidden in action mode or when showIfNeeded is false. Otherwise shown only for the
     * all-notes filter (type 0 or no helper), when no tutorial is disabled or running and no frame
     * children exist.
     */
    private fun updateSkittleTutorial(showIfNeeded: Boolean, animate: Boolean) {
        val fl = actionModeActive
        var shouldShow = false
        if (!fl) {
            val helper = filterHelper
            val isCurrentFilterAll =
                (helper == null
                        || helper.getFilterType() == 0)
            val tutorialManager = TutorialManager.INSTANCE
            shouldShow =
                isCurrentFilterAll && !tutorialManager.isTutorialDisabled()
                        && !tutorialManager.isInTutorial() && getFrameChildCount() <= 0
        }
        shouldShow = showIfNeeded && shouldShow
        skittles?.updateVisibility(shouldShow, animate)
    }

    /**
     * Acts only on tablets, when the TabletMainActivity has at least one fragment on its stack and
     * is showing a detail pane.
     */
    private fun openEldarenOnTablet() {
        if (TabletUtils.isTablet2()) {
            val activity = mActivity
            if (activity is TabletMainActivity && activity.getFragmentStackSize() >= 1
                && (mActivity as TabletMainActivity).isShowingDetail()
            ) {
                val context = appContext
                val intent = Intent(context, EldarenMainActivity::class.java).putExtra("FRAGMENT_ID", 300)
                intent.putExtra("GUID", -1)
                launchFragment(null, intent, 0, null)
            }
        }
    }

    companion object {

        protected val LOGGER: TaggedLogger =
            TaggedLogger.forClass(NoteListFragment::class.java)

        internal var sDebugFlag = false

        @JvmStatic
        internal fun showCommEngineBanner(fragment: NoteListFragment, message: String?): Boolean {
            if (fragment.embeddedView == null) {
                val rootView = fragment.view
                if (rootView == null) {
                    LOGGER.warnWithThrowable(
                        "showCommEngineBanner - getView() is null; aborting",
                        null
                    )
                    return false
                }
                val banner = rootView.findViewById<View>(R.id.comm_engine_banner)
                if (banner == null) {
                    LOGGER.warnWithThrowable(
                        "showCommEngineBanner - findViewById is null; aborting",
                        null
                    )
                    return false
                }
                fragment.embeddedView =
                    (banner.findViewById<View>(R.id.comm_engine_banner) as ViewStub)
                        .inflate() as CommEngineEmbeddedView
            }
            val visible =
                fragment.embeddedView!!.showMessage(
                    fragment.mActivity,
                    ViewPlacement.BANNER,
                    message
                )
            fragment.embeddedView!!.setVisibility(if (visible) View.VISIBLE else View.GONE)
            return visible
        }

        @JvmStatic
        internal fun showCommEngineCard(fragment: NoteListFragment, message: String?): Boolean {
            if (fragment.frameLayouts == null || fragment.frameLayouts!!.size == 0) {
                LOGGER.warnWithThrowable(
                    "showCommEngineCard - mCardContainer is null or empty; returning false",
                    null
                )
                return false
            }
            val cardContainer = fragment.frameLayouts!![0]
            if (cardContainer.childCount > 0) {
                LOGGER.warnWithThrowable(
                    "showCommEngineCard - cardContainer has a child in it already; returning false",
                    null
                )
                return false
            }
            val embeddedCard =
                SystemServices.getLayoutInflater(fragment.mActivity)
                    .inflate(
                        R.layout.comm_engine_message_banner_view,
                        cardContainer,
                        false
                    ) as CommEngineEmbeddedView
            if (embeddedCard.showMessage(fragment.mActivity, ViewPlacement.CARD, message)) {
                cardContainer.addView(embeddedCard)
            }
            return true
        }

        @JvmStatic
        internal fun tintMenuIcons(fragment: NoteListFragment, menu: Menu, icons: IntArray) {
            val iconsColor = ThemeUtils.getColorAttr(fragment.mActivity, R.attr.iconsPrimary)
            for (menuItemId in icons) {
                val menuItem = menu.findItem(menuItemId) ?: continue
                val wrappedDrawable: Drawable = DrawableCompat.wrap(menuItem.icon!!)
                DrawableCompat.setTint(wrappedDrawable, iconsColor)
                menuItem.setIcon(wrappedDrawable)
            }
        }
    }
}
