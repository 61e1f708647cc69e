package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.Evernote
import com.evernote.android.experiment.firebase.FirebaseExperiments
import com.evernote.android.plurals.PluralFormatter
import com.evernote.asynctask.VelviTraMoveNoteAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.client.SyncService
import com.evernote.client.gtm.tests.GtmCoreTests
import com.evernote.client.gtm.tests.GtmTestSettings
import com.evernote.engine.comm.CommEngineEmbeddedView
import com.evernote.engine.oem.OEMEngine
import com.evernote.help.HelpChecklistManager
import com.evernote.help.HelpTask
import com.evernote.messaging.MessageNotificationBadge
import com.evernote.messages.MessageBannerHelper
import com.evernote.messages.MessageManager
import com.evernote.messages.NoteListMessages
import com.evernote.ui.avatar.AvatarInfo
import com.evernote.ui.helper.ListItemHelper
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.notebook.NotebookController
import com.evernote.ui.search.SearchListener
import com.evernote.ui.skittles.NoteButtonType
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SkittleManager
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.util.AnimationHelper
import com.evernote.util.AsyncTaskHelper
import com.evernote.util.ConnectionHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.TabletUtils
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.EldarenMainActivity
import drawer.DrawerController
import filter.FilterMode
import logging.TaggedLogger
import tiers.NoteMetadata
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

open class NoteListFragment : EvernoteFragment(), ListSelectionHelper.ListSelectionListener,
    ConnectionHelper.ConnectionListener, MessageManager.MessageListener, HelpChecklistManager.HelpListener,
    SearchListener, ViewOptionsDialogs.ViewOptionsSource, ProgressAsyncTask.ProgressCallback,
    FreshmanChecker.FreshmanListener {

    interface ItemPositionCallback {
        fun getPosition(helper: NoteListAdapter2?, position: Int, key: String?): Int
    }

    internal var gtmTests: GtmTestSettings? = null

    protected var infoText: TextView? = null

    internal var bannerShown: Boolean = false

    internal var experimentManager: FirebaseExperiments? = null

    protected var bannerStub: ViewStub? = null

    protected var banner: EvernoteBanner? = null

    protected var contextMenuEnabled: Boolean = false

    private var messageBadge: MessageNotificationBadge? = null

    protected var messageBanner: MessageBannerHelper? = null

    protected var disableDefaultBizNbPrompt: Boolean = false

    protected var emptyView: View? = null

    /**
     * Volatile so a value written on one thread is seen by reads on another.
     */
    @Volatile
    protected var pendingNotebookGuid: String? = null

    protected var helpTask: HelpTask<Void>? = null

    protected var headerContainer: ViewGroup? = null

    @Volatile
    protected var askedToSetDefaultBizNb: Boolean = false

    private var notebookController: NotebookController? = null

    protected var footerContainer: ViewGroup? = null

    @Volatile
    protected var pendingNotebookInfo: NoteMetadata? = null

    protected var progressOffsetSet: Boolean = false

    protected var statusText: TextView? = null

    protected var skittles: SkittleController? = null

    protected var listPosition: Int = 0

    protected var tutorialActive: Boolean = false

    private var headerSelectBar: HomeHeaderSelectBarView? = null

    protected var launchIntent: Intent? = null

    protected var deferredIntent: Intent? = null

    private var noteStoreUrl: String? = null

    protected var noteListAdapter: NoteListAdapter2? = null

    protected var loaded: Boolean = false

    protected var skittlesVisible: Boolean = false

    protected var placeholderViews: MutableList<FrameLayout>? = null

    protected var lastSelectedNotebookId: String? = null

    protected var linkedNotebookState: NoteMetadata? = null

    protected var displayName: String? = null

    protected var drawerController: DrawerController? = null

    protected var selectedGuid: String? = null

    protected var drawerListener: DrawerListener? = null

    protected var isBusiness: Boolean = false

    protected var allowSearchMenu: Boolean = false

    protected var tutorialPrompt: SkittleTutorialPrompt? = null

    protected var hasLoggedFle: Boolean = false

    private var filterRegistered: Boolean = false

    protected var filterActive: Boolean = false

    private var currentSpaceSelected: Boolean = false

    protected var includeExtraKey: Boolean = false

    protected var refreshPending: Boolean = false

    protected var ignoreScroll: Boolean = false

    protected var showReminders: Boolean = false

    protected var searchActive: Boolean = false

    protected var embeddedView: CommEngineEmbeddedView? = null

    protected var filterName: String? = null

    protected var accountFilter: String? = null

    protected var emptyTitle: TextView? = null

    protected var linkedNotebookGuid: String? = null

    protected var emptyImage: ImageView? = null

    protected var searchQuery: String? = null

    protected var emptyMessage: TextView? = null

    protected var emptyAction: TextView? = null

    protected var noteCountTotal: Int = 0

    var contentLayout: ViewGroup? = null

    protected var pendingNoteIndex: Int = 0

    protected var listView: ListView? = null

    protected var selectionHelper: ViewOptionsDialogs.ViewOptionAdapter? = null

    protected var listAnimated: Boolean = false

    protected var collapsingToolbar: CollapsingToolbarLayout? = null

    protected var remindersActionMode: Boolean = false

    protected var toolbar: Toolbar? = null

    protected var addShortcutMenuItem: MenuItem? = null

    private var headerTextView: TextView? = null

    protected var removeShortcutMenuItem: MenuItem? = null

    protected var containerView: ViewGroup? = null

    protected var editMenuItem: MenuItem? = null

    protected var emptyLayout: RelativeLayout? = null

    protected var dividerView: View? = null

    protected var spacesMenuItem: MenuItem? = null

    protected var contentView: View? = null

    protected var listItemHelper: ListItemHelper? = null

    private var footerView: NoteListFooterView? = null

    protected var titleText: TextView? = null

    protected var currentKey: String? = null

    protected var loadingView: View? = null

    protected var notebookName: String? = null

    protected var headerImage: ImageView? = null

    protected var stackName: String? = null

    protected var offlineSwitch: SwitchCompatFix? = null

    protected var offlineLabel: TextView? = null

    protected var skittleManager: SkittleManager? = null

    protected var emptyStub: ViewStub? = null

    protected var sharedPosition: Int = 0

    private var syncReceiver: BroadcastReceiver? = null

    protected var emptyContainer: ViewGroup? = null

    protected var filterHelper: NoteCursorHelper? = null

    private var checklistReceiver: BroadcastReceiver? = null

    protected var messageContainer: ViewGroup? = null

    private var pendingRunnable: Runnable? = null

    protected var messageStub: ViewStub? = null

    protected var firstLoad: Boolean = false

    internal var pluralsFormatter: PluralFormatter? = null

    protected var bannerContainer: ViewGroup? = null

    protected var filterKey: String? = null

    internal var gtmTestHelper: GtmCoreTests? = null

    protected var listShown: Boolean = false

    private var appContext: Context = Evernote.getAppContext()

    protected var avatarCache: MutableMap<String, HashMap<Int, AvatarInfo>> = ConcurrentHashMap()

    protected var allowSorting: Boolean = false

    protected var displayMode: Int = 1

    protected var flagMap: HashMap<String, Boolean> = HashMap()

    protected var noteCount: Int = 0

    protected var notebookOffline: Boolean = false

    protected var lastSyncedTime: Long = -1L

    protected var subscriptionType: FilterMode = FilterMode.NONE

    protected var selectedPosition: Int = -1

    protected var contextMenuOpen: Boolean = false

    protected var accountChanged: Boolean = true

    protected var listAdapter: GroupedListAdapter? = null

    protected var asyncLoader: AsyncTaskHelper? = null

    protected val lock = Any()

    protected var itemPositionCallback: ItemPositionCallback? = null

    protected var exited: Boolean = false

    protected var isLinkedNotebook: Boolean = false

    protected var isReminderList: Boolean = false

    protected var isSharedList: Boolean = false

    protected var isTrash: Boolean = false

    protected var isSearchList: Boolean = false

    protected var isTagList: Boolean = false

    protected var hasMore: Boolean = false

    protected var isLoading: Boolean = false

    protected var isRefreshing: Boolean = false

    protected var showHeader: Boolean = true

    protected var showSnippets: Boolean = true

    protected var firstVisiblePosition: Int = 0

    protected var visibleCount: Int = 0

    protected var lastLongPressPosition: Int = -1

    /**
     * Persisted under the key "NoteListFragment", defaulting to BY_DATE_UPDATED_91 when nothing is
     * stored.
     */
    protected var sortOrder: NoteListAdapter2.SortOrder = NoteListAdapter2.SortOrder.load("NoteListFragment",
        NoteListAdapter2.SortOrder.BY_DATE_UPDATED_91)

    protected var listScrollOffset: Int = 0

    protected var listScrollPosition: Int = 0

    protected var sortChanged: Boolean = false

    protected var autoScroll: Boolean = true

    protected var selectedGroup: Int = -1

    protected var scrollOffset: Int = 0

    protected var expandedGroups: MutableMap<String, Boolean> = HashMap()

    protected var selectedLinkedNotes: HashMap<Int, String> = HashMap()

    protected var selectedNoteGuids: HashMap<Int, String> = HashMap()

    /**
     * Bound to the main looper, so delayed messages such as 10 are handled on the UI thread
     * whichever thread posts them.
     */
    var uiHandler: Handler = MessageHandler(this, Looper.getMainLooper())

    private var eldarenClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Once the selection is ready the compose screen opens for the current notebook.
            // Before that the Eldaren screen is started instead.
            if (isSelectionReady()) {
                startActivity(buildComposeIntent(this@NoteListFragment, getNotebookGuid(), true))
            } else {
                val intent = Intent()
                intent.setClass(mActivity, EldarenMainActivity::class.java)
                intent.putExtra("FRAGMENT_ID", 3750)
                startFragmentActionForResult(intent, -1)
            }
        }
    }

    private var doneRefreshingCallback: OEMEngine.RefreshListener = object : OEMEngine.RefreshListener {
        override fun refreshDone(): Boolean {
            // The OEM response is only shown while an activity is attached and lifecycleState is
            // not 0. Otherwise the listener reports false.
            return if (mActivity != null && lifecycleState != 0) {
                OEMEngine.getInstance().showMostRecentOEMResponse(mActivity, "NoteListFragment")
            } else {
                LOG.warnWithThrowable("doneRefreshing - mActivity is null or fragment is STATE_NOT_VISIBLE; returning false", null as Throwable?)
                false
            }
        }
    }

    // Reminder orders are kept 5000 apart so a dragged reminder can be placed between two neighbours.
    private var dropListener: DragSortListView.DropListener = DragSortListView.DropListener { from, to ->
        if (listAdapter == null) {
            return@DropListener
        }
        if (DEBUG) {
            LOG.debugWithThrowable("mDropListener - from = " + from + "; to = " + to + "; isActionModeStarted() = " + isActionModeStarted() + "; mRemindersActionMode = " + remindersActionMode, null as Throwable?)
        }
        // Drags made during a non-reminder action mode are ignored, so reordering cannot happen
        // while notes are selected for some other action.
        if (isActionModeStarted() && !remindersActionMode) {
            LOG.warnWithThrowable("mDropListener - in action mode but not mRemindersActionMode; aborting", null as Throwable?)
            return@DropListener
        }
        val grpIndexFrom = listAdapter!!.getGroupIndex(from)
        val grpIndexTo = listAdapter!!.getGroupIndex(to)
        // Reminder orders are only comparable within one group, so a drop into a different group
        // changes nothing.
        if (grpIndexFrom != grpIndexTo) {
            if (DEBUG) {
                LOG.debugWithThrowable("drag and drop between groups is not supported.", null as Throwable?)
            }
            return@DropListener
        }
        val infoFrom = listAdapter!!.getGroupInfo(grpIndexFrom)
        if (infoFrom != null) {
            // The group's first item sits at startIndex + 1, so the -1 skips the group's own row.
            // Example: startIndex 4, startOffset 10, from 6 gives 6 - 4 - 1 + 10 = 11.
            val relFrom = from - infoFrom.startIndex - 1 + infoFrom.startOffset
            val relTo = to - infoFrom.startIndex - 1 + infoFrom.startOffset
            val actualFrom = noteListAdapter!!.toCursorPosition(relFrom)
            val actualTo = noteListAdapter!!.toCursorPosition(relTo)
            // Positions are computed first because toggleSelection needs relTo even when nothing
            // moves.
            if (from == to) {
                toggleSelection(to, relTo)
                return@DropListener
            }
            if (DEBUG) {
                LOG.debugWithThrowable("dropping from " + from + " to " + to + ", start offset: " + infoFrom.startOffset + ", raw: " + infoFrom.startIndex + " -- actual from: " + actualFrom + ", actual to: " + actualTo, null as Throwable?)
            }
            val fromGuid = noteListAdapter!!.getNoteGuid(actualFrom)
            val fromOrder = noteListAdapter!!.getReminderOrder(relFrom)
            val toNotebookGuid = noteListAdapter!!.getNotebookGuidAt(actualFrom)
            // Dropping on the first row of the group (to - startIndex == 1) or on the last row (==
            // count) takes the top and bottom paths, which have no neighbour on one side.
            val moveToTop = to - infoFrom.startIndex == 1
            val moveToBottom = to - infoFrom.startIndex == infoFrom.count
            val toGuid = noteListAdapter!!.getNoteGuid(actualTo)
            val toOrder = noteListAdapter!!.getReminderOrder(relTo)
            val fromNotebookGuid = noteListAdapter!!.getNotebookGuidAt(actualTo)

            if (DEBUG) {
                LOG.debugWithThrowable("notes in question: " + fromGuid + ", " + fromOrder + " to " + toGuid + ", " + toOrder, null as Throwable?)
            }

            // The dragged row and the target row must resolve to the same notebook. A null
            // notebook guid also aborts, so a note is never reordered across notebooks.
            if (toNotebookGuid == null || toNotebookGuid != fromNotebookGuid) {
                LOG.errorWithThrowable("couldn't drag and drop because notebook guid mismatch: " + toNotebookGuid + ", " + fromNotebookGuid, null as Throwable?)
                return@DropListener
            }

            // -1 means a row has no reminder order. Without this check the arithmetic below would
            // mix that value into real orders.
            if (fromOrder == -1L || toOrder == -1L) {
                if (DEBUG) {
                    LOG.debugWithThrowable("invalid from or to reminder order: $fromOrder, $toOrder", null as Throwable?)
                }
                return@DropListener
            }

            // Any pending message 10 is replaced by a new one 10 s out, and the sync delay is
            // cancelled. Rapid successive drops therefore keep restarting one 10 s timer instead
            // of queuing several.
            uiHandler.removeMessages(10)
            SyncService.cancelSyncDelay()
            uiHandler.sendEmptyMessageDelayed(10, 10000L)

            toggleSelection(to, relTo)

            // Only linked notebooks pass their guid to the move task; for other notebooks the task
            // gets null.
            val bizNbGuid = if (isLinkedNotebook) toNotebookGuid else null

            if (moveToTop) {
                if (DEBUG) {
                    LOG.debugWithThrowable("drag and drop - moveToTop - notebook:$bizNbGuid", null as Throwable?)
                }
                // The new top order is 5000 above the current first reminder. Example: toOrder
                // 30000 gives 35000.
                val newNoteOrder = toOrder + 5000L
                noteListAdapter!!.updateReminderOrder(relFrom, infoFrom.startOffset, newNoteOrder)
                listAdapter!!.notifyDataSetChanged()
                getAdapterCount()
                val footer = footerView

                moveNoteToNotebook(fromGuid, bizNbGuid, ReminderAsyncTask.ReminderPosition.TOP, 0L, null, newNoteOrder)
            } else if (moveToBottom) {
                if (DEBUG) {
                    LOG.debugWithThrowable("drag and drop - moveToBottom - notebook:$bizNbGuid", null as Throwable?)
                }
                // The new bottom order is 5000 below the current last reminder. Example: toOrder
                // 30000 gives 25000.
                val newNoteOrder = toOrder - 5000L
                noteListAdapter!!.updateReminderOrder(relFrom, infoFrom.startOffset + infoFrom.count - 1, newNoteOrder)
                listAdapter!!.notifyDataSetChanged()
                getAdapterCount()
                val footer = footerView

                moveNoteToNotebook(fromGuid, bizNbGuid, ReminderAsyncTask.ReminderPosition.BOTTOM, 0L, null, newNoteOrder)
            } else {
                // normal swapping.
                if (DEBUG) {
                    LOG.debugWithThrowable("drag and drop - normal reordering from $fromOrder to $toOrder", null as Throwable?)
                }
                // if dragging down - we are effectively swapping with one notch below;
                // if dragging up - we are effectively swapping with on notch above the target.
                val beforeOrder = if (from > to)
                    // The neighbour taken depends on drag direction. Dragging up uses the row
                    // above the target; dragging down uses the row below it. The dragged note then
                    // lands between that neighbour and the target.
                    noteListAdapter!!.getReminderOrder(relTo - 1)
                else
                    noteListAdapter!!.getReminderOrder(relTo + 1)

                // The midpoint of the two neighbouring orders, e.g. 20000 and 10000 give 15000. If
                // both values are near Long.MAX_VALUE the sum wraps to a negative number, and the
                // check below catches that.
                val newOrderMiddle = (beforeOrder + toOrder) / 2L
                if (newOrderMiddle < 0L) {
                    // overflow from long
                    LOG.errorWithThrowable("long value overflow - not swapping", null as Throwable?)
                    return@DropListener
                }
                if (DEBUG) {
                    LOG.debugWithThrowable("drag and drop - before this reminder is " + beforeOrder + ", was supposed to go to " + toOrder + ", instead moving reminders to " + newOrderMiddle + " -- " + bizNbGuid, null as Throwable?)
                }
                // Integer halving lands on one of the two orders when they are equal or one apart,
                // e.g. 10000 and 10001 give 10000. In that case the neighbours are spread by 5000
                // first.
                if (newOrderMiddle == beforeOrder || newOrderMiddle == toOrder) {
                    // no space to squeeze in a new order.
                    val groupCount = infoFrom.count
                    // Only the shorter side of the group is renumbered. Example: with count 10 and
                    // relTo 3, 3 < 6, so the rows before the target are raised by 5000. Otherwise
                    // the rows after it are lowered by 5000.
                    if (relTo < groupCount - relTo - 1) {
                        // The start of the shifted range depends on drag direction, so the
                        // neighbour chosen at beforeOrder is included.
                        val communalFrom = if (from > to) relTo - 1 else relTo
                        noteListAdapter!!.shiftReminderOrders(infoFrom.startOffset, communalFrom, 5000)
                        // update the one that's being dragged.
                        val toNoteOrder = newOrderMiddle + 5000L
                        noteListAdapter!!.updateReminderOrder(relFrom, relTo, toNoteOrder)

                        listAdapter!!.notifyDataSetChanged()
                        getAdapterCount()
                        val footer = footerView

                        // The bulk renumbering runs on the single-thread executor, so back-to-back
                        // bulk moves apply in submission order. Progress is shown while it runs.
                        setWindowFocusProgress(true)
                        scrollOffset++
                        executor.submit(BulkReminderMoveUpRunnable(this, newOrderMiddle + 1L, toNotebookGuid, bizNbGuid, fromGuid))
                        return@DropListener
                    }

                    // The range runs from the target (or the row after it when dragging down) to
                    // the last row of the group.
                    val communalTo = if (from > to) relTo else relTo + 1
                    noteListAdapter!!.shiftReminderOrdersBy(communalTo, infoFrom.startOffset + groupCount - 1, -5000)
                    // update the one that's being dragged.
                    val toNoteOrder = newOrderMiddle - 5000L
                    noteListAdapter!!.updateReminderOrder(relFrom, relTo, toNoteOrder)

                    listAdapter!!.notifyDataSetChanged()
                    getAdapterCount()
                    val footer = footerView

                    setWindowFocusProgress(true)
                    scrollOffset++
                    executor.submit(BulkReminderMoveDownRunnable(this, newOrderMiddle, toNotebookGuid, bizNbGuid, fromGuid))
                    return@DropListener
                }

                // there is space to squeeze in a new one.
                noteListAdapter!!.updateReminderOrder(relFrom, relTo, newOrderMiddle)

                listAdapter!!.notifyDataSetChanged()
                getAdapterCount()
                val footer = footerView

                moveNoteToNotebook(fromGuid, bizNbGuid, ReminderAsyncTask.ReminderPosition.TOP, fromOrder, toGuid, newOrderMiddle)
            }
        }
    }

    private var skittleClickListener: SkittleController.SkittleClickListener = object : SkittleController.SkittleClickAdapter() {
        override fun onSkittleClicked(view: View, buttonType: NoteButtonType) {
            // An open tutorial prompt is dismissed first. The new-note click is handled whether or
            // not a prompt existed.
            val p = tutorialPrompt
            if (p != null) {
                p.dismiss(true, false)
                val step = helpTutorialStates.get(HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_REMINDER)
                if (step != null) {
                    loaded = true
                }
            }
            handleNewNoteClick(mActivity, view, true, buttonType)
        }
    }

    private var scrollListener: AbsListView.OnScrollListener = object : AbsListView.OnScrollListener {
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            if (filterHelper != null && !progressOffsetSet) {
                // The progress offset is set once per fragment, after filterHelper exists. In this
                // branch it waits until contentView has been laid out, since height is 0 before
                // layout and later scroll calls retry. Example: height 800 gives a start offset of
                // 400.
                if (isSelectionReady()) {
                    val height = contentView!!.height
                    if (height != 0) {
                        refreshLayout!!.setProgressViewOffset(true, height / 2, getProgressEndOffset())
                        progressOffsetSet = true
                    }
                } else {
                    refreshLayout!!.setProgressViewEndTarget(true, getProgressEndOffset())
                    progressOffsetSet = true
                }
            }

            updateActionModeOverlayPosition(false)

            updateItemCount(firstVisibleItem, visibleItemCount, totalItemCount)
        }

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            // Each time scrolling stops, the position is saved into launchIntent, and that intent
            // becomes the pending result with request code -1.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                saveScrollPosition(launchIntent)
                val intent = launchIntent
                requestCode = -1
                activityResultIntent = intent
            }

            // After exit the adapter no longer receives scroll state.
            if (!exited && listAdapter != null) {
                listAdapter!!.setScrollState(scrollState)
            }
        }
    }

    private var firstResume: Boolean = true

    /**
     * A single-thread executor runs submitted tasks one at a time, in submission order.
     */
    @Volatile
    protected var executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Splits a comma-separated list into its trimmed, non-empty entries.
     */
    private fun splitCommaSeparated(text: String): ArrayList<String> {
        // Example: " a, ,b " gives [a, b]. An empty or all-comma string gives an empty list.
        val result = ArrayList<String>()
        for (part in text.split(",")) {
            // Strips every character up to and including space, so control characters are removed
            // along with blanks.
            val trimmed = part.trim { it <= ' ' }
            if (trimmed.isNotEmpty()) {
                result.add(trimmed)
            }
        }
        return result
    }

    companion object {

        protected val LOG = TaggedLogger.forClass(NoteListFragment::class.java)

        /**
         * Read once when the class loads; later changes to the feature flag are not picked up.
         */
        @JvmField
        val DEBUG: Boolean = ServiceLocator.features().isDebugLogEnabled()

        internal var isTablet: Boolean = false

        /**
         * A failure is logged and class loading continues. isTablet stays false only if the
         * failure happens before it is assigned.
         */
        init {
            try {
                val context = Evernote.getAppContext()
                isTablet = TabletUtils.isTablet()
                if (isTablet) {
                    // Reads the list dimensions so that a missing resource is logged early.
                    context.resources.getDimension(R.dimen.max_general_list_width)
                    context.resources.getDimension(R.dimen.snippet_listview_margin)
                    context.resources.getDimension(R.dimen.snippet_listview_margin)
                }
            } catch (e: Exception) {
                LOG.errorWithThrowable("dimension check failed", e)
            }
        }

        /**
         * A sync is requested straight after the task is started, on every call.
         */
        internal fun moveNotesToSpace(fragment: NoteListFragment, selectedSpaceGuid: HashMap<*, *>) {
            val task = VelviTraMoveNoteAsyncTask(fragment, fragment.account, selectedSpaceGuid)
            task.executeMultiNoteTask()
            SyncService.requestSync(SyncService.SyncOptions(), "From move note to space.")
        }

        /**
         * The reminder and handwriting steps share the tutorial 3 keys. Any other step logs
         * nothing, but hasLoggedFle is still cleared.
         */
        internal fun onSkittleTutorialClick(fragment: NoteListFragment, step: HelpChecklistManager.TutorialStepType, clicked: Boolean) {
            when (step) {
                HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_TEXT_NOTE -> fragment.trackLaunchEvent(if (clicked) NoteListMessages.MessageKey.TUTORIAL_1_STARTED else NoteListMessages.MessageKey.TUTORIAL_1_CANCELED, true)
                HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_CAMERA -> fragment.trackLaunchEvent(if (clicked) NoteListMessages.MessageKey.TUTORIAL_2_STARTED else NoteListMessages.MessageKey.TUTORIAL_2_SKIPPED, true)
                HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_REMINDER, HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_HANDWRITING -> fragment.trackLaunchEvent(if (clicked) NoteListMessages.MessageKey.TUTORIAL_3_STARTED else NoteListMessages.MessageKey.TUTORIAL_3_SKIPPED, true)
                else -> {
                }
            }
            fragment.hasLoggedFle = false
        }

        /**
         * When animate is true, the list starts one full height below its place, fully
         * transparent, and slides up over 400 ms. containerView is handed to AnimationHelper with
         * a 1500 ms delay. When animate is false nothing changes.
         */
        internal fun animateListIn(fragment: NoteListFragment, animate: Boolean) {
            if (animate) {
                val height = fragment.listView!!.height
                fragment.listView!!.translationY = height.toFloat()
                fragment.listView!!.alpha = 0f

                fragment.listView!!.animate().translationY(0f).alpha(1f).setDuration(400L)
                AnimationHelper.showDelayed(fragment.mActivity, fragment.account, fragment.containerView, 1500L)
            }
        }
    }

}
