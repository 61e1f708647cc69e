package com.evernote.ui

import com.obnevio.retrofit.error.RequestError
import accounts.AccountHelper
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.text.InputFilter
import android.text.TextUtils
import android.view.ActionMode
import android.view.ContextMenu
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AlphaAnimation
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.MainThread
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.config.ConfigManager
import app.rx.RxSchedulers
import app.session.SessionStore
import app.util.AppUtils
import app.util.ConvertUtils
import theme.ThemeUtils
import avatars.AvatarMaps
import bits.FlagUtils
import broadcast.Broadcaster
import bus.RxBus as EventBus
import bus.RxBus
import network.RequestCallback
import com.bumptech.glide.Glide
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.PreferenceHelper
import com.evernote.android.experiment.firebase.FirebaseExperiments
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.room.types.ShortcutType
import com.evernote.android.state.StateSaver
import com.evernote.asynctask.AsyncCallback
import com.evernote.asynctask.CopyNoteLinksAsyncTask
import com.evernote.asynctask.CreateHomeShortcutsAsyncTask
import com.evernote.asynctask.CreateShortcutsAsyncTask
import com.evernote.asynctask.DuplicateNotesAsyncTask
import com.evernote.asynctask.MoveNotesAsyncTask
import com.evernote.asynctask.MoveNotesPreCheckAsyncTask
import com.evernote.asynctask.MultiNoteAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.ProgressAsyncTask.ProgressCallback
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.asynctask.RemoveShortcutsAsyncTask
import com.evernote.asynctask.RestoreNoteAsyncTask
import com.evernote.asynctask.VelviTraMoveNoteAsyncTask
import com.evernote.client.AbstractAccount
import com.evernote.client.AppAccountInfo
import com.evernote.client.BaseSession
import com.evernote.client.EvernoteService
import com.evernote.client.ManagedConnection
import com.evernote.client.NotebookPreferences
import com.evernote.client.SyncService
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment
import com.evernote.client.gtm.tests.GtmCoreTests
import com.evernote.client.gtm.tests.GtmTest
import com.evernote.client.gtm.tests.GtmTestSettings
import com.evernote.client.gtm.tests.OfflineNotebooksTest
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.engine.comm.CommEngineEmbeddedView
import com.evernote.engine.oem.OEMEngine
import com.evernote.help.HelpChecklistManager
import com.evernote.help.HelpChecklistManager.TutorialStep
import com.evernote.help.HelpChecklistManager.TutorialStepType
import com.evernote.help.HelpTask
import com.evernote.help.RectSpotlightView
import com.evernote.help.SpotlightHelpDialog
import com.evernote.help.SpotlightView
import com.evernote.help.Tutorial
import com.evernote.help.TutorialCards
import com.evernote.help.TutorialDialog
import com.evernote.help.TutorialManager
import com.evernote.messages.CardActions
import com.evernote.messages.CardDialog
import com.evernote.messages.CardMessage
import com.evernote.messages.HvaCards
import com.evernote.messages.InspirationalCards
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.MessageBannerHelper
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageType
import com.evernote.messages.NoteListMessages
import com.evernote.messages.NoteListMessages.MessageKey
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity
import com.evernote.messaging.MessageComposerIntent
import com.evernote.messaging.MessageNotificationBadge
import com.evernote.publicinterface.ProviderContract
import com.evernote.sharing.profile.ProfileSharingPresenter
import com.evernote.ui.avatar.AvatarInfo
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.ui.datetimepicker.DateTimePickerActivity
import com.evernote.ui.helper.ActivityLauncher
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.IconHelper
import com.evernote.ui.helper.LinkedNoteCursor
import com.evernote.ui.helper.ListActionState
import com.evernote.ui.helper.ListItemHelper
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteInfoUtils
import com.evernote.ui.helper.NoteListAdapter
import com.evernote.ui.helper.NoteListAdapter.SortOrder
import com.evernote.ui.helper.NoteViewBinder
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.helper.ViewOptionsDialogs.ViewOptionAdapter
import com.evernote.ui.helper.ViewOptionsDialogs.ViewOptionsSource
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.ui.notebook.NotebookController
import com.evernote.ui.notebook.NotebookInfoLoader
import com.evernote.ui.password.SetPasswordDialogFragment
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.ui.search.SearchListener
import com.evernote.ui.skittles.NoteButtonType
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SkittleManager
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.ui.skittles.SkittleUtils
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.util.ActionBarUtils
import com.evernote.util.ActivityTracker
import com.evernote.util.AnimationHelper
import com.evernote.util.AsyncTaskHelper
import com.evernote.util.CollectionUtils
import com.evernote.util.ConnectionHelper
import com.evernote.util.AppConfig
import com.evernote.util.DialogUtils
import com.evernote.util.EntityLockManager
import com.evernote.util.Features
import com.evernote.util.ReminderRefresher
import com.evernote.util.ReminderUtil
import com.evernote.util.SendLogWithNoteTask
import com.evernote.util.ServiceLocator
import com.evernote.util.ShortcutAdditionTask
import com.evernote.util.ShortcutHelper
import com.evernote.util.StorageMemoryUtils
import com.evernote.util.SyncUtils
import com.evernote.util.SystemServices
import com.evernote.util.TabletUtils
import com.evernote.util.StringUtils
import com.evernote.util.TimeUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtils
import com.evernote.util.WorkspaceFetcher
import com.evernote.util.shortcuts.ShortcutDeletionTask
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.EldarenMainActivity
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.home.view.HomeNoteListSelectMenuView
import com.obnevio.login.LoginUtils
import com.obnevio.main.activity.MainActivity
import com.obnevio.main.bean.MainRxBean
import com.obnevio.mindmap.generate.MindmapGenerator
import com.obnevio.notebook.activity.NotebookActivity
import com.obnevio.retrofit.error.ApiError
import com.obnevio.retrofit.error.BspErrors
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.velvitra.dbhelperwrapper.SpaceNoteDbHelper
import com.obnevio.velvitra.dbhelperwrapper.VelviTraDbHelperWrapper
import com.obnevio.velvitra.request.SpaceNoteRequest
import decor.EmptyViewDecorator
import component.ComponentRegistry
import drawer.DrawerController
import eldaren.nav.EldarenIntents
import engine.AccountEngine
import engine.AccountEngineListener
import engine.ViewPlacement
import bus.RxBus as EventDispatcher
import reminder.FilterMode
import io.reactivex.internal.functions.Functions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.operators.single.SingleFromCallable
import io.reactivex.schedulers.Schedulers
import lifecycle.LifecycleTransformers as LifecycleBinder
import sync.NotifyMode
import locking.ResourceLocker
import logging.Logger2 as Logger
import logging.TaggedLogger
import messagestore.ContextType as MessageSourceType
import observer.SimpleObserver
import org.json.JSONException
import org.json.JSONObject
import text2.LogFormat as LogOutlines
import placement.Placement
import placement.PlacementOptions
import prompt.TutorialPrompt
import reminder.ReminderUpdater
import lifecycle.LifecycleTransformers
import io.reactivex.functions.BiConsumer
import io.reactivex.plugins.RxJavaPlugins
import share.NoteType
import messagestore.ContextType as ShareItemType
import space.SpaceNoteHelper
import strings.StringBuilders as MessageBuilder
import sync.SyncClient
import text2.ConstantUtils
import text2.LogFormat
import tiers.NoteMetadata
import tiers.ServiceLevel
import reporting.ErrorReporter
import twopane.TwoPaneHelper
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.Volatile
import kotlin.math.min

/**
 * Displays a list of notes.
 *
 * Clients can override this class to provide custom note lists.
 *
 * Fragment containing 0-many grouped Evernote notes
 *
 * Show list of notes for a given notebook, tag, etc.
 *
 * Fragment for presenting notes, with various options to specify the data set.
 */
open class NoteListFragment : EvernoteFragment(), ListSelectionHelper.ListSelectionListener,
    ConnectionHelper.ConnectionListener, MessageManager.MessageListener, HelpChecklistManager.HelpListener,
    SearchListener, ViewOptionsDialogs.ViewOptionsSource, ProgressAsyncTask.ProgressCallback,
    FreshmanChecker.FreshmanListener {

    interface ItemPositionCallback {
        fun getPosition(helper: NoteListAdapter?, position: Int, key: String?): Int
    }

    @JvmField internal var gtmTests: GtmTestSettings? = null

    protected var infoText: TextView? = null

    protected var bannerShown = false

    lateinit var experimentManager: FirebaseExperiments

    protected var bannerStub: ViewStub? = null

    protected var banner: EvernoteBanner? = null

    /**
     * Action mode context menu:
     */

    protected var contextMenuEnabled = true

    private var messageBadge: MessageNotificationBadge? = null

    protected var messageBanner: MessageBannerHelper? = null

    @JvmField
    protected var disableDefaultBizNbPrompt = false

    protected var emptyView: View? = null

    /**
     * Volatile so a value written on one thread is seen by reads on another.
     */
    @Volatile
    protected var pendingNotebookGuid: String? = null

    protected var helpTask: HelpTask<Void>? by this::mHelpTask

    protected var headerContainer: ViewGroup? = null

    /**
     * Volatile, and saved as SI_ASKED_TO_SET_DEFAULT_BIZ_NB so the prompt state survives
     * recreation.
     */
    @Volatile
    protected var askedToSetDefaultBizNb = false

    private var notebookController: NotebookController? = null

    protected var footerContainer: ViewGroup? = null

    @Volatile
    protected var pendingNotebookInfo: NoteMetadata? = null

    protected var progressOffsetSet: Boolean = false

    protected var statusText: TextView? = null

    @JvmField
    var skittles: SkittleController? = null

    var listPosition: Int = 0

    protected var tutorialActive: Boolean = false

    private var headerSelectBar: HomeHeaderSelectBarView? = null

    @JvmField
    var launchIntent: Intent? = null

    protected var deferredIntent: Intent? = null

    private var noteStoreUrl: String? = null

    @Nullable
    @JvmField
    var noteListAdapter: NoteListAdapter? = null

    protected var loaded: Boolean = false

    protected var skittlesVisible: Boolean = false

    protected var placeholderViews: MutableList<FrameLayout>? = null

    protected var lastSelectedNotebookId: String? = null

    /**
     * Volatile so that writes made on the main thread are visible to other threads reading the
     * state.
     */
    @Volatile
    protected var linkedNotebookState: NoteMetadata? = null

    var displayName: String? = null

    protected var drawerController: DrawerController? = null

    var selectedGuid: String? = null

    protected var drawerListener: DrawerLayout.DrawerListener? = null

    protected var isBusiness: Boolean = false

    private var allowSearchMenu = true

    protected var tutorialPrompt: SkittleTutorialPrompt? = null

    /**
     * Saved as SI_SKITTLE_TUTORIAL_STEP_TRACKED, so the tutorial step is logged only once across
     * recreation.
     */
    protected var hasLoggedFle = false

    protected var filterRegistered: Boolean = false

    protected var filterActive: Boolean = false

    private var currentSpaceSelected: Boolean = false

    protected var includeExtraKey: Boolean = false

    protected var refreshPending: Boolean = false

    private var ignoreScroll = false

    protected var showReminders: Boolean = false

    protected var searchActive: Boolean = false

    protected var embeddedView: CommEngineEmbeddedView? = null

    protected var filterName: String? = null

    protected var accountFilter: String? = null

    protected var emptyTitle: TextView? = null

    /**
     * Volatile so that a write made on the UI thread in onResume is visible to reads from other
     * threads.
     */
    @Volatile
    protected var linkedNotebookGuid: String? = null

    protected var emptyImage: ImageView? = null

    protected var searchQuery: String? = null

    protected var emptyMessage: TextView? = null

    protected var emptyAction: TextView? = null

    protected var noteCountTotal: Int = 0

    var contentLayout: RelativeLayout? = null

    var pendingNoteIndex = -1

    @JvmField
    var listView: ListView? = null

    protected var selectionHelper: ViewOptionsDialogs.OptionsAdapter? = null

    protected var listAnimated: Boolean = false

    protected var collapsingToolbar: CollapsingToolbarLayout? = null

    protected var remindersActionMode: Boolean = false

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

    @JvmField
    protected var filterHelper: NoteCursorHelper? = null

    private var checklistReceiver: BroadcastReceiver? = null

    protected var messageContainer: ViewGroup? = null

    @Nullable
    private var pendingRunnable: Runnable? = null

    protected var messageStub: ViewStub? = null

    protected var firstLoad: Boolean = false

    @JvmField internal var pluralsFormatter: PluralFormatter? = null

    protected var bannerContainer: ViewGroup? = null

    protected var filterKey: String? = null

    @JvmField internal var gtmTestHelper: GtmCoreTests? = null

    protected var listShown: Boolean = false

    /**
     * The application context, not the activity, is kept for building shortcuts.
     */
    private var appContext: Context = Evernote.getAppContext()

    /**
     * This same map is handed to every NoteViewBinder, so cached avatars outlive a recreated
     * adapter.
     */
    protected var avatarCache: MutableMap<String, HashMap<Int, AvatarInfo>> by this::mAvatarCache

    protected var allowSorting: Boolean = false

    protected var displayMode: Int = 1

    /**
     * The last checkbox state per note guid. handleReminderCompletedClick uses it to resolve taps
     * made before the list row reloads.
     */
    protected var flagMap = HashMap<String, Boolean>()

    protected var noteCount: Int = 0

    @JvmField
    protected var notebookOffline = false

    /**
     * -1 means no value; the offline header then omits the size text.
     */
    protected var lastSyncedTime = -1L

    @NonNull
    protected var subscriptionType = FilterMode.NONE

    /**
     * -1 means no floating group header is currently shown.
     */
    var selectedPosition = -1

    protected var contextMenuOpen: Boolean = false

    /**
     * Starts true so the first build loads notebook details.
     */
    protected var accountChanged = true

    @JvmField
    var listAdapter: GroupedListAdapter? = null

    protected var asyncLoader: AsyncTaskHelper? = null

    val lock = Any()

    protected var itemPositionCallback: ItemPositionCallback? = null

    var exited: Boolean = false

    var isLinkedNotebook: Boolean = false

    protected var isReminderList: Boolean = false

    protected var isSharedList: Boolean = false

    protected var isTrash: Boolean = false

    // Whether a delete removes the notes for good: only when the list shows the trash (filter type 15, as restore reads it).
    val deleteNotesOption: Boolean
        get() = filterHelper?.filterType == 15

    protected var isSearchList: Boolean = false

    protected var isTagList: Boolean = false

    var hasMore: Boolean = false

    protected var isLoading: Boolean = false

    protected var isRefreshing: Boolean = false

    protected var showHeader: Boolean = true

    protected var showSnippets: Boolean = true

    protected var firstVisiblePosition: Int = 0

    protected var visibleCount: Int = 0

    /**
     * Set to -1 when no long-pressed row is recorded. onCreateActionMode then falls back to row 0
     * in the trash menu.
     */
    protected var lastLongPressPosition: Int by this::mLastLongPressPosition

    /**
     * Restored under the "NoteListFragment" key. BY_DATE_UPDATED_91 is used when nothing is
     * stored.
     */
    var sortOrder = NoteListAdapter.SortOrder.load(
        "NoteListFragment",
        NoteListAdapter.SortOrder.BY_DATE_UPDATED_91
    )

    protected var listScrollOffset: Int = 0

    protected var listScrollPosition: Int = 0

    protected var sortChanged: Boolean = false

    protected var autoScroll: Boolean = true

    protected var selectedGroup: Int = -1

    @JvmField
    var scrollOffset: Int = 0

    protected var expandedGroups: MutableMap<String, Boolean> =
        HashMap()

    /**
     * Saved under SI_MULTISELECT_REMINDERS_MAP.
     */
    @JvmField
    var selectedLinkedNotes = HashMap<Int, String>()

    /**
     * Keys are list positions and values are note guids, capped at 20 entries by
     * toggleMultiSelectPosition.
     */
    @JvmField
    var selectedNoteGuids: HashMap<Int, String> = HashMap()

    /**
     * Bound to the main looper, so delayed messages such as 10 are handled on the UI thread
     * whichever thread posts them.
     */
    @JvmField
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

    private var doneRefreshingCallback: OEMEngine.OEMEngineInterface = object : OEMEngine.OEMEngineInterface {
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
            LOG.debugWithThrowable("mDropListener - from = " + from + "; to = " + to + "; isActionModeActive() = " + isActionModeActive() + "; mRemindersActionMode = " + remindersActionMode, null as Throwable?)
        }
        // Drags made during a non-reminder action mode are ignored, so reordering cannot happen
        // while notes are selected for some other action.
        if (isActionModeActive() && !remindersActionMode) {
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
            val fromGuid = noteListAdapter!!.getGuid(actualFrom)
            val fromOrder = noteListAdapter!!.getReminderOrder(relFrom)
            val toNotebookGuid = noteListAdapter!!.getNotebookGuid(actualFrom)
            // Dropping on the first row of the group (to - startIndex == 1) or on the last row (==
            // count) takes the top and bottom paths, which have no neighbour on one side.
            val moveToTop = to - infoFrom.startIndex == 1
            val moveToBottom = to - infoFrom.startIndex == infoFrom.count
            val toGuid = noteListAdapter!!.getGuid(actualTo)
            val toOrder = noteListAdapter!!.getReminderOrder(relTo)
            val fromNotebookGuid = noteListAdapter!!.getNotebookGuid(actualTo)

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
                    noteListAdapter!!.shiftReminderOrders(communalTo, infoFrom.startOffset + groupCount - 1, -5000)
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
            handleNewNoteClick2(mActivity, view, true, buttonType)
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
                saveScrollPosition(launchIntent!!)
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

    protected var listViewState = 0

    protected var businessNotebook: NoteMetadata? = null

    @JvmField
    var notebookGuid: String? = null

    @JvmField
    protected var notebookGuid2: String? = null
    protected var hasNotes = false
    protected var notebookGuid3: String? = null
    protected var countLabel: TextView? = null
    protected var headerLabel: String? = null

    protected var subtitleView: TextView? = null
    protected var emptyListText: TextView? = null
    protected lateinit var dataHelper: ListItemHelper

    protected var notebookShareInfo: TextView? = null

    protected var emptyView2: View? = null

    protected var iconView: ImageView? = null

    protected var dateView: TextView? = null

    protected var emptyStub2: ViewStub? = null

    protected var bottomContainer: ViewGroup? = null

    protected var emptyViewStub: ViewStub? = null

    protected var bottomContainer2: ViewGroup? = null
    /**
     * Saved as SI_IS_EMPTY. In onResume it decides whether the empty state is rebuilt.
     */
    protected var isEmpty = false

    protected var hidePrompt = false

    protected var showGroupHeaders = true

    var selectedPosition2 = 0
    protected var footerCount = 0

    /**
     * True only while a tutorial is running and it is the first-launch skittle one; being in any
     * other tutorial gives false.
     */
    private val isInFirstLaunchTutorial: Boolean
        get() {
            val tm: TutorialManager = TutorialManager.INSTANCE
            val currentTutorial: Tutorial? = tm.getCurrentTutorial()
            return tm.isInTutorial() && currentTutorial != null
                    && currentTutorial.getType() === TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE
        }

    /**
     * Actions stay enabled for non-linked notebooks; a linked notebook needs
     * ConvertUtils.canCreateNote to accept businessNotebook.
     */
    private val isActionEnabled: Boolean
        get() {
            return !isLinkedNotebook || ConvertUtils.canCreateNote(businessNotebook)
        }

    private val isSsoSignInRequired: Boolean
        get() {
            // The account is consulted only for filter type 7; a null helper or any other filter
            // means no SSO prompt.
            val filterHelper: NoteCursorHelper? = this.filterHelper
            if (filterHelper != null && filterHelper.getFilterType() == 7) {
                return getAccount().accountInfo.requiresSsoSignIn()
            }
            return false
        }

    var actionModeActive = false

    protected var frameLayouts: MutableList<FrameLayout>? = null

    protected var skittleTutorialPrompt: SkittleTutorialPrompt? = null

    protected var isBusinessNbPublished = false

    protected var isBusinessTag = false

    protected var mIsBusinessStack = false

    protected var mLastPosition = 0

    protected var stateRestored = false

    protected var filterTitle: String? = null

    /** The title the toolbar shows; the list's own title goes to the header views. */
    protected var screenTitle: String? = null

    protected var cardStub: ViewStub? = null

    protected var emptyStateShown = false

    protected var isPrimary = false

    protected var dragInProgress = false

    protected var createShortcutMode = false

    protected var hideHeader = false

    protected var reloadPending = false

    protected var listMode = 0
    protected lateinit var emptyMessageView: TextView
    internal var disableSwipeRefresh = false
    protected var messageBannerHelper: MessageBannerHelper? = null
    protected lateinit var contentContainer: ViewGroup
    protected var floatingHeader: ViewGroup? = null
    protected var listHeaderTitle: TextView? = null

    /*
     * Cleared when the reminder result is received.
     */
    protected var reminderCreationInProgress = false
    protected var infoTextView: TextView? = null
    var listContainer: ViewGroup? = null
    var viewOptions = 0
    protected var toolbar2: Toolbar? = null

    /** Shown while action mode is active  */
    protected var actionModeOverlay: View? = null
    protected var reminderNoteGuid: String? = null
    protected var reminderNotebookGuid: String? = null
    protected var actionState: ListActionState? = null
    protected var showSelection = false
    protected var needsSortRefresh = true

    val isNoteListDragging: Boolean
        get() {
            // This is false when the list is missing or is not a DragSortListView.
            val obj = listView
            return obj != null && obj is DragSortListView && obj.isDragging()
        }
    @Volatile
    protected var loadingInProgress: Boolean = false
    protected var actionModeController: TutorialPrompt? = null
    protected var actionModeListener: SkittlePrompt? = null
    protected var excludeLinked: Boolean = false

    fun isSelectionActive(): Boolean =
        filterHelper != null && filterHelper!!.isActive()

    fun isSelectionReady(): Boolean =
        filterHelper != null && filterHelper!!.state() == 2

    /** The notebook the list shows, when it shows one. */
    fun getNotebookGuid(): String? = filterHelper?.getNotebookGuid()
    var canDeleteNotebook = false
    protected var emailMode = false
    protected var linkedFlag = false
    protected var isSearchPanelVisible = false
    protected var headerCount: Int = 0

    protected fun isSpecialViewType(): Boolean =
        filterHelper != null && isSecondaryAction(filterHelper!!.listType)

    internal var deferredUpdate: Boolean = false
    var contentLoaded: Boolean = false
    protected var fullyExcludeLinkedNotes: Boolean = false
    protected var menuItem: MenuItem? = null

    @set:JvmName("setCountProviderValue")
    protected var countProvider: CountProvider? = null
    var hasFooterSpace: Boolean = false
    protected var mNotebookGuid: String? = null
    protected var notebookEditable = false
    protected var mHasNotes: Boolean = false
    protected lateinit var emptyTitleView: TextView
    protected var viewOptionsHelper: ViewOptionsDialogs.OptionsHelper? = null
    private lateinit var secondaryTitleView: TextView
    protected var mNotebookOffline: Boolean = false
    protected var mLastSyncedTime = -1L
    protected var mListViewState: FilterMode = FilterMode.NONE

    @JvmField
    protected var actionModeEnabled = false
    protected var listOffset = 0
    protected var scrollPending = false

    // selected notes in multi-select mode
    protected val noteMultiSelectMap: HashMap<Int, String> get() = selectedNoteGuids
    protected var listReady = false
    protected var titleTextView: TextView? = null
    protected var subtitleTextView: TextView? = null
    protected var pendingRefresh = false
    protected var messageTextView: TextView? = null
    protected var emptyStateStub: ViewStub? = null
    private var receiver: BroadcastReceiver? = null
    protected var filterInitialized = false

    /**
     * Linked notebooks read from the linked-notes URI, everything else from the notes URI.
     */
    protected fun getListUri(): Uri = if (isLinkedNotebook) ProviderContract.LinkedNotes.CONTENT_URI else ProviderContract.Notes.CONTENT_URI
    var interceptTouch = false
    protected var mbIsCreateShortcut: Boolean = false
    protected var mbHideHeader: Boolean = false
    protected var mbShowGroupHeaders: Boolean = true
    protected var mbShowSelection: Boolean = false
    protected var mbContextMenuEnabled: Boolean = true
    protected var textView: TextView? = null
    /**
     * A concurrent map, because doTask removes and replaces entries in it while other code may be
     * reading it.
     */
    protected var mAvatarCache: MutableMap<String, HashMap<Int, AvatarInfo>> = ConcurrentHashMap()
    internal var mActionModeEnabled: Boolean = false
    protected var mbBizNbPrompt = false
    protected var mbDisableDefaultBizNbPrompt = false
    @Volatile
    protected var mbAskedToSetDefaultBizNb: Boolean = false
    protected var mSelectedPosition2: Int = 0
    protected var mListPosition: Int = 0
    protected var mHelpTask: HelpTask<Void>? = null
    protected var mSelectedGuid: String? = null
    protected var mReminderNoteGuid: String? = null
    protected var mReminderNotebookGuid: String? = null
    private var mSyncReceiver: BroadcastReceiver? = null
    private var mNotebookRenamedReceiver: BroadcastReceiver? = null
    protected var mLastLongPressPosition: Int = -1
    private var notebookRenamedReceiver: BroadcastReceiver? = null

    protected var skittlePrompt: SkittlePrompt? = null
    @set:JvmName("setFastScrollEnabledValue")
    var fastScrollEnabled = false
    // The list's event handler is its MessageHandler (the tree has no other list-event handler class).
    private var listEventHandler: MessageHandler? = null
    protected var emptyListShown = false
    @set:JvmName("setRefreshingValue")
    protected var refreshing = false
    @Volatile
    protected var executorService: ExecutorService = Executors.newSingleThreadExecutor()
    internal var stateFlag = false
    protected var currentNotebookGuid: String? = null
    private var broadcastReceiver: BroadcastReceiver? = null
    protected var viewStub: ViewStub? = null
    internal var gtmTest: GtmTest? = null
    /**
     * A concurrent map, so entries may be added from more than one thread. The inner per-key maps
     * are plain HashMaps.
     */
    protected var avatarInfoCache: MutableMap<String, HashMap<Int, AvatarInfo>> = ConcurrentHashMap()
    protected var useAloneNoteActivity = false
    protected var mIncludeExtraKey = false
    protected var isShortcutActivity = false
    protected var itemCounter = 0

    protected var hasRegisteredReceiver: Boolean = false

    protected var syncPaused: Boolean = false

    /**
     * Starts at 0, so a first sync broadcast carrying usn 0 does not refresh.
     */
    protected var lastUsn: Int = 0
    @JvmField internal var firebaseExperiments: FirebaseExperiments? = null
    protected var displayFlag: Boolean = false
    protected var modeFlag: Boolean = false
    protected var optionFlag: Boolean = false
    protected var countValue: Int = 0
    protected var indexValue: Int = 0
    protected var trashMessageShown = false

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

    /**
     * Logs the first-launch event at most once per fragment instance; pass force to log again
     * after the first time.
     */
    fun trackLaunchEvent(messageKey: NoteListMessages.MessageKey, force: Boolean) {
        if (!hasLoggedFle || force) {
            Tracker.trackEvent("nau", "FLE", messageKey.getLabel(), null)
            hasLoggedFle = true
        }
    }

    @UiThread
    private fun resolveWorkspaceAndUpdateOffline() {
        // Every path ends in updateOfflineBanner, so the banner refreshes whether or not the
        // workspace lookup runs or succeeds. createNotebookParams builds a fresh object on each
        // call, so originalGuid is re-read from the fields or pending intent each time.
        if (isBusiness && createNotebookParams().originalGuid != null) {
            getAccount().getNoteDaoCache().loadByGuid(createNotebookParams().originalGuid!!)
                .onErrorResumeNext(object : io.reactivex.functions.Function<Throwable, io.reactivex.SingleSource<WorkspaceDataObject>> {
                    override fun apply(o2: Throwable): io.reactivex.SingleSource<WorkspaceDataObject> {
                        // Not found locally: fetch the notebook's workspace instead
                        return WorkspaceFetcher.getInstance()
                            .fetchForNotebook(getAccount(), createNotebookParams().originalGuid)
                            .doOnSuccess(WorkspaceFetchSuccessHandler(this@NoteListFragment))
                            .doOnError(WorkspaceFetchErrorHandler(this@NoteListFragment))
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.functions.BiConsumer<WorkspaceDataObject?, Throwable?> {
                    override fun accept(o2: WorkspaceDataObject?, o3: Throwable?) {
                        val workspace: WorkspaceDataObject? = o2 as WorkspaceDataObject?
                        val error: Throwable? = o3 as Throwable?
                        if (workspace != null) {
                            updateOfflineBanner()
                        } else {
                            LOG.infoWithThrowable("No workspace was found for notebook. " + error, null)
                            updateOfflineBanner()
                        }
                    }
                })
        } else {
            updateOfflineBanner()
        }
    }

    @UiThread
    private fun updateOfflineBanner() {
        val view: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        view.setMargins(0, listViewState, 0, 0)
        iconView!!.setVisibility(View.INVISIBLE)
        notebookShareInfo!!.setText("")
        refreshOnStart()
        emptyView2!!.setVisibility(View.GONE)
        emptyView2!!.setOnClickListener(NoteListClickListener(this))

        val builder: StringBuilder = StringBuilder()
        if (notebookOffline) {
            builder.append(mActivity.getString(R.string.available_offline_nb_header))

            // Only touch the switch when its state differs from notebookOffline.
            if (!offlineSwitch!!.isChecked()) {
                offlineSwitch!!.setCheckedDontNotify(true)
            }
        } else {
            builder.append(mActivity.getString(R.string.not_available_offline))

            if (offlineSwitch!!.isChecked()) {
                offlineSwitch!!.setCheckedDontNotify(false)
            }
        }
        // The -1 default, or any negative value, leaves the header without the trailing size text.
        if (lastSyncedTime >= 0L) {
            builder.append(" ")
            builder.append(StorageMemoryUtils.formatCacheSize(lastSyncedTime))
        }
        dateView!!.setText(builder)
        // On tablets this view is always hidden.
        contentView!!.setVisibility(if (TabletUtils.isTablet()) View.GONE else View.VISIBLE)
        updateSearchBarVisibility()
        ActionBarUtils.refreshToolbarShadow(mActivity, this)
    }

    /**
     * Toggles one list position in the multi-select map. A missing view is only logged and the
     * toggle still happens.
     */
    private fun toggleMultiSelectPosition(position: Int, view: View?) {
        if (view == null) {
            LOG.warnWithThrowable("addMultiSelectPosition - view is null", null)
        }

        if (selectedNoteGuids.containsKey(position)) {
            android.support.v4.media.session.SessionUtils.logDebug("multiselect map contains key = ", position, LOG, null)
            // The position that was just long-pressed stays selected on this first toggle and the
            // marker resets to -1, so the next tap on it deselects it.
            if (position != lastLongPressPosition) {
                selectedNoteGuids.remove(position)
            } else {
                lastLongPressPosition = -1
            }
        } else {
            // At most 20 notes can be selected. The 21st add shows a toast and returns before the
            // action mode title is updated.
            if (selectedNoteGuids.size >= 20) {
                ToastUtils.showText(getString(R.string.cannot_select_more_notes_multiselect, 20), Toast.LENGTH_LONG)
                return
            }
            android.support.v4.media.session.SessionUtils.logDebug("adding to multiselect map key = ", position, LOG, null)
            // multi selected notes
            selectedNoteGuids.put(position, noteListAdapter!!.getString(position, 0))
        }
        updateActionModeTitle()
    }

    private fun updateSearchBarVisibility() {
        // The search bar is shown only when an auth token is present.
        contentLayout!!.setVisibility(if (!TextUtils.isEmpty(SessionStore.getAuthToken())) View.VISIBLE else View.GONE)
    }

    /**
     * add or remove the reminder to the note with the specified guid at the
     * specified time
     *
     * @param reminderTime time in ms for the reminder
     * @param noteGuid     the guid of the note we are adding the reminder to
     */
    private fun addReminder(reminderTime: Long, noteGuid: String?, noteTitle: String?) {
        // A positive time adds a reminder; zero or negative removes it. Both branches are posted
        // to uiHandler, so they run on the main thread whatever thread calls this.
        if (reminderTime > 0L) {
            uiHandler.post(object : Runnable {
                override fun run() {
                    val thisCalendar: Calendar = Calendar.getInstance()
                    thisCalendar.setTimeInMillis(reminderTime)
                    val time: Date = thisCalendar.getTime()
                    // A failure while starting the task undoes the progress indicator shown just
                    // above and reports the failure with a toast.
                    try {
                        val timeMillis: Long = time.getTime()
                        LOG.debugWithThrowable("reminder:adding:" + timeMillis, null)
                        setWindowFocusProgress(true)
                        ReminderAsyncTask(Evernote.getAppContext(), getAccount(), noteGuid, noteTitle,
                                ReminderAddCallback(this@NoteListFragment, timeMillis, false))
                                .addReminder(timeMillis, true, true, false)
                    } catch (e: Exception) {
                        setWindowFocusProgress(false)
                        ToastUtils.show(R.string.operation_failed, 1, 0)
                        LOG.errorWithThrowable("reminder could not be added:", e)
                    }
                }
            })
        } else {
            uiHandler.post(object : Runnable {
                override fun run() {
                    Tracker.trackEventWithValue("reminder", "reminder_action", "remove_date", 0L)
                    removeReminder(noteGuid, noteTitle, true, R.string.reminder_date_removed)
                }
            })
        }
    }

    /**
     * A null argument leaves that property as it is. The change is posted, and it is dropped if
     * the fragment has detached by the time it runs.
     */
    private fun setSkittleVisibility(visibility: Int?, enabled: Boolean?) {
        uiHandler.post(object : Runnable {
            override fun run() {
                if (isAttachedToActivity) {
                    val controller: SkittleController? = skittles
                    if (controller != null) {
                        if (visibility != null) {
                            controller.setVisibility(visibility)
                        }
                        if (enabled != null) {
                            skittles!!.setEnabled(enabled)
                        }
                    }
                }
            }
        })
    }

    private fun startMoveNotesCheck(currentAccount: AbstractAccount, targetAccount: AbstractAccount, selectedGuids: HashMap<Int, String>, isSameAccount: Boolean, notebookGuid: String?, notebookName: String?, sameUser: Boolean, label: String?) {
        // Clearing pendingRunnable first means a deferred move check cannot run again after this
        // one starts.
        pendingRunnable = null
        val task: MoveNotesPreCheckAsyncTask = MoveNotesPreCheckAsyncTask(this, currentAccount, targetAccount, noteListAdapter, selectedGuids, isSameAccount, notebookGuid, notebookName, sameUser,
                MoveNotesCallback(this, selectedGuids, currentAccount, targetAccount, isSameAccount, notebookGuid, notebookName, sameUser, label))
        // Runs on the thread pool executor, so it does not queue behind other AsyncTasks on the
        // serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(0))
    }

    /**
     * Checks if every selected note can be moved
     */
    private fun canMoveSelectedNotes(): Boolean {
        val listHelper: ListSelectionHelper? = noteListAdapter
        if (listHelper == null || listHelper.isEmpty) {
            return false
        }

        val positions: HashMap<Int, String>? = selectedNoteGuids
        if (positions != null) {
            for (pos in positions.keys) {
                if (!noteListAdapter!!.isSelectable(pos)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * A null intent is ignored. isLinkedNotebook is passed in the isSameAccount slot and the
     * intent's linked flag in the sameUser slot.
     */
    internal fun handleNotebookIntent(data: Intent?, guidPosition: Map<Int, String>) {
        if (data == null) {
            return
        }
        val isSameUser: Boolean = isLinkedNotebook
        val notebookGuid: String? = data.getStringExtra("EXTRA_NB_GUID")
        val notebookTitle: String? = data.getStringExtra("EXTRA_NB_TITLE")
        val linked: Boolean = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)
        val business: Boolean = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false)
        val currentAccount: AbstractAccount = getAccount()
        val targetAccount: AbstractAccount? = ServiceLocator.accountManager().getAccountFromIntent(data)

        // If no account came through the intent, assume the current one.
        val targetAccount2: AbstractAccount
        if (targetAccount != null) {
            targetAccount2 = targetAccount
        } else {
            targetAccount2 = currentAccount
        }

        val accountInfo: AppAccountInfo = targetAccount2.accountInfo
        // Business targets are labelled with the business name; all others with the email text.
        val label: String? = if (business) accountInfo.getBusinessName() else accountInfo.getEmail()

        // Copies the selection so later changes to the caller's map do not affect the queued
        // check.
        val selectedGuids: HashMap<Int, String> = HashMap(guidPosition)

        // Without an adapter the check is deferred. Only the latest request is kept, because a
        // newer one overwrites pendingRunnable.
        if (noteListAdapter != null) {
            startMoveNotesCheck(currentAccount, targetAccount2, selectedGuids, isSameUser, notebookGuid, notebookTitle, linked, label)
        } else {
            // No adapter yet; defer the check.
            pendingRunnable = object : Runnable {
                override fun run() {
                    startMoveNotesCheck(currentAccount, targetAccount2, selectedGuids, isSameUser, notebookGuid, notebookTitle, linked, label)
                }
            }
        }
    }

    private fun setListAdapterFlag(flag: Boolean) {
        val adapter: GroupedListAdapter? = listAdapter
        if (adapter != null) {
            adapter.setSelectionMode(flag)
        }
    }

    private fun updateSkittleState() {
        if (skittles == null) {
            return
        }
        // Outside a cooperation space the skittles are always hidden. Inside one they are shown,
        // and the enabled state is set only once selection is ready.
        if (!isCooperationSpace) {
            setSkittleVisibility(View.GONE, null)
            return
        }
        if (isSelectionReady()) {
            setSkittleVisibility(View.VISIBLE, isActionEnabled)
        } else {
            setSkittleVisibility(View.VISIBLE, null)
        }
    }

    private fun scheduleRefresh(value: Int, delayMillis: Long, flag: Boolean) {
        if (uiHandler != null) {
            LOG.debugWithThrowable("refresh called -- " + value + " delayMillis = " + delayMillis + " " + AppConfig.getStackTraceString(5), null)
            // Message 5 carries the value in arg1 and the flag as 1 or 0 in arg2 for
            // MessageHandler. The log line includes 5 stack frames to show the caller.
            val message: Message = uiHandler.obtainMessage(5)
            message.arg1 = value
            message.arg2 = if (flag) 1 else 0
            uiHandler.sendMessageDelayed(message, delayMillis)
        }
    }

    private fun updateEmptyState() {
        // Three empty states. The offline test variant shows an upsell, with grey title and green
        // all-caps text. Without an auth token the title and explanatory text are shown. Otherwise
        // only the title is shown and the text is empty.
        if (OfflineNotebooksTest.isShowOnEmptyState()) {
            showEmptyState(null, mActivity.getResources().getDrawable(R.drawable.emptystate_offlinenotebook), R.string.make_this_notebook_offline, mActivity.getString(R.string.upgrade))
            val subtitle: TextView? = subtitleView
            val content: TextView? = emptyListText
            if (subtitle != null && content != null) {
                androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.gray_ac, subtitle)
                androidx.appcompat.graphics.drawable.TextColorUtils.setTextColorRes(mActivity, R.color.new_evernote_green, content)
                emptyListText!!.setAllCaps(true)
            }
        } else if (TextUtils.isEmpty(SessionStore.getAuthToken())) {
            showEmptyState(null, mActivity.getResources().getDrawable(R.drawable.ic_note_list_empty), R.string.help_no_notes_notebook_title, mActivity.getString(R.string.help_no_notes_notebook_text))
        } else {
            showEmptyState(null, mActivity.getResources().getDrawable(R.drawable.ic_note_list_empty), R.string.help_no_notes_notebook_text, "")
        }
        // Outside the offline test the click listener is cleared, so an earlier upsell tap target
        // does not linger.
        if (bottomContainer != null) {
            if (OfflineNotebooksTest.isShowOnEmptyState()) {
                bottomContainer!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (mActivity != null) {
                            val evernoteActivity: EvernoteFragmentActivity = mActivity as EvernoteFragmentActivity
                            val tierIntent: Intent = TierCarouselActivity.createCarouselIntent(account, mActivity, true,
                                    ServiceLevel.PLUS, "rglr_notebook_empty_state_DRDNOTE-24611_plus")
                            TierCarouselActivity.addHighlightedFeatureToIntent(tierIntent, "OFFLINE")
                            evernoteActivity.startActivity(tierIntent)
                        }
                    }
                })
            } else {
                bottomContainer!!.setOnClickListener(null)
            }
        }
    }

    /**
     * Returns true when the SSO banner is showing. The stub is inflated only on first need,
     * because a ViewStub can be inflated just once.
     */
    private fun updateSsoView(): Boolean {
        if (isSsoSignInRequired) {
            if (bottomContainer2 == null) {
                bottomContainer2 = (emptyViewStub as ViewStub).inflate() as ViewGroup
                bottomContainer2!!.findViewById<View>(R.id.enable_sso_sign_in_button).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val activityLauncher: ActivityLauncher = ActivityLauncher(SSOLegacyWebActivity::class.java)
                        activityLauncher.putExtra("SOURCE_KEY", "NoteListFragment")
                        activityLauncher.start(mActivity)
                    }
                })
            }
            bottomContainer2!!.setVisibility(View.VISIBLE)
            return true
        } else {
            val banner: View? = bottomContainer2
            banner?.setVisibility(View.GONE)
            return false
        }
    }

    /**
     * Refresh the skittles according to the given visibility. If the skittles are
     * visible and we are able to show them, animate them.
     */
    private fun refreshSkittleVisibility(visibility: Int) {
        if (skittles == null) {
            LOG.warnWithThrowable("refreshSkittleVisibility - mSkittles is null; aborting", null)
            return
        }

        if (visibility == View.VISIBLE && isCooperationSpace) {
            LOG.debugWithThrowable("refreshSkittleVisibility - setting VISIBLE and sliding in", null)

            setSkittleVisibility(View.VISIBLE, if (isSelectionReady()) isActionEnabled else null)

            // bannerShown is consumed here: the first reveal after it is set animates, and later
            // reveals slide in.
            if (bannerShown) {
                skittles!!.animateShow()
                bannerShown = false
            } else {
                skittles!!.slideIn()
            }
        } else {
            LOG.debugWithThrowable("refreshSkittleVisibility - setting GONE and sliding out", null)
            setSkittleVisibility(View.GONE, null)
            skittles!!.slideOut()
        }
    }

    private fun scrollToSelected() {
        val selectedPosition: Int = selectedPosition2
        val listView: ListView? = this.listView

        // A negative selection or an unknown child position leaves the scroll untouched. It also
        // only scrolls when the child is outside the visible range, so the list does not jump.
        if (selectedPosition < 0 || listView == null) {
            return
        }
        val childPosition: Int = listAdapter!!.getChildPosition(selectedPosition)

        if (childPosition >= 0 && (listView.getFirstVisiblePosition() > childPosition || listView.getLastVisiblePosition() < childPosition)) {
            listView.setSelectionFromTop(childPosition, 0)
        }
    }

    private fun updateEmptyIconVisibility() {
        if (bannerContainer != null && emptyImage != null) {
            // The empty image is shown only when the list is empty and either the device is
            // offline or the prompt is hidden.
            if (isEmpty && (!Broadcaster.isConnected(mActivity) || hidePrompt)) {
                emptyImage!!.setVisibility(View.VISIBLE)
            } else {
                emptyImage!!.setVisibility(View.GONE)
            }
        }
    }

    private fun showEmptyState(iconText: String?, drawable: Drawable?, @StringRes titleRes: Int, text: String?) {
        // The empty layout is inflated once and its views are cached in the fields used below.
        if (bannerContainer == null) {
            bannerContainer = emptyStub2!!.inflate() as ViewGroup
            bottomContainer = bannerContainer!!.findViewById(R.id.empty_list_holder)
            countLabel = bannerContainer!!.findViewById(R.id.empty_list_icon)
            emptyImage = bannerContainer!!.findViewById(R.id.empty_list_image_view)
            subtitleView = bannerContainer!!.findViewById(R.id.empty_list_title)
            emptyListText = bannerContainer!!.findViewById(R.id.empty_list_text)
            EmptyViewDecorator.instance.decorate(getContext(), this, bottomContainer)
        }
        subtitleView!!.setText(titleRes)
        emptyListText!!.setText(text)
        val heightOffset: Int = ScreenUtils.dpToPx(120f)
        bottomContainer!!.setPadding(0, 0, 0, heightOffset)
        // Both indicators are reset first so an icon from a previous state does not remain
        // visible.
        countLabel!!.setVisibility(View.GONE)
        emptyImage!!.setVisibility(View.GONE)
        // iconText wins over drawable. The drawable shows only when the prompt is hidden or the
        // device is offline.
        if (iconText != null) {
            countLabel!!.setVisibility(View.VISIBLE)
            countLabel!!.setText(iconText)
        } else if (drawable != null) {
            emptyImage!!.setImageDrawable(drawable)
            if (hidePrompt || !Broadcaster.isConnected(mActivity)) {
                emptyImage!!.setVisibility(View.VISIBLE)
            }
        }
        bottomContainer!!.setVisibility(View.VISIBLE)
    }

    private fun toListPosition(position: Int): Int {
        val listView: ListView? = this.listView

        // Maps a ListView position to an adapter position by skipping headers. Example: 2 headers
        // and 10 rows give a count of 12, so position 5 maps to 3. Header or footer positions
        // return -1.
        if (listView != null && position >= listView.getHeaderViewsCount() && position < listView.getCount() - listView.getFooterViewsCount()) {
            return position - listView.getHeaderViewsCount()
        }
        return -1
    }

    private fun pickDrawable(@DrawableRes normalRes: Int, @DrawableRes alternateRes: Int): Drawable {
        // Pref.mode set picks alternateRes; otherwise normalRes.
        return mActivity.getResources().getDrawable(if (Pref.mode.value()) alternateRes else normalRes)
    }

    internal fun updateScreenTitle(title: String?) {
        ConstantUtils.logErrorDetail("%%%%%%% updateScreenTitle(): set Toolbar title to:", title, LOG, null)
        // The title is kept in screenTitle; toolbar and collapsing titles are always cleared. The
        // title appears only in the header views, and an empty title leaves those unchanged.
        screenTitle = title
        toolbar!!.setTitle("")
        if (collapsingToolbar != null) {
            collapsingToolbar!!.setTitle("")
        }
        if (TextUtils.isEmpty(title)) {
            return
        }
        if (headerTextView != null) {
            headerTextView!!.setText(title)
        }
        if (headerSelectBar != null) {
            headerSelectBar!!.setNoteBookName(title!!)
        }
    }

    internal fun setListVisibility(visibility: Int) {
        listView?.visibility = visibility
    }

    private fun setLinkedIndicator(linked: Boolean) {
        val selectBar: HomeHeaderSelectBarView? = headerSelectBar
        if (selectBar != null) {
            selectBar.linked = linked
        }
    }

    internal fun createNotebookParams(): NotebookInfoLoader.NotebookInfo {
        val info: NotebookInfoLoader.NotebookInfo = NotebookInfoLoader.NotebookInfo()
        info.linkedBusiness = isLinkedNotebook && hasNotes
        info.name = displayName
        info.label = headerLabel
        // Linked notebooks use notebookGuid; others use notebookGuid3.
        info.guid = if (isLinkedNotebook) notebookGuid else notebookGuid3
        // Falls back to the pending intent's ORIGINAL_NOTEBOOK_GUID extra only when notebookGuid2
        // is null.
        info.originalGuid = if (notebookGuid2 == null) pendingIntent!!.getStringExtra("ORIGINAL_NOTEBOOK_GUID") else notebookGuid2
        return info
    }

    @Nullable
    private fun getItemType(position: Int): ShortcutType? {
        // Position 2 is NOTEBOOK whatever the filter. Filter 1 counts as TAG only with a pending
        // intent lacking TAG_LIST. Filter 5 is STACK, and anything else gives null.
        return if (position == 2) {
            ShortcutType.NOTEBOOK
        } else {
            if (filterHelper!!.getFilterType() == 1 && getPendingIntent() != null && !getPendingIntent()!!.hasExtra("TAG_LIST")) {
                ShortcutType.TAG
            } else {
                if (filterHelper!!.getFilterType() == 5) ShortcutType.STACK else null
            }
        }
    }

    private fun queryLinkedGuid(account: AbstractAccount, targetGuid: String?): String? {
        return account.providerCache.queryGuid(targetGuid, isLinkedNotebook).onErrorResumeNext(Observable.empty()).blockingFirst(null) as String?
    }

    /**
     * Runs only when SCROLL_POSITION is present. A missing top offset defaults to 0.
     */
    private fun restoreScrollPosition(intent: Intent?) {
        if (intent != null && intent.hasExtra("SCROLL_POSITION")) {
            val position = intent.getIntExtra("SCROLL_POSITION", 0)
            val offsetTop = intent.getIntExtra("SCROLL_OFFSET_TOP", 0)
            listView!!.setSelectionFromTop(position, offsetTop)
        }
    }

    // Height of the visible header, otherwise of the first list row that is not a section header row.
    private fun getFirstItemHeight(): Int {
        if (headerContainer?.visibility == View.VISIBLE && headerContainer!!.height > 0) {
            return ViewUtils.getVisibleHeight(headerContainer)
        }
        val listView = listView!!
        for (i in 0 until listView.childCount) {
            val childAt = listView.getChildAt(i)
            if (childAt != null && childAt.height > 0) {
                val isSectionHeaderRow = childAt is ViewGroup && childAt.childCount != 0
                        && childAt.getChildAt(0).id == listHeaderTitle!!.id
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
                actionModeActive = getAccount().isBusinessLoggedIn()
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
                            noteCursorHelper.setFilterGuids(getAccount().contentHelper().getOwnNotebookGuids(getAccount().userId))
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
                                listViewState = if (!TabletUtils.isTablet()) {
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
                                        ServiceLocator.accountManager().getAccount().isBusinessLoggedIn()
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
                    if (extras.getLong("ExtraThreadId", -1L) > 0L && getAccount().info().isWorkChatEnabled()) {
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
                headerSelectBar?.bundle = extras ?: Bundle()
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
                val defaultOrder = NoteListAdapter.SortOrder.BY_DATE_UPDATED_91
                // Sort order is reloaded for every new filter. Size sorting is not kept for
                // primary lists, and notebook A-Z sorting is not kept when isSelectionReady() is
                // true. Both fall back to BY_DATE_UPDATED_91.
                sortOrder = NoteListAdapter.SortOrder.load("NoteListFragment", defaultOrder)
                if (isPrimary && sortOrder == NoteListAdapter.SortOrder.BY_NOTE_SIZE) {
                    LOGGER.warnWithThrowable(
                        "handleIntentInternal - mIsLinked is true and sorting by size; defauling to sorting by recently updated",
                        null
                    )
                    sortOrder = defaultOrder
                }
                if (isSelectionReady() && sortOrder == NoteListAdapter.SortOrder.BY_NOTEBOOK_AZ) {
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
                updateScreenTitle(if (isReminderList) getTitleText() else title)
                if (isAttachedToActivity() && !hideHeader
                    && !ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.NEW_DRAWER, getAccount())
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
                        if (getAccount().notebookCache.shortcutMap().size > 0) {
                            shortcutSyncType = R.string.shortcut_first_launch_synced_title
                            shortcutSyncDescription = R.string.shortcut_first_launch_synced_summary
                        } else {
                            shortcutSyncType = R.string.shortcut_first_launch_title
                            shortcutSyncDescription = R.string.shortcut_first_launch_summary
                        }
                        // A ViewStub can be inflated only once, so the banner is kept and reused
                        // after the first inflation.
                        if (banner == null) {
                            banner = emptyStub!!.inflate() as EvernoteBanner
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
                    linkedNotebookGuid = getAccount().info().getDefaultBusinessNotebookGuid()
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
        if (TabletUtils.isTablet()) {
            val activity = mActivity
            if (activity is TabletMainActivity && activity.getFragmentStackSize() >= 1
                && (mActivity as TabletMainActivity).isDetailPaneShown()
            ) {
                val context = appContext
                val intent = Intent(context, EldarenMainActivity::class.java).putExtra("FRAGMENT_ID", 300)
                intent.putExtra("GUID", -1)
                mActivity.handleFragmentAction(null, intent, 0, null)
            }
        }
    }

    /**
     * Inflates the note list layout, wires up the toolbar, list headers and notebook cover,
     * and restores the saved state.
     */
    protected open fun createView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
        hidePrompt: Boolean
    ): View? {
        LOG7.infoWithThrowable("init()", null)
        dragInProgress = true
        this.hidePrompt = hidePrompt
        containerView = container

        listContainer = inflater.inflate(R.layout.note_list_layout, container, false) as ViewGroup

        collapsingToolbar = listContainer!!.findViewById<AppBarLayout>(R.id.app_bar_layout).findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        toolbar2 = listContainer!!.findViewById(R.id.toolbar)
        headerTextView = toolbar2!!.findViewById(R.id.toolbar_title)
        if (getAttachedActivity() is MainActivity) {
            headerTextView!!.setOnClickListener {
                NotebookActivity.launch(context!!, false)
            }
        }
        initToolbar(toolbar2!!)
        val dimen: Int
        val resId: Int
        // Inside MainActivity the title gets a start margin from resources and the home overflow
        // icon. Elsewhere the margin is 0 and the green icon is used.
        if (mActivity is MainActivity) {
            resId = R.drawable.ic_more_home
            dimen = (mActivity as EvernoteFragmentActivity).resources.getDimensionPixelSize(R.dimen.note_list_toolbar_title_margin_start)
        } else {
            resId = R.drawable.ic_more_green
            dimen = 0
        }
        val marginLayoutParams = (headerTextView!!.layoutParams as Toolbar.LayoutParams)
        marginLayoutParams.marginStart = dimen
        headerTextView!!.layoutParams = marginLayoutParams
        // Outside MainActivity the title's compound drawables are removed.
        if (mActivity !is MainActivity) {
            headerTextView!!.setCompoundDrawables(null, null, null, null)
        }
        toolbar2!!.overflowIcon = resources.getDrawable(resId, null)

        setupRefreshLayout(listContainer!!.findViewById<View>(R.id.pull_to_refresh_container) as SwipeRefreshLayout, this)
        listView = listContainer!!.findViewById<View>(R.id.note_list_listview) as DragSortListView
        if (getAttachedActivity() is MainActivity) {
            val obj = listView
            // The select bar is added only inside MainActivity, and only when the list is tagged
            // "HomeNoteListView". Because it is added before the other headers, it becomes the
            // first header row.
            if ((obj is DragSortListView) && obj.tag != null && (obj.tag.toString() == "HomeNoteListView")) {
                headerSelectBar = HomeHeaderSelectBarView(requireContext())
                listView!!.addHeaderView(headerSelectBar)
            }
        }
        registerForContextMenu(listView!!)

        // The options adapter is created only once and is kept when the view is recreated.
        if (selectionHelper == null) {
            selectionHelper = ViewOptionsDialogs.createOptionsAdapter(mActivity, this, NoteListSortListener(this))
        }

        // Header order decides header positions. It is the optional select bar, then displayMode
        // frame rows, then contentContainer.
        addHeaderLayouts()

        messageBannerHelper = MessageBannerHelper(
                mActivity, account,
                R.string.card_subscribe_to_reminders_title,
                R.string.card_subscribe_to_reminders_body,
                R.raw.ic_reminder)
        // The reminder banner cannot be closed by the user.
        messageBannerHelper!!.setCloseEnabled(false)

        contentContainer = FrameLayout(mActivity)
        contentContainer.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        listView!!.addHeaderView(contentContainer)

        messageBannerHelper!!.setListener(NoteListActionCallback(this))

        actionModeOverlay = listContainer!!.findViewById(R.id.action_mode_overlay)
        actionModeOverlay!!.isSoundEffectsEnabled = false
        emptyStub2 = listContainer!!.findViewById(R.id.empty_view)
        emptyViewStub = listContainer!!.findViewById(R.id.enable_sso_view)
        emptyMessageView = listContainer!!.findViewById(R.id.empty_picker_view)
        emptyStub = listContainer!!.findViewById(R.id.shortcuts_stub)

        val sharedPreferences = PreferenceHelper.getPackagePreferences(mActivity)
        val listItemHelper = dataHelper
        // dataHelper must already be set before this runs. Both reminder flags default to true
        // when no preference is stored.
        dataHelper = listItemHelper!!.withReminderOptions(listItemHelper.getBaseOptions(), sharedPreferences.getBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", true), sharedPreferences.getBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", true))
        sharedPreferences.getBoolean("NoteListFragmentHIDE_REMINDERS", true)
        viewOptions = sharedPreferences.getInt("NoteListFragmentVIEW_OPTIONS", 6)
        needsSortRefresh = true
        Calendar.getInstance()
        Tracker.trackEvent("internal_android_view_opts", "NoteListSortOrder", sortOrder.name, 0L)
        // An empty bundle is handled like a missing one, so every field keeps its current value.
        if (savedInstanceState != null && !savedInstanceState.isEmpty) {
            disableDefaultBizNbPrompt = savedInstanceState.getBoolean("SI_DISABLE_DEFAULT_BIZ_NB_PROMPT")
            hideHeader = savedInstanceState.getBoolean("SI_HIDE_HEADER")
            showGroupHeaders = savedInstanceState.getBoolean("SI_SHOW_GROUP_HEADERS", true)
            showSelection = savedInstanceState.getBoolean("SI_SHOW_SELECTION", false)
            pendingIntent = savedInstanceState.getParcelable<Parcelable>("SI_INTENT") as Intent?
            selectedPosition2 = savedInstanceState.getInt("SI_SELECTED_POSITION", 0)
            selectedGuid = savedInstanceState.getString("SI_SELECTED_GUID")
            contextMenuEnabled = savedInstanceState.getBoolean("SI_CONTEXT_MENU_ENABLED", true)
            // A missing list position restores as -1, not the field's default of 0.
            listPosition = savedInstanceState.getInt("SI_LIST_POS", -1)
            reminderNoteGuid = savedInstanceState.getString("SI_REMINDER_NOTE_GUID")
            reminderNotebookGuid = savedInstanceState.getString("SI_REMINDER_NB_GUID")
            // The saved note map replaces the current one only when it is present and non-empty.
            val serializable = savedInstanceState.getSerializable("SI_MULTISELECT_NOTE_MAP") as HashMap<Int, String>?
            if (serializable != null && !serializable.isEmpty()) {
                selectedNoteGuids = serializable
            }
            // Unlike the note map above, this map is replaced even when the saved value is absent
            // (by an empty map).
            selectedLinkedNotes = savedInstanceState.getSerializable("SI_MULTISELECT_REMINDERS_MAP") as HashMap<Int, String>? ?: HashMap()
            hasLoggedFle = savedInstanceState.getBoolean("SI_SKITTLE_TUTORIAL_STEP_TRACKED", false)
            reminderCreationInProgress = savedInstanceState.getBoolean("SI_REMINDER_CREATION_IN_PROGRESS", false)
            notebookOffline = savedInstanceState.getBoolean("SI_NOTEBOOK_OFFLINE", false)
        }
        contentLayout = listContainer!!.findViewById(R.id.notebook_cover_holder)
        // The cover is inflated with contentLayout as parent for its layout params but is not
        // attached. It is added explicitly further down.
        contentView = mActivity.layoutInflater.inflate(R.layout.notebook_cover_layout, contentLayout, false)

        notebookShareInfo = contentView!!.findViewById(R.id.notebook_share_info)
        val accountName = contentView!!.findViewById<View>(R.id.account_name) as TextView
        iconView = contentView!!.findViewById(R.id.notebook_share_icon)
        emptyView2 = contentView!!.findViewById(R.id.notebook_share_container)
        offlineSwitch = contentView!!.findViewById(R.id.nb_cover_offline_switch)
        dateView = contentView!!.findViewById(R.id.nb_cover_offline_nb_mbs)
        val toggleListener = NoteListOfflineToggleListener(this)
        offlineSwitch!!.setOnCheckedChangeListener(toggleListener)

        contentLayout!!.addView(contentView)
        updateSearchBarVisibility()
        ViewUtils.setShadow(mActivity, contentLayout!!.parent as View, true)

        floatingHeader = listContainer!!.findViewById<ViewGroup>(R.id.scroll_hdr)
        listHeaderTitle = floatingHeader!!.findViewById(R.id.list_header_title)

        listView!!.visibility = View.VISIBLE
        setupListView()
        return listContainer
    }

    protected fun openNotebookPicker() {
        val intent = Intent(mActivity, NotebookPickerActivity::class.java)
        // The picker shows co-space and manager-space entries but does not allow switching
        // accounts.
        intent.putExtra("EXTRA_SHOW_CO_SPACE", true)
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
        intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true)
        dispatchFragmentAction(this, intent, 8, null)
    }

    open fun removeNoteSelection(itemId: String) {
        flagMap.remove(itemId)
    }

    protected fun addHeaderLayouts() {
        frameLayouts = ArrayList()
        // Each call builds a new list with one wrapping FrameLayout header per display mode. With
        // the default displayMode of 1, that is one header.
        for (i in 0 until displayMode) {
            val layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val child = FrameLayout(mActivity)
            child.layoutParams = layoutParams
            frameLayouts!!.add(child)
            listView!!.addHeaderView(child)
        }
    }

    /**
     * Opens the notebook picker for the selected notes, preselecting their notebook when they
     * all share one and passing the co-space state of the selection.
     */
    fun moveNotesToNotebook() {
        val intent = Intent(mActivity, NotebookPickerActivity::class.java)
        // The loop stops at the first note whose notebook differs. Restrictions are read only for
        // the first note's notebook.
        val mapKeys = selectedNoteGuids!!.keys.iterator()
        var oneNotebookGuid: String? = null
        var multipleNotebooksSelected = false
        var oneNotebookRestrictions = -1
        while (mapKeys.hasNext()) {
            val key = mapKeys.next()
            val killListFragment = noteListAdapter!!.getNotebookGuid(key)
            if (oneNotebookGuid == null) {
                oneNotebookGuid = killListFragment
                oneNotebookRestrictions = noteListAdapter!!.getNotebookRestrictions(key)
            } else if (oneNotebookGuid != killListFragment) {
                multipleNotebooksSelected = true
                break
            }
        }
        // A notebook is preselected only when every selected note shares one notebook guid.
        if (!multipleNotebooksSelected && oneNotebookGuid != null) {
            intent.putExtra("EXTRA_SELECTED_NB_GUID", oneNotebookGuid)
            // -1 means no restrictions were read, so the extra is left off.
            if (oneNotebookRestrictions != -1) {
                intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", oneNotebookRestrictions)
            }
        }
        val noteGuids = selectedNoteGuids
        if (noteGuids != null) {
            // The move count is the number of map entries. For example, 3 selected notes give 3.
            intent.putExtra("EXTRA_NOTES_MOVE_COUNT", noteGuids.size)
        }
        intent.putExtra("EXTRA_SHOW_CO_SPACE", true)

        if (selectedNoteGuids != null) {
            // Both co-space lookups run on the selected note guids and their results are combined.
            // The combining step stores the switch-disabled flag in ignoreScroll, treating null as
            // false, and passes the first result on unchanged.
            Observable.zip(VelviTraDbHelperWrapper.getVelviTraInfo(ArrayList<String>(selectedNoteGuids!!.values)),
                    VelviTraDbHelperWrapper.isAccountSwitchDisabled(ArrayList<String>(selectedNoteGuids!!.values)),
                    io.reactivex.functions.BiFunction<Any?, Any?, Any?> { pair, switchDisabled ->
                        val result = pair as Pair<*, *>?
                        val disabled = switchDisabled as Boolean?
                        ignoreScroll = disabled ?: false
                        result!!
                    })
                    .subscribe(object : SimpleObserver<Any?>() {
                        override fun onComplete() {
                            // The picker is launched only on completion, so every extra that
                            // onNext adds is already on the intent.
                            dispatchFragmentAction(this@NoteListFragment, intent, 6, null)
                        }

                        override fun onNext(o2: Any) {
                            val pair = o2 as Pair<*, *>?
                            if (pair != null && pair.first != null) {
                                currentSpaceSelected = pair.first as Boolean

                                if (currentSpaceSelected) {
                                    intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", pair.second as String?)
                                }
                            } else {
                                currentSpaceSelected = false
                            }

                            if (currentSpaceSelected) {
                                // This branch runs only when currentSpaceSelected is true, so this
                                // extra is always false here.
                                intent.putExtra("EXTRA_SPACE_DISABLE", !currentSpaceSelected)
                                intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true)
                            } else {
                                val guids = selectedNoteGuids
                                // Empty or missing selection: space stays enabled. More than one
                                // note: always disabled. Exactly one note: disabled only if that
                                // note is a co-space note.
                                val disable = if (guids == null || guids.size == 0) {
                                    false
                                } else if (guids.size > 1) {
                                    true
                                } else {
                                    var velvitra = false
                                    for (noteGuid in guids.values) {
                                        // If the lookup throws, velvitra stays false and the space
                                        // is left enabled.
                                        try {
                                            velvitra = account.velviTraHelper().isVelviTraNote(noteGuid)
                                        } catch (e: java.lang.Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                    velvitra
                                }
                                intent.putExtra("EXTRA_SPACE_DISABLE", disable)
                            }
                            // This is the inverse of the switch-disabled flag captured by the
                            // combining step above.
                            intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", !ignoreScroll)
                        }
                    })
        } else {
            // With no selection map, the picker opens at once with no co-space extras.
            currentSpaceSelected = false
            dispatchFragmentAction(this@NoteListFragment, intent, 6, null)
        }
    }

    fun handleReminderDateChange2(anchorView: View?, reminderPosition: Int) {
        LOG7.debugWithThrowable("handleReminderDateChange()::position=$reminderPosition", null)
        val activity = Intent(mActivity, DateTimePickerActivity::class.java)
        // A date of 0 means the note has no reminder yet, which is tracked as "set_date" instead
        // of "change_date".
        val dateExtra = noteListAdapter!!.getLong(reminderPosition, 20)
        activity.putExtra("EXTRA_DATE", dateExtra)
        reminderNoteGuid = noteListAdapter!!.getString(reminderPosition, 0)
        // This is reset on each call so a notebook guid from an earlier linked-notebook reminder
        // is not reused. It is set only for linked notebooks.
        reminderNotebookGuid = null
        if (isLinkedNotebook) {
            reminderNotebookGuid = noteListAdapter!!.getNotebookGuid(reminderPosition)
        }
        Tracker.trackEvent("reminder", "reminder_action", if (dateExtra == 0L) "set_date" else "change_date", 0L)
        mActivity.handleFragmentAction(this, activity, 4, null)
    }

    /**
     * Updates [disableDefaultBizNbPrompt] from the current account.
     */
    protected fun updateBizNbPrompt() {
        // The prompt is disabled only for an account with a business account but no default
        // business notebook guid. TextUtils.isEmpty treats null and "" alike.
        disableDefaultBizNbPrompt = account.isBusinessLoggedIn() && TextUtils.isEmpty(account.info().getDefaultBusinessNotebookGuid())
    }

    /**
     * Starts the action mode for changing or clearing the selected reminders.
     */
    fun startReminderActionMode() {
        val state = this.actionState
        // Reminder action mode starts only when no secondary list action is running and no action
        // mode is already active.
        if ((state == null || !isSecondaryAction(state.getActionType())) && !isActionModeActive()) {
            val swipeLayout = this.refreshLayout
            // Pull-to-refresh is turned off while reminder action mode is shown.
            swipeLayout?.isEnabled = false
            dismissSkittles()
            // The selection starts empty for each new reminder action mode.
            selectedLinkedNotes!!.clear()
            mActivity.startActionMode(object : ActionMode.Callback {
                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.clear_reminder -> {
                            for ((key, value) in selectedLinkedNotes!!) {
                                // A notebook guid is passed per reminder only for linked
                                // notebooks. Otherwise it is null.
                                val reminderNotebookGuid: String? = if (isLinkedNotebook) noteListAdapter!!.getNotebookGuid(key) else null
                                removeReminder(value, reminderNotebookGuid, false, R.string.reminder_removed)
                            }
                            clearRemovedNotes()
                            return true
                        }
                        R.id.set_date -> {
                            val activity = Intent(mActivity, DateTimePickerActivity::class.java)
                            Tracker.trackEvent("reminder", "reminder_action", "change_date", 0L)
                            // This uses the same request code, 4, as single-reminder date changes,
                            // so both return through the same result path.
                            dispatchFragmentAction(this@NoteListFragment, activity, 4, null)
                            return true
                        }
                        else -> return false
                    }
                }

                override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                    mActivity.setActionMode(mode)
                    mode.menuInflater.inflate(R.menu.reminder_action, menu)
                    // The title starts with a count of 1.
                    mode.title = mActivity.getString(R.string.selected_n, 1)
                    tintMenuIcons(this@NoteListFragment, menu, intArrayOf(R.id.set_date, R.id.clear_reminder))
                    return true
                }

                override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    // Returning false tells the framework the menu was not changed.
                    return false
                }

                // Removed notes are cleared however the mode ends, including after the
                // clear-reminder action has already cleared them.
                override fun onDestroyActionMode(mode: ActionMode) {
                    clearRemovedNotes()
                }
            })

            setActionModeStyle(true, true)
        }
    }

    protected fun startTagEditing() {
        val data: Intent
        val activity = mActivity
        val adapter = noteListAdapter
        // Keys are adapter positions, not GUIDs; every adapter lookup below is by position.
        val selectedNoteIds = selectedNoteGuids.keys
        val isOpeningLinkedNote = isLinkedNotebook
        if (adapter == null || selectedNoteIds == null) {
            TagEditActivity.LOG.errorWithThrowable("generateIntentForMultiNoteTagEditing - one or multiple params are null; returning empty intent", null)
            data = Intent(activity, TagEditActivity::class.java)
        } else if (selectedNoteIds.size == 1) {
            val selectedNoteId = selectedNoteIds.iterator().next()
            // A negative position gives an intent with no GUID or tags rather than querying the
            // adapter.
            if (selectedNoteId < 0) {
                TagEditActivity.LOG.errorWithThrowable("generateIntentForSingleNoteTagEditing - one or multiple params are bad; returning empty intent", null)
                data = Intent(activity, TagEditActivity::class.java)
            } else {
                data = Intent(activity, TagEditActivity::class.java)
                data.putExtra("GUID", adapter.getString(selectedNoteId, 0))
                data.putExtra("TAG_LIST", adapter.getTagNames(selectedNoteId))
                data.putExtra("UPDATE_TAGS", true)
                data.putExtra("HAS_SMART_TAG_FEATURE", false)
                if (isOpeningLinkedNote) {
                    data.putExtra("LINKED_NOTEBOOK_GUID", adapter.getLinkedGuid(selectedNoteId))
                }
            }
        } else {
            data = Intent(activity, TagEditActivity::class.java)
            data.putExtra("NOTE_COUNT", selectedNoteIds.size)
            val noteGuids = ArrayList<String>()
            var prefixIndex = 0
            // Each OLD_TAGS_PREFIX_n index follows the same iteration order as NOTE_GUID_LIST, so
            // tag list n belongs to GUID n.
            for (i in selectedNoteIds) {
                noteGuids.add(adapter.getGuid(i))
                data.putStringArrayListExtra("OLD_TAGS_PREFIX_$prefixIndex", adapter.getTagNames(i))
                ++prefixIndex
            }
            data.putStringArrayListExtra("NOTE_GUID_LIST", noteGuids)
            data.putExtra("UPDATE_TAGS", true)
            data.putExtra("HAS_SMART_TAG_FEATURE", false)
            if (isOpeningLinkedNote) {
                // The linked notebook GUID comes only from the first selected position, so every
                // selected note is assumed to share one linked notebook.
                val guidPos = selectedNoteIds.iterator().next() as Int
                val linkedNotebookGuid = adapter.getLinkedGuid(guidPos)
                data.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid)
            }
        }

        // Request code 1 identifies this tag-editing result when it comes back to the fragment.
        dispatchFragmentAction(this, data, 1, null)
    }

    override fun onSyncStateChanged(isSyncing: Boolean) {
        if (contentLayout != null) {
            // The content layout is shown only while a sync is running.
            if (!isSyncing) {
                contentLayout!!.visibility = View.GONE
            } else {
                contentLayout!!.visibility = View.VISIBLE
            }

        }
    }

    override fun onAsyncResult(nothing: Any?, closedPrematurely: Boolean) {
        val activity = mActivity
        if (nothing !is MultiNoteAsyncTask.Result) {
            return
        }
        // Even when detached, multiselect still ends and the list is refreshed, so the selection
        // does not outlive the task.
        if (!isAttachedToActivity || activity == null) {
            LOG7.warnWithThrowable("onResult(), not attached to activity", null)
            endMultiSelectMode(true)
            val list = listAdapter
            if (list != null) {
                list.setData(noteListAdapter)
                getAdapterCount()
            }
        } else {
            val result = nothing as MultiNoteAsyncTask.Result
            // A task closed early only leaves multiselect, with no result bar and no list refresh.
            if (closedPrematurely) {
                endMultiSelectMode(true)
                return
            }
            when (result.action()) {
                MultiNoteAsyncTask.Action.DELETE,
                MultiNoteAsyncTask.Action.RESTORE,
                MultiNoteAsyncTask.Action.DUPLICATE,
                MultiNoteAsyncTask.Action.EXPUNGE,
                MultiNoteAsyncTask.Action.COPY_NOTE_LINKS,
                MultiNoteAsyncTask.Action.CREATE_SHORTCUTS,
                MultiNoteAsyncTask.Action.REMOVE_SHORTCUTS -> {
                    showAsyncTaskBar(result)
                    LOG7.debugWithThrowable("${result.action()} - result.successes = ${result.successCount()}; result.attempts = ${result.attemptCount()}", null)
                    if (result.action() == MultiNoteAsyncTask.Action.DUPLICATE) {
                        // One copy event is tracked per attempt, not per success; 3 attempts with
                        // 1 failure still log 3 events.
                        var i = 0
                        while (i < result.attemptCount()) {
                            Tracker.trackEvent("SPACE", "copy_note", "copy_note_success", null)
                            i++
                        }
                    }
                    endMultiSelectMode(true)
                    val list = listAdapter
                    if (list != null) {
                        list.setData(noteListAdapter)
                        getAdapterCount()
                    }
                }
                MultiNoteAsyncTask.Action.MOVE -> {
                    showAsyncTaskBar(result)
                    endMultiSelectMode(true)
                    val list = listAdapter
                    if (list != null) {
                        list.setData(noteListAdapter)
                        getAdapterCount()
                    }
                }
                // Undoing a move refreshes the list but leaves multiselect mode as it is.
                MultiNoteAsyncTask.Action.UNDO_MOVE -> {
                    val list = listAdapter
                    if (list != null) {
                        list.setData(noteListAdapter)
                        getAdapterCount()
                    }
                }
                MultiNoteAsyncTask.Action.CREATE_HOME_SHORTCUTS -> {
                    LOG7.debugWithThrowable("${result.action()} - result.successes = ${result.successCount()}; result.attempts = ${result.attemptCount()}", null)
                    endMultiSelectMode(true)
                }
                else -> {
                }
            }
            // On a two-pane tablet the note pane is told how many notes were expunged.
            if (result.action() == MultiNoteAsyncTask.Action.EXPUNGE && TwoPaneHelper.shouldShowTwoPane(activity) && TabletUtils.isTablet()) {
                val singleNoteFragment = activity.mainFragment
                if (singleNoteFragment is SingleNoteFragment) {
                    singleNoteFragment.onNotesExpunged(result.successCount(), false)
                }
            }
            // Runs for every Result action, including those the when ignores.
            onAccountChangedHook()
        }
    }

    override fun onKeyPressed(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes action mode first, then the tutorial prompt; either one consumes the key and
        // stops the skittles from seeing it.
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            val controller = actionModeController
            if (controller != null) {
                val listener = actionModeListener
                if (listener != null) {
                    listener.onClosed(null, false)
                }
                controller.close(true)
                return true
            }
            val skittleTutorial = tutorialPrompt
            if (skittleTutorial != null) {
                skittleTutorial.dismiss(false, false)
                return true
            }
        }
        return skittles != null && skittles!!.onKeyDown(keyCode, event)
    }

    protected fun trackMultiselectAction(action: String) {
        Tracker.trackEvent("internal_android_multiselect_action", action, null, null)
    }

    protected fun updateActionModeOverlayPosition(animate: Boolean) {
        if (!isActionModeActive()) {
            return
        }
        val view = actionModeOverlay ?: return
        val listView = listView!!
        val groupedListAdapter = listAdapter
        // Subtracting header views makes positions line up with the grouped adapter; list header
        // views come out negative and are skipped.
        val firstVisiblePosition = listView.firstVisiblePosition - listView.headerViewsCount
        var lastGuidIndex = -1
        // Finds the last visible child that is a header or section row. The overlay covers
        // everything above the child after it. Example: a section row at child 1 makes child 2 the
        // edge, so the overlay height equals child 2's y.
        for (i in 0 until listView.childCount) {
            val position = firstVisiblePosition + i
            if (position < 0) {
                continue
            }
            val mappedPosition = groupedListAdapter!!.mapPosition(position)
            if (groupedListAdapter.isHeaderItem(mappedPosition) || groupedListAdapter.isSectionItem(mappedPosition)) {
                lastGuidIndex = i
            }
        }
        // If no header or section is visible, lastGuidIndex stays -1 and the edge is child 0.
        if (lastGuidIndex + 1 < listView.childCount) {
            val guidView = listView.getChildAt(lastGuidIndex + 1)
            if (excludeLinked) {
                view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Here the overlay keeps full size and is shifted down instead, clamped so it
                // never starts above the list top.
                view.translationY = Math.max(0.0f, guidView.y)
            } else if (guidView != null && guidView.y >= 0.0f) {
                view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, guidView.y.toInt())
                view.translationY = 0.0f
                view.visibility = View.VISIBLE
                setListAdapterFlag(true)
            } else {
                // A row scrolled above the top has negative y, so the overlay hides and the
                // fade-in is skipped.
                view.visibility = View.GONE
                setListAdapterFlag(false)
                return
            }
        } else {
            // When the last visible child is a header or section, the overlay is pushed to the
            // list's bottom edge.
            if (excludeLinked) {
                view.translationY = listView.height.toFloat()
            }
        }
        if (animate) {
            // A failed fade-in is logged and swallowed so the overlay position already set is
            // kept.
            try {
                val anim = AlphaAnimation(0.0f, 1.0f)
                anim.duration = 200L
                view.startAnimation(anim)
            } catch (e: Exception) {
                LOG7.errorWithThrowable("updateActionModeOverlayPosition - exception thrown in animation block", null)
            }
        }
    }

    fun updateNoteList() {
        try {
            if (selectedNoteGuids.size > 0) {
                // Iterates a copy because onNoteListUpdated may change the selection map;
                // containsKey skips entries removed meanwhile.
                val snapshot = HashMap<Int, String>(selectedNoteGuids)
                for ((key, value) in snapshot.entries) {
                    if (!selectedNoteGuids.containsKey(key)) {
                        LOG7.warnWithThrowable("updateNoteList - skipping because updated contains position = $key", null)
                    } else {
                        onNoteListUpdated(this.noteListAdapter, key!!, value)
                    }
                }
            } else if (selectedLinkedNotes.size > 0) {
                val snapshot = HashMap<Int, String>(selectedLinkedNotes)
                for ((key, value) in snapshot.entries) {
                    if (!selectedLinkedNotes.containsKey(key)) {
                        LOG7.warnWithThrowable("updateNoteList - skipping because updated contains position = $key", null)
                    } else {
                        onNoteListUpdated(this.noteListAdapter, key!!, value)
                    }
                }
            } else {
                // With no multiselect entries, the single selected position and GUID are used.
                onNoteListUpdated(this.noteListAdapter, selectedPosition2, selectedGuid)
            }
        } catch (e: Exception) {
            LOG7.errorWithThrowable("updateNoteList - exception thrown updating while in multiselect mode: ", e)
            // Any failure while updating drops out of multiselect so no stale selection remains.
            endMultiSelectMode(true)
        }
    }

    override fun onPrepareMenu(menu: Menu) {
        run {
            val selectAllItem = menu.findItem(R.id.note_list_share)
            if (null != selectAllItem) {
                selectAllItem.isVisible = true
                selectAllItem.isEnabled = false

                if (account.info().isSharingEnabled()) {
                    // A linked notebook enables sharing only when its metadata is present and
                    // forbids neither sharing notes nor creating shared notebooks. With null
                    // metadata the item stays disabled.
                    if (isLinkedNotebook && isSelectionReady() && (null != notebookGuid)) {
                        businessNotebook?.let {
                            val noShareNotes = it.isNoShareNotes
                            val noCreateSharedNotebooks: Boolean = it.isNoCreateSharedNotebooks
                            if (!noShareNotes && !noCreateSharedNotebooks) {
                                selectAllItem.isEnabled = true
                            }
                        }
                    } else if (isLinkedNotebook) {
                        selectAllItem.isVisible = false
                    } else {
                        if (isSelectionReady()) {
                            selectAllItem.isEnabled = true
                        } else {
                            selectAllItem.isVisible = false
                        }
                    }
                }

                val shareSettings = menu.findItem(R.id.share_settings)
                var keepShare = false
                if (selectAllItem.isEnabled) {
                    // keepShare can only be true when the share item ended up enabled.
                    keepShare = if (isBusiness && linkedFlag) {
                        true
                    } else {
                        hasNotes
                    }
                    // When isBusiness and linkedFlag both hold, this sets hasNotes to true for
                    // good. Otherwise hasNotes keeps its value. loadShareCount and the move-to
                    // rule below both read it.
                    hasNotes = keepShare
                    if (isBusiness && linkedFlag) {
                        keepShare = true
                    }
                }
                // Metadata that forbids creating shared notebooks hides share settings, whatever
                // was decided above.
                businessNotebook?.run {
                    if (keepShare && isNoCreateSharedNotebooks) {
                        keepShare = false
                    }
                }
                shareSettings?.isVisible = keepShare

                // With more than one note, a custom action view shows the count, and the item is
                // enabled even if the rules above disabled it. A count of 150 shows "99+", and 42
                // shows "42".
                if (noteCount > 1) {
                    val inflater = LayoutInflater.from(mActivity)
                    val exActionItem = inflater.inflate(R.layout.menu_share_count, null)
                    val layoutParamsExampleAction = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
                    layoutParamsExampleAction.gravity = Gravity.CENTER_VERTICAL
                    exActionItem.layoutParams = layoutParamsExampleAction
                    val count = exActionItem.findViewById<TextView>(R.id.count)
                    if (noteCount > 99) {
                        count.text = "99+"
                    } else {
                        count.text = noteCount.toString()
                    }
                    exActionItem.setOnClickListener(ComposeNoteClickListener(this))
                    selectAllItem.actionView = exActionItem
                    selectAllItem.isEnabled = true
                }

                val icon = selectAllItem.icon
                if (null != icon) {
                    val color = if (mActivity is MainActivity) {
                        R.color.redesign_home_bar_icon
                    } else {
                        R.color.redesign_color_green
                    }
                    // Mutate before tinting so the color filter does not spread to other drawables
                    // sharing the same constant state.
                    icon.mutate()
                    icon.setColorFilter(mActivity.resources.getColor(color), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }

        val listHelper = filterHelper
        // The badge is only considered while selection is not ready and the prompt is not hidden,
        // with the list type 0, 13, 8 or 7 or no helper at all.
        val canGenerateMessage = !isSelectionReady() &&
                (listHelper == null || listHelper.listType == 0 || listHelper.listType == 13 ||
                        listHelper.listType == 8 || listHelper.listType == 7) &&
                !hidePrompt &&
                Pref.MESSAGE_TIPS.value()

        // Created once; later menu preparations reuse the existing badge.
        if (canGenerateMessage && (messageBadge == null) && mActivity != null) {
            messageBadge = MessageNotificationBadge(mActivity)
            messageBadge!!.setOnClickListener(eldarenClickListener)
        }

        run {
            val generateMindmapMenu = menu.findItem(R.id.generate_mindmap)
            generateMindmapMenu?.run {
                val accountManager = ServiceLocator.accountManager()
                // Only status 3 lets the mind map entry show.
                val status = when {
                    // Checks run in order, so an invalid current account hides the entry even when
                    // service access is available.
                    accountManager.account.isInvalid -> 1
                    accountManager.accounts.any { it.isInvalid } -> 2
                    !accountManager.account.info().hasServiceAccess() -> 4
                    else -> 3
                }
                generateMindmapMenu.isVisible = status == 3 && currentNotebookGuid != null
            }
        }


        val moveToMenu = menu.findItem(R.id.move_to)
        if (moveToMenu != null) {
            val f = isSelectionReady() && (ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.WORKSPACES, account) ||
                    CooperationSpaceListFragment.isBannerVisible)
            // When there are no notes, visibility depends only on f.
            moveToMenu.isVisible = if (hasNotes && (isLinkedNotebook || !isSelectionReady() || null == notebookGuid3)) {
                false
            } else {
                f
            }
            var canMoveToContainer = false
            businessNotebook?.let {
                canMoveToContainer = AppUtils.canMoveToContainer(it)
            }
            val inMyNotes = StringUtils.contentEquals(notebookGuid3, account.info().getDefaultNotebookGuid())
            // Enabled outside the default notebook while the banner is visible, or when the
            // notebook metadata allows a container move. Null metadata leaves only the first
            // condition.
            moveToMenu.isEnabled = (CooperationSpaceListFragment.isBannerVisible && !inMyNotes) || canMoveToContainer
        }

        val deleteNotebookMenu = menu.findItem(R.id.delete_notebook)
        if (null != deleteNotebookMenu) {
            // Shown only for a non-linked notebook with a ready selection and notebookGuid3;
            // enabled only when canDeleteNotebook is set.
            if (isLinkedNotebook || !isSelectionReady() ||
                    null == notebookGuid3) {
                deleteNotebookMenu.isVisible = false
            } else {
                deleteNotebookMenu.isVisible = true
                deleteNotebookMenu.isEnabled = false
                if (canDeleteNotebook) {
                    deleteNotebookMenu.isEnabled = true
                }
            }
        }

        if (!Evernote.isBootFlag()) {
            for (id in intArrayOf(R.id.test_settings, R.id.split_test_settings)) {
                val item = menu.findItem(id)
                if (item != null) {
                    item.isVisible = true
                }
            }
        }

        if (isLinkedNotebook && filterActive) {
            val shortcutItem = menu.findItem(R.id.create_android_shortcut)
            if (null != shortcutItem) {
                shortcutItem.isEnabled = false
            }
        }

        run {
            val notificationItem = menu.findItem(R.id.nb_reminder_notifications)
            if (null != notificationItem) {
                // Shown only for a linked notebook with a guid whose metadata allows in-app
                // reminder notifications; null metadata hides it. The title offers to enable while
                // subscriptionType is NONE.
                notificationItem.isVisible = isLinkedNotebook &&
                        notebookGuid != null &&
                        businessNotebook?.let {
                            !it.isNoSetReminderNotifyInApp
                        } ?: false
                notificationItem.setTitle(if (subscriptionType === FilterMode.NONE) R.string.enable_reminder_notifications
                else R.string.disable_reminder_notifications)
            }
        }

        run {
            val allNotes = menu.findItem(R.id.show_all_notes)
            val allLinkedNotes = menu.findItem(R.id.show_all_linked_notes)
            val allAccountNotes = menu.findItem(R.id.show_all_account_notes)
            // The three items are hidden only when all three are present in this menu.
            if (null != allNotes && null != allLinkedNotes && null != allAccountNotes) {
                allNotes.isVisible = false
                allLinkedNotes.isVisible = false
                allAccountNotes.isVisible = false
            }
        }

        run {
            val addShortcut = menu.findItem(R.id.shortcuts)
            val removeShortcut = menu.findItem(R.id.remove_shortcut)
            if (addShortcut != null && removeShortcut != null) {
                var type: ShortcutType? = null
                val shortcuts = account.notebookCache.entries
                filterHelper?.let {
                    type = getItemType(it.listType)
                }

                // Shortcut keys take the form type value, underscore, filterId. A list type with
                // no shortcut type hides both items.
                if (type != null) {
                    filterHelper?.run {
                        if (shortcuts.containsKey(type!!.value + "_" + filterId)) {
                            addShortcut.isVisible = false
                            removeShortcut.isVisible = true
                        } else {
                            addShortcut.isVisible = true
                            removeShortcut.isVisible = false
                        }
                    }
                } else {
                    addShortcut.isVisible = false
                    removeShortcut.isVisible = false
                }
            }
        }

        run {
            // Tag rename and delete appear only for list type 1 outside linked notebooks and only
            // with a filter id.
            val visible = filterHelper?.listType == 1 && !isLinkedNotebook && filterHelper?.filterId != null
            val item = menu.findItem(R.id.rename_tag)
            item?.isVisible = visible
            val delete = menu.findItem(R.id.delete_tag)
            delete?.isVisible = visible
        }

        if (isSelectionActive()) {
            for (id in intArrayOf(R.id.create_android_shortcut, R.id.search)) {
                val item = menu.findItem(id)
                if (item != null) {
                    item.isVisible = false
                }
            }
            val expungeAll = menu.findItem(R.id.empty_trash)
            expungeAll?.run {
                // Empty trash stays visible unless a linked notebook's metadata forbids expunging;
                // a linked notebook with null metadata still shows it.
                isVisible = !isLinkedNotebook || businessNotebook?.let {
                    !it.isNoExpungeNotes
                } ?: true
            }
        }

        menu.findItem(R.id.select_notes)?.run {
            this.isVisible = true
            // Selecting notes is enabled only while the adapter has at least one item.
            this.isEnabled = getAdapterCount() > 0
        }
        menu.findItem(R.id.rename_notebook)?.run {
            var visibility = true
            businessNotebook?.run {
                if (isNoRenameNotebook) {
                    visibility = false
                }
            }
            this.isVisible = visibility
        }

        // Everything after this point, including the promotion item, is skipped when the menu has
        // no search item or the search item has no icon.
        val searchFeature = menu.findItem(R.id.search) ?: return
        val icon = searchFeature.icon ?: return

        if (isSelectionReady()) {
            val showSearch = (!TextUtils.isEmpty(notebookGuid3) || !TextUtils.isEmpty(notebookGuid))
            // In MainActivity the search item is changed only when allowSearchMenu is false;
            // otherwise it keeps its menu defaults.
            if (getHostActivity() is MainActivity) {
                if (!allowSearchMenu) {
                    icon.mutate()
                    icon.setColorFilter(mActivity.resources.getColor(R.color.icons_primary), PorterDuff.Mode.SRC_ATOP)
                    searchFeature.isVisible = showSearch
                }
            } else {
                icon.mutate()
                icon.setColorFilter(mActivity.resources.getColor(R.color.redesign_color_green), PorterDuff.Mode.SRC_ATOP)
                searchFeature.isVisible = showSearch
            }
        } else {
            if (mActivity !is MainActivity) {
                icon.mutate()
                icon.setColorFilter(mActivity.resources.getColor(R.color.redesign_color_green), PorterDuff.Mode.SRC_ATOP)
                searchFeature.isVisible = true
            }
        }
        menu.findItem(R.id.promotion_activity)?.apply {
            if (com.davemorrissey.labs.subscaleview.EldarenUtil.isPromotionActive() && PromotionPreferenceFragment.isPromotionAvailable()) {
                this.isEnabled = true
                var imageUrl: String = ""
                var deeplink: String? = null
                // Invalid JSON is logged and leaves imageUrl empty, which hides the item below. A
                // missing "icon" key gives an empty string with the same result.
                try {
                    val promoConfig: String = ConfigManager.getInstance().getConfig("promotion_entrance", "")
                    val obj = JSONObject(promoConfig)
                    imageUrl = obj.optString("icon")
                    deeplink = obj.optString("deeplink")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Visible only with an icon URL, for a non-premium account with service access,
                // and when the enable flag is on.
                if (!TextUtils.isEmpty(imageUrl) && !account.info().isPremium() &&
                        account.info().hasServiceAccess() &&
                        ConfigManager.getInstance().getConfig("promotion_entrance_enable", false)) {
                    this.isVisible = true
                    Tracker.trackEvent("2020_double_11_promotion", "show_home_lottery_1", "", null)
                    val actionDeeplink: String? = deeplink
                    // Requires the fragment to be attached; context!! throws otherwise.
                    Glide.with(context!!)
                            .load(imageUrl)
                            .into(object : com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                                override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
                                    val drawable = resource
                                    val actionView = this@apply.actionView
                                    // If the item has no action view, the loaded image is dropped.
                                    if (actionView != null) {
                                        actionView.findViewById<ImageView>(R.id.promotion_icon).setImageDrawable(drawable)
                                        actionView.setOnClickListener(NoteListPromoClickListener(PromoBannerCallback(this@NoteListFragment, actionDeeplink)))
                                    }
                                }
                            })
                } else {
                    this.isVisible = false
                }

            } else {
                this.isVisible = false
            }
        }
    }

    /**
     * With no notes, noteCount is reset to 0 without a query. Otherwise the count is fetched
     * asynchronously and bound to the activity's lifecycle. resolveWorkspaceAndUpdateOffline runs
     * after success or failure, and a failure keeps the previous noteCount.
     */
    open fun loadShareCount() {
        if (!hasNotes) {
            noteCount = 0
            resolveWorkspaceAndUpdateOffline()
            return
        }
        val params = createNotebookParams()
        account.providerCache.getShareCount(params.guid, isLinkedNotebook)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleTransformers.bindToActivity(mActivity))
                .subscribe { count, throwable ->
                    if (null == throwable) {
                        noteCount = count as Int
                    } else {
                        LOG7.errorWithThrowable(throwable, null)
                    }
                    resolveWorkspaceAndUpdateOffline()
                }
    }

    override fun onNextChunk(c: ListSelectionHelper?) {
        LOG7.debugWithThrowable("onNextChunk()", null)
        val adapter = noteListAdapter
        // Nothing happens once the fragment has exited or detached, or while either adapter or the
        // helper is null.
        if (!mbIsExited && listAdapter != null && adapter != null && c != null && isAttachedToActivity) {
            // Clamps a selection past the end of the shrunken list to the last row; a count of 5
            // and a position of 7 gives 4. A count of 0 gives -1. A position that is already
            // negative is left alone.
            if (selectedPosition2 >= 0 && (selectedPosition2 >= adapter.count)) {
                setNoteFilter(adapter.count - 1, selectedGuid)
            }

            // The chunk is refreshed only when the list has headers or footers.
            if (headerCount + footerCount > 0) {
                adapter.refreshChunk()
            }
            val msg = uiHandler.obtainMessage(100)
            msg.arg1 = 1
            uiHandler.sendMessage(msg)
        }
    }

    override fun syncAndStartTimer() {
        triggerPullToRefreshSync()
        startRefreshTimer()
        MessageManager.getInstance().refresh()
        // Each call starts a new thread for the account refresh, so the call does not wait for
        // that refresh.
        Thread(RefreshPromotionsRunnable(this)).start()
    }

    override fun onPreRefresh() {
        updateSsoView()
        updateSkittleState()
        onAccountChangedHook()
    }

    // ----------------- Tutorial Stuffs -----------------
    protected open fun createSkittleItem(stepType: HelpChecklistManager.TutorialStepType?, gravity: NoteButtonType?,
                                         showIndex: Int): HelpChecklistManager.TutorialStep? {
        // gravity must not be null. Returns null when that skittle button is absent, so no
        // tutorial step is created.
        val skittleGuideIndex = SkittleUtils.getButtonIndex((gravity)!!)
        if (skittleGuideIndex == -1) {
            LOG7.errorWithThrowable("The skittle button for text note is not present", null)
            return null
        }
        return DelayedDialogCallback(this@NoteListFragment, showIndex, stepType!!)
    }

    override fun getOptionsFlags(): Int {
        return viewOptions
    }


    override fun onPreferenceChanged(prefs: SharedPreferences, key: String?) {
        if ("SYNC_STATUSE" == key || "SYNC_STATUS_FLAGS" == key) {
            uiHandler.post {
                // Posting defers refreshSyncStatus to the main looper instead of running it inside
                // the preference callback. Only these two keys trigger it.
                refreshSyncStatus()
            }
        }
    }

    open fun saveScrollPosition(intent: Intent): Intent {
        // Saves the first visible row and its top offset. A row 12 scrolled 40px off the top saves
        // 12 and -40. With no list both values are 0. The local scrollOffset shadows the field, so
        // the field is not changed.
        val scrollPosition = if (listView != null) listView!!.firstVisiblePosition else 0
        val v = listView?.getChildAt(0)
        val scrollOffset = v?.top ?: 0
        intent.putExtra("SCROLL_POSITION", scrollPosition)
        intent.putExtra("SCROLL_OFFSET_TOP", scrollOffset)
        return intent
    }

    override fun onSkittleChanged(skittles: SkittleController) {
        this.skittles = skittles
        skittles.setClickListener(skittleClickListener)
        updateSkittleState()

        if (actionModeController == null) {
            val tutorialManager = TutorialManager.INSTANCE
            // The fragment registers as tutorial listener only outside action mode and email mode,
            // and only while the current step is SKITTLE_CLICK_PLUS.
            if (tutorialManager.isInTutorial && !emailMode) {
                val currentTutorialStep = tutorialManager.currentTutorialStepImpl
                if (currentTutorialStep != null &&
                        currentTutorialStep.stepType === HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_PLUS) {
                    tutorialManager.currentTutorial.setListener(this)
                }
            }
        }
    }

    protected open fun changeSortCriteria(sortOrder: NoteListAdapter.SortOrder) {
        // Only the note-size sort touches the stored view options; other sort orders change
        // nothing here.
        if (sortOrder === NoteListAdapter.SortOrder.BY_NOTE_SIZE) {
            val prefs = PreferenceHelper.getPackagePreferences(mActivity)

            val viewOptions = prefs.getInt("NoteListFragmentVIEW_OPTIONS", 6)

            // For a linked notebook this check always counts as off, so the options are written
            // back on every note-size sort.
            val isHideNoteSizeON = viewOptions and 16 == 16 && !isLinkedNotebook

            if (!isHideNoteSizeON) {
                LOG7.debugWithThrowable("changeSortCriteria - sorting by note size so adding note size to view options", null)
                // Only this branch updates the viewOptions field; the local of the same name holds
                // the stored value, which defaults to 6 when unset.
                this.viewOptions = FlagUtils.addFlag(viewOptions, 16)
                prefs.edit().putInt("NoteListFragmentVIEW_OPTIONS", this.viewOptions).apply()
            } else {
                LOG7.debugWithThrowable("changeSortCriteria - sorting by note size and note size is already on for view options", null)
            }
        }
    }

    fun showNoteStoreOnTablet() {
        val adapter = noteListAdapter
        // Does nothing off tablets or before the adapter exists.
        if (null == adapter || !TabletUtils.isTablet()) {
            return
        }
        if (mActivity is TabletMainActivity) {
            val tabletMain = mActivity as TabletMainActivity
            if (tabletMain.isDetailPaneShown()) {
                val guid = adapter.getGuid(0)
                val intent = Intent(appContext, EldarenMainActivity::class.java).putExtra("FRAGMENT_ID", 300)
                if (!TextUtils.isEmpty(noteStoreUrl)) {
                    intent.putExtra("NOTE_STOREURL", noteStoreUrl)
                }
                // With a first row and a list, that row is selected and opened unless action mode
                // is active. Otherwise Eldaren is launched instead.
                if (null != guid && null != getListView()) {
                    selectedPosition2 = ListView.INVALID_POSITION
                    onSyncVisibilityChanged(true)
                    if (!isActionModeActive()) {
                        setNoteFilter(0, guid)
                        onItemClick(0, listView)
                    }
                } else {
                    openEldarenOnTablet()
                }
            } else if (tabletMain.getPaneMode() == 1 && tabletMain.isPaneReady()) {
                // In pane mode 1 Eldaren is launched only when the list has no first row.
                if (adapter.getGuid(0) == null) {
                    openEldarenOnTablet()
                }
            }
            // Runs for every tablet branch, including when nothing was opened.
            tabletMain.updateListPane()
        }
    }

    internal open fun moveNotes(fromAccount: AbstractAccount?, toAccount: AbstractAccount?, selectedNoteGuids: HashMap<Int, String>, copy: Boolean, toNotebook: String?, toStack: String?, tagMode: Boolean, tagName: String?) {
        // Only the guids are passed on; the position keys of the map are dropped.
        MoveNotesAsyncTask(this, fromAccount, toAccount, ArrayList(selectedNoteGuids.values), copy, toNotebook, toStack, tagMode, tagName).executeMultiNoteTask()
    }

    final override fun onAccountChangedHook() {
        scheduleRefresh(0, 0L, false)
    }

    /**
     * Removing or moving a selected entry only updates the action mode title when action mode is
     * active and linked notes are not excluded. Otherwise the selection moves to the note's new
     * row, or to a nearby row.
     */
    open fun onNoteListUpdated(adapter: NoteListAdapter?, position: Int, guid: String?) {
        val excludeFromList = isActionModeActive() && !excludeLinked
        if (countProvider != null) {
            // A new thread is started on every list update while a CountProvider is set.
            CursorItemThread(this, countProvider as CountProvider,
                    adapter, position, guid, excludeFromList).start()
        }
        if (showSelection || selectedNoteGuids.size > 0) {
            // see if the selected note is still in the list
            if (guid != null) {
                // With an empty list the selection is cleared on the UI thread, and the method
                // returns before the offline notebook prompt.
                if (noteListAdapter!!.count < 1) {
                    uiHandler.post {
                        LOG7.debugWithThrowable("noteListUpdated - mEntityHelper.getCount() is 0; calling finishActivity()", null)
                        selectedPosition2 = -1
                        selectedGuid = null
                        selectedNoteGuids.clear()
                    }
                    return
                } else {
                    // find in list, searching outwards from the old position
                    val count: Int = noteListAdapter!!.count
                    var found: Int = -1
                    if (count >= 1) {
                        var start: Int
                        if (position < 0) {
                            start = 0
                        } else if (position >= count) {
                            start = count - 1
                        } else {
                            start = position
                        }
                        // Searches outward from the clamped start, one step down and then one step
                        // up per round. Offset 0 checks only start itself. With count 5 and
                        // position 7, start is 4; the loop checks 4, then 3, then 2, 1, 0, and
                        // stops at offset 5 once both ends are out of range.
                        var offset: Int = 0
                        while (true) {
                            if (start - offset < 0 && start + offset > count) {
                                break
                            }
                            if (start - offset >= 0
                                    && guid == noteListAdapter!!.getGuid(start - offset)) {
                                found = start - offset
                                break
                            }
                            if (offset > 0
                                    && start + offset < count
                                    && guid == noteListAdapter!!.getGuid(start + offset)) {
                                found = start + offset
                                break
                            }
                            offset++
                        }
                    }

                    if (found < 0) {
                        // selectedNoteGuids is keyed by list position, so entries are removed and
                        // re-added by index rather than by guid.
                        if (excludeFromList) {
                            // note removed from list
                            selectedNoteGuids.remove(position)
                            updateActionModeTitle()
                        } else {
                            // note no longer in list
                            // select the adjacent one
                            val newPos: Int = if (selectedPosition2 >= noteListAdapter!!.count) noteListAdapter!!.count - 1 else selectedPosition2
                            selectedPosition2 = -1
                            selectedGuid = null
                            uiHandler.post(Runnable {
                                onItemClick(newPos, null)
                                scrollToSelected()
                            })
                        }
                    } else {
                        // A note found at its old position needs no change.
                        if (found != position) {
                            if (excludeFromList) {
                                // note moved to a new position
                                selectedNoteGuids.remove(position)
                                selectedNoteGuids[found] = guid
                                updateActionModeTitle()
                            } else {
                                // note moved to a new position
                                setNoteFilter(found, guid)
                                scrollToSelected()
                            }
                        }
                    }
                }
            }
        }
        val nbGuid: String? = getNotebookGuid()
        // The prompt shows at most once. The flag is set only after the dialog is requested, and
        // only for the notebook stored in OFFLINE_DIALOG_NOTEBOOK_GUID.
        if (nbGuid != null && ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.OFFLINE_NOTEBOOK, account)) {
            val promptShown = Pref.OFFLINE_NOTEBOOK_DIALOG_SHOWN
            if (!promptShown.value() && nbGuid == Pref.OFFLINE_DIALOG_NOTEBOOK_GUID.value()
                    && !notebookOffline
                    && !ScreenUtils.isDialogBlocked(mActivity)) {
                betterShowDialog(2132)
                promptShown.set(true)
            }
        }
    }

    protected open fun bulkMoveReminders(notebookGuid: String?, linkedNotebookGuid: String?, startDate: Long, down: Boolean, delta: Int) {
        val sb: StringBuilder = StringBuilder()
        if (down) {
            sb.append("task_date <= ?")
        } else {
            sb.append("task_date >= ?")
        }
        // Rows come nearest to startDate first, so the loop can stop at the first gap that is wide
        // enough.
        val sortOrder: String = "task_date" + (if (down) " DESC" else " ASC")
        var args: Array<String?>
        var nbUri: Uri
        if (TextUtils.isEmpty(linkedNotebookGuid)) {
            sb.append(" AND notebook_guid= ?")
            nbUri = ProviderContract.Notes.CONTENT_URI
            // The date is passed as a string because selection arguments are strings.
            args = arrayOf("" + startDate, notebookGuid)
        } else {
            sb.append(" AND linked_notebook_guid= ?")
            nbUri = ProviderContract.LinkedNotes.CONTENT_URI
            args = arrayOf("" + startDate, linkedNotebookGuid)
        }
        var c: Cursor? = null
        try {
            if (featureEnabled) {
                LOG7.debugWithThrowable("bulk moving reminders given " + (if (down) "down" else "up") + " with " + startDate + ", and increment is: " + delta, null)
            }

            val cols: Array<String> = arrayOf("guid", "task_date")
            c = account.getProvider().query(nbUri, cols,
                    sb.toString(), args, sortOrder)
            if (c != null && c.moveToFirst()) {
                // One ContentValues is reused for every row, and both keys are overwritten each
                // time.
                val values: ContentValues = ContentValues()
                var count: Int = 0
                var st_date: Long = startDate
                while (true) {
                    val guid: String = c.getString(0)
                    val task_date: Long = c.getLong(1)
                    // Stops at the first reminder already at least delta away from the running
                    // date. Upward, with startDate 100 and delta 10, a reminder at 105 moves to
                    // 120, one at 115 moves to 130, and one at 150 stops the loop. Downward, delta
                    // must be negative for anything to move: every row is <= startDate, so a
                    // positive delta always breaks on the first row.
                    if (( if (down) task_date - st_date <= delta else task_date - st_date >= delta)) break
                    st_date = st_date + delta
                    // the first moved reminder gets one extra increment
                    if (count++ == 0) {
                        st_date = st_date + delta
                    }
                    values.put("task_date", st_date)
                    values.put("dirty", 1)
                    val whereClause: String = "guid" + " = ?"
                    // Each note is locked only around its own update. The unlock runs even if the
                    // update throws, and a failed unlock is logged rather than rethrown.
                    try {
                        ResourceLocker.getInstance().lock(guid)
                        ReminderUpdater.prepareUpdate(account, guid, linkedNotebookGuid != null)
                        account.searchCache.update(nbUri, values, whereClause,
                                arrayOf(guid))
                    } finally {
                        try {
                            ResourceLocker.getInstance().unlock(guid)
                        } catch (ioe: IOException) {
                            LOG7.debugWithThrowable("failed to unlock note we expected to be locked in bulkMoveReminders " + guid, ioe)
                        }

                    }
                    if (!c.moveToNext()) {
                        break
                    }
                }
            }
        } catch (e: Exception) {
            LOG7.errorWithThrowable("error bulk moving note reminder orders", e)
        } finally {
            try {
                if (c != null) {
                    c.close()
                }
            } catch (ignore: Exception) {
            }

        }
    }

    internal open fun onGuidUpdated(old_guid: String?, new_guid: String?) {
        val intent = pendingIntent
        // Acts only when the pending intent filters by type 2 and both guids are known.
        if (intent != null && filterHelper != null && old_guid != null && new_guid != null && 2 == intent.getIntExtra(
                        "FILTER_BY", -1)) {
            val orig_linked_guid: String? = intent.getStringExtra("KEY")
            val orig_nb_linked_guid: String? = intent.getStringExtra(
                    "LINKED_NB")
            LOG7.infoWithThrowable(String.format("onGuidUpdated(): Original(from intent):%s  Old= %s New=%s \nFiltered=%s mNotebookGuid=%s", orig_linked_guid, old_guid, new_guid, filterHelper!!.getFilterKey(), StringBuilder("").append(notebookGuid3).toString()), null)
            if (orig_linked_guid != null && orig_linked_guid == old_guid && new_guid != filterHelper!!.getFilterKey()) {
                // If the intent's key and its linked notebook guid were the same value, the linked
                // notebook guid is replaced with the new guid as well.
                val resolved_linked_notebook_guid: String? = if (orig_linked_guid == orig_nb_linked_guid) new_guid else orig_nb_linked_guid
                filterHelper!!.setFilter(2, new_guid, resolved_linked_notebook_guid)
                if (listAdapter != null) {
                    val activity = mActivity
                    if (activity != null) {
                        (activity as EvernoteFragmentActivity).runOnUiThread {
                            // This runs later on the UI thread, and the fragment may have been
                            // detached by then.
                            if (!isAttachedToActivity()) {
                                return@runOnUiThread
                            }
                            listAdapter!!.setData(null)
                            getAdapterCount()
                            setFloatingHeaderVisibility(View.GONE)
                        }
                    }
                }
                // Marking the account as changed makes the refresh scheduled by
                // onAccountChangedHook rebuild the list.
                accountChanged = true
                onAccountChangedHook()
            }
        }
    }

    protected open fun setSortMode(sortOrder: SortOrder) {
        // Tracking, saving and the refresh message happen only when the order actually changes.
        if (this.sortOrder != sortOrder) {
            Tracker.trackEvent("note_list", "note_list_sort",
                    sortOrder.analyaticsLabel, 0L)
            changeSortCriteria(sortOrder)
            this.sortOrder = sortOrder
            // Saved under the same key that the sortOrder field is loaded from, so the choice
            // survives a new fragment instance.
            SortOrder.save("NoteListFragment", sortOrder)
            uiHandler.sendEmptyMessage(2)
        }
    }

    protected open fun onAdapterItemClick(view: View?, position: Int, id: Long) {
        LOG7.debugWithThrowable("onAdapterItemClick - position = " + position + "; id = " + id, null)
        handleNoteClick(listAdapter!!.getChildId(position), view, false)
    }

    override fun registerSyncActions(filter: IntentFilter) {
        filter.addAction("com.obnevio.action.THUMBNAIL_DONE")
        filter.addAction("com.obnevio.action.SAVE_NOTE_DONE")
        filter.addAction("com.obnevio.action.CHUNK_DONE")
        filter.addAction("com.obnevio.action.CONTENT_DONE")
        filter.addAction("com.obnevio.action.ACTION_SNIPPET_UPDATED")
        filter.addAction("com.obnevio.action.LOGOUT_DONE.V2")
        filter.addAction("com.obnevio.action.NOTE_UPDATED_INTERNAL")
        filter.addAction("com.obnevio.action.NOTEBOOK_UPDATED")
        filter.addAction("com.obnevio.action.NOTEBOOK_UPLOADED")
        filter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_DELETED")
        filter.addAction("com.obnevio.action.SHORTCUTS_UPDATED")
        filter.addAction("com.obnevio.action.SUBSCRIPTIONS_UPDATED")
        filter.addAction("com.obnevio.action.SEARCH_RESULT_RECEIVED")
        filter.addAction("com.obnevio.action.ACTION_EMPTY_TRASH")
        filter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED")
        filter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE")
        filter.addAction("com.obnevio.action.THREAD_STATE_UPDATED")
        filter.addAction("com.obnevio.action.ACTION_TAG_RENAME_DONE")
        filter.addAction("com.obnevio.action.TAG_DELETED")
        filter.addAction("com.obnevio.action.REMINDER_UPDATED")
        // Actions added by addSyncActions are registered in the same filter after the shared set.
        addSyncActions(filter)
    }

    // maps the current filter type to a list icon type
    override fun getListIconType(): Int {
        val helper = filterHelper
        if (helper == null) {
            return 1
        }
        when (helper.getFilterType()) {
            0 -> return 1
            1 -> return 7
            2 -> return 5
            3 -> return 8
            5 -> return 5
            6 -> return 2
            7 -> return 3
            8 -> return 1
            9 -> return 8
            10 -> return 7
            13 -> return 1
            else -> return 9
        }
    }

    @MainThread
    open fun createAdapter2(mediaCursor: NoteListAdapter?, justSet: Boolean) {
        ConstantUtils.logBooleanDetail("createAdapter()::justSet=", justSet, LOG7, null)
        setWindowFocusProgress(false)
        if (mediaCursor == null) {
            LOG7.infoWithThrowable("createAdapter()::mediaCursor == null", null)
            return
        }
        val listView = listView!!
        // Despite the name, this is true when an adapter already exists. That adapter is reused
        // only if it belongs to the current account; otherwise a new one is built.
        val firstCreate: Boolean = listAdapter != null
        if (firstCreate && account == listAdapter!!.account) {
            if (listView.adapter == null) {
                LOG7.debugWithThrowable("createAdapter()::setAdapter called since no adapter was set before", null)
                listView.adapter = listAdapter
            }
            // A reused adapter gets new data unless this call just set it and the group count
            // already matches viewOptions.
            if (!justSet || listAdapter!!.groupCount != viewOptions) {
                LOG7.debugWithThrowable("createAdapter()::notifyDataSetChanged called", null)
                listAdapter!!.setData(mediaCursor)
                getAdapterCount()
            }
        } else {
            // first time setup, or account has changed, make a new adapter
            listAdapter = GroupedListAdapter(mediaCursor,
                    NoteViewBinder(mActivity,
                            account, this, avatarCache, uiHandler,
                            mediaCursor, isLinkedNotebook))
            listView.adapter = listAdapter
            LOG7.debugWithThrowable("createAdapter()::setAdapter called first time or account switch case", null)
            // A SCROLL_POSITION extra in the intent takes precedence over the saved selection.
            // Position 0 needs no restore, since the list starts at the top.
            if (mActivity!!.intent.hasExtra("SCROLL_POSITION")) {
                restoreScrollPosition(mActivity!!.intent)
            } else if (selectedPosition2 > 0) {
                // restore scroll position here
                val positionChild: Int = listAdapter!!.getChildPosition(selectedPosition2)
                if (positionChild >= 0) {
                    listView.setSelectionFromTop(positionChild, 0)
                }
            }
        }
        // When updateSsoView returns true the list stays hidden, and the footer, drag setup,
        // selection and multi-select restore below are all skipped.
        if (updateSsoView()) {
            listView.visibility = View.GONE
            refreshCardViews()
            return
        } else {
            listView.visibility = View.VISIBLE
        }
        // The footer is created and added only once per fragment instance, because footerView
        // stays set afterwards.
        if (footerView == null) {
            footerView = NoteListFooterView(requireContext())

            // Try to be robust in case addFooterView is called twice
            if (listView.footerViewsCount > 0) {
                try {
                    listView.removeFooterView(footerView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            listView.addFooterView(footerView)
        }
        if (listView is DragSortListView) {
            // set drag listener
            val mList: DragSortListView = listView as DragSortListView
            asyncLoader = AsyncTaskHelper(this, mList, listAdapter)
            mList.setFloatViewManager(asyncLoader)
            mList.setOnTouchListener(asyncLoader)
            mList.setDropListener(dropListener)
            // drag and drop is disabled when sorting by reminder date sections
            val enableDragDrop: Boolean = dataHelper.getSortOrder() != SortOrder.BY_REMINDER_DATE_SECTIONS
            if (featureEnabled) {
                LogFormat.appendAndLog(StringBuilder("should enable drag drop: "), if (enableDragDrop) "t" else "f", LOG7, null)
            }
            mList.setDragEnabled(enableDragDrop)
            selectedPosition = -1
            if (firstCreate) {
                listView.isFastScrollEnabled = false
                listView.isFastScrollEnabled = true
            }
        } else {
            LOG7.errorWithThrowable("mListView needs to be an instanceof DragSortListView for use with reminders", null)
        }
        val count: Int = mediaCursor.getNoteCount()
        LOG7.infoWithThrowable("createAdapter()::count=" + count + " mPosition=" + listPosition, null)
        val numItems: Int = mediaCursor.getCount()
        if (selectedPosition2 >= 0) {
            setNoteFilter(selectedPosition2, selectedGuid)
        }
        if (numItems <= 0) {
            setEmptyMode2(true)
        } else {
            setEmptyMode2(false)
            contentLoaded = true
            if (listPosition > 0) {
                LOG7.infoWithThrowable("createAdapter()::set mPosition=" + listPosition, null)
                refreshScrollHeader()
            }
        }
        refreshCardViews()
        refreshToolbarWithMenu(true)
        // restore a multi-select state that was active before
        if (selectedNoteGuids.isEmpty() && selectedLinkedNotes.size <= 0) {
            return
        }
        try {
            if (!selectedNoteGuids.isEmpty()) {
                // startMultiSelectNoteActionMode clears selectedNoteGuids, so a copy is taken first
                // and put back afterwards.
                val selectedNoteGuids: HashMap<Int, String> = HashMap(selectedNoteGuids)
                startMultiSelectNoteActionMode(isSpecialViewType(), false)
                this.selectedNoteGuids = selectedNoteGuids
            } else {
                // startReminderActionMode may reset selectedLinkedNotes, so a copy is taken first
                // and put back afterwards.
                var selectedLinkedNotes: HashMap<Int, String> = HashMap(selectedLinkedNotes)
                startReminderActionMode()
                this.selectedLinkedNotes = selectedLinkedNotes
            }
            updateActionModeTitle()
            listAdapter!!.notifyDataSetChanged()
            getAdapterCount()
        } catch (e: Exception) {
            LOG7.errorWithThrowable("createAdapter - exception thrown restoring multiselect state: ", e)
            endMultiSelectMode(true)
        }
    }

    protected open fun refreshShortcutMenuItems(multiSelectedNotes: Collection<String>) {
        val shortcutSet = account.notebookCache.getCurrentShortcutsSet()
        if (shortcutSet == null) {
            LOG7.warnWithThrowable("refreshAddOrRemoveNoteShortcutsMenuItems - getCurrentShortcutsSet returned null; aborting", null)
            hideMenuItems()
            return
        }
        // Shortcut items are hidden, not left in their old state, whenever either check fails.
        if (!canMoveSelectedNotes()) {
            LOG7.warnWithThrowable("refreshAddOrRemoveNoteShortcutsMenuItems - allMultiSelectedNotesExistOnServer returned false; aborting", null)
            hideMenuItems()
            return
        }
        // With no selected notes this stays false, so Remove is shown and Add is hidden.
        var notAllNotesInShortcutSet: Boolean = false
        for (guid: String in multiSelectedNotes) {
            // Shortcut entries are keyed as the NOTE type value, an underscore, and the note guid.
            if (!shortcutSet.contains(ShortcutType.NOTE.value + "_" + guid)) {
                notAllNotesInShortcutSet = true
                break
            }
        }
        if (notAllNotesInShortcutSet) {
            if (addShortcutMenuItem != null) {
                addShortcutMenuItem!!.isVisible = true
            }
            if (removeShortcutMenuItem != null) {
                removeShortcutMenuItem!!.isVisible = false
            }
        } else {
            if (addShortcutMenuItem != null) {
                addShortcutMenuItem!!.isVisible = false
            }
            if (removeShortcutMenuItem != null) {
                removeShortcutMenuItem!!.isVisible = true
            }
        }
    }

    interface CountProvider {
        fun resolveIndex(adapter: NoteListAdapter?, position: Int, guid: String?): Int
    }

    /** The promo menu item's link and the fragment that opens it (read by NoteListPromoClickListener). */
    class PromoBannerCallback(@JvmField val outer: NoteListFragment, @JvmField val url: String?)

    /**
     * Places the refresh spinner's end point at the content height plus half the visible header
     * height, e.g. 800 + 120 / 2 = 860 px. Only applies when a notebook selection is ready.
     */
    override fun onRefreshEnded() {
        if (isSelectionReady()) {
            val contentTop = contentView!!.height;
            val centerVal: Int = getFirstItemHeight() / 2;
            refreshLayout!!.setProgressViewEndTarget(true, centerVal + contentTop);
        }
    }

    protected open fun createHomeShortcuts() {
        CreateHomeShortcutsAsyncTask(this, account, getSelectedNoteGuidList(), appContext, this.isLinkedNotebook).executeMultiNoteTask()
    }

    open fun buildEntityHelper(mergeSuggSection: Boolean): NoteListAdapter {
        return createEntityHelper(mergeSuggSection, false)
    }

    open fun createEntityHelper(mergeSuggSection: Boolean, remindersOnly: Boolean): NoteListAdapter {
        LOG.debugWithThrowable("createEntityHelper()::mIsLinked=" + isLinkedNotebook + "::mPosition=" + listPosition + "::chunkMode=" + mergeSuggSection, null)
        if (featureEnabled) LogOutlines.appendAndLog(StringBuilder("createEntityHelper(): "), if (remindersOnly) "reminders only" else "both cursors", LOG, null)

        if (filterHelper == null) {
            filterHelper = NoteCursorHelper(account)
        }

        // The notebook is locked only for the info query. The unlock sits in finally, and an
        // IOException from unlocking is logged rather than thrown.
        if (isSelectionReady()) {
            val notebookGuid = getNotebookGuid()
            try {
                EntityLockManager.getInstance().lock(notebookGuid)
                this.filterHelper!!.setNotebookInfo(EvernoteService.queryNotebookInfo(account, notebookGuid, 0))
            } finally {
                try {
                    EntityLockManager.getInstance().unlock(notebookGuid)
                } catch (e: IOException) {
                    LOG.warnWithThrowable("trying to unlock something not locked", null)
                }
            }
        }

        // Chunk mode loads at least MAX_CHUNK rows, or more if the current position is further
        // down. For example, position 1500 loads 1500 and position 40 loads 1000. Outside chunk
        // mode the initial count is 0.
        val MAX_CHUNK = 1000
        val initialCount: Int = if (mergeSuggSection) {
            // in chunk mode, load at least MAX_CHUNK items
            val adapterCount = toListPosition(listPosition)
            if (adapterCount > MAX_CHUNK) adapterCount else MAX_CHUNK
        } else {
            0
        }

        val reminders = ArrayList<NoteListAdapter>()
        val reminders2 = ArrayList<NoteListAdapter>()

        // create the reminder cursors
        if (!isSpecialViewType()) {
            var dueFuture: NoteCursorHelper? = null
            var dueUpcoming: NoteCursorHelper? = null
            var dueAll: NoteCursorHelper? = null
            var dueFuture2: NoteCursorHelper? = null
            var dueUpcoming2: NoteCursorHelper? = null
            var dueAll2: NoteCursorHelper? = null

            // Six copies of the base filter. The first three honour the done and date settings.
            // The "2" copies always include done reminders and pass 0 as the end bound, so they
            // count every reminder the view could hide.
            try {
                dueFuture = filterHelper!!.clone()
                dueUpcoming = filterHelper!!.clone()
                dueAll = filterHelper!!.clone()
                dueFuture2 = filterHelper!!.clone()
                dueUpcoming2 = filterHelper!!.clone()
                dueAll2 = filterHelper!!.clone()

                val now = Date()
                // Stays 0 when all dates are included, which is the same bound the unfiltered
                // copies below pass. Otherwise it is today at 23:59:59, with the current
                // milliseconds left unchanged.
                var endOfDay: Long = 0
                if (!dataHelper.includeAllDates()) {
                    val endOfDayCal = Calendar.getInstance()
                    endOfDayCal.set(Calendar.HOUR_OF_DAY, 23)
                    endOfDayCal.set(Calendar.MINUTE, 59)
                    endOfDayCal.set(Calendar.SECOND, 59)
                    endOfDay = endOfDayCal.timeInMillis
                }

                dueFuture?.filterDueReminders(0, endOfDay, now, dataHelper.includeDone())
                dueUpcoming?.filterUpcomingReminders(now, dataHelper.includeDone())
                dueAll?.filterAllReminders(now, endOfDay, dataHelper.includeDone())

                dueFuture2?.filterDueReminders(0, 0, now, true)
                dueUpcoming2?.filterUpcomingReminders(now, true)
                dueAll2?.filterAllReminders(now, 0, true)

                // Sort type 7 switches every reminder cursor, filtered and unfiltered, to the
                // alternate sort so both sets order rows the same way.
                if (filterHelper!!.sortType() == 7) {
                    dueFuture?.applyAlternateSort()
                    dueUpcoming?.applyAlternateSort()
                    dueAll?.applyAlternateSort()
                    dueFuture2?.applyAlternateSort()
                    dueUpcoming2?.applyAlternateSort()
                    dueAll2?.applyAlternateSort()
                }

            } catch (e: CloneNotSupportedException) {
                LOG.errorWithThrowable("createEntityHelper()", e)
            }

            if (isLinkedNotebook) {
                if (dataHelper.sortOrder() === NoteListAdapter.SortOrder.BY_REMINDER_DATE_SECTIONS) {
                    reminders.add(LinkedNoteCursor(account, 0, NoteListAdapter.SortOrder.BY_TASK_DUE_DATE_19, dueFuture))
                    reminders.add(LinkedNoteCursor(account, 0, NoteListAdapter.SortOrder.BY_TASK_DATE_19, dueUpcoming))

                    // The unfiltered cursors are only built when the filter hides something,
                    // either done reminders or dates past today. With nothing hidden there is no
                    // footer.
                    if (!dataHelper.includeDone() || !dataHelper.includeAllDates()) {
                        reminders2.add(LinkedNoteCursor(account, 0, NoteListAdapter.SortOrder.BY_TASK_DUE_DATE_19, dueFuture2))
                        reminders2.add(LinkedNoteCursor(account, 0, NoteListAdapter.SortOrder.BY_TASK_DATE_19, dueUpcoming2))
                    }
                } else {
                    reminders.add(LinkedNoteCursor(account, 0, NoteListAdapter.SortOrder.BY_REMINDER_NOTEBOOK, dueAll))

                    if (!dataHelper.includeDone() || !dataHelper.includeAllDates()) {
                        reminders2.add(LinkedNoteCursor(account, 0, NoteListAdapter.SortOrder.BY_REMINDER_NOTEBOOK, dueAll2))
                    }
                }
            } else {
                if (dataHelper.sortOrder() == NoteListAdapter.SortOrder.BY_REMINDER_DATE_SECTIONS) {
                    reminders.add(NoteListAdapter(account, 0, NoteListAdapter.SortOrder.BY_TASK_DUE_DATE_19, dueFuture))
                    reminders.add(NoteListAdapter(account, 0, NoteListAdapter.SortOrder.BY_TASK_DATE_19, dueUpcoming))

                    if (!dataHelper.includeDone() || !dataHelper.includeAllDates()) {
                        reminders2.add(NoteListAdapter(account, 0, NoteListAdapter.SortOrder.BY_TASK_DUE_DATE_19, dueFuture2))
                        reminders2.add(NoteListAdapter(account, 0, NoteListAdapter.SortOrder.BY_TASK_DATE_19, dueUpcoming2))
                    }
                } else {
                    reminders.add(NoteListAdapter(account, 0, NoteListAdapter.SortOrder.BY_REMINDER_NOTEBOOK, dueAll))

                    if (!dataHelper.includeDone() || !dataHelper.includeAllDates()) {
                        reminders2.add(NoteListAdapter(account, 0, NoteListAdapter.SortOrder.BY_REMINDER_NOTEBOOK, dueAll2))
                    }
                }
            }
        }

        // The note cursor is appended last. Its chunk flag is 1 only in chunk mode.
        if (!remindersOnly) {
            if (isLinkedNotebook) {
                reminders.add(LinkedNoteCursor(account, if (mergeSuggSection) 1 else 0, sortOrder, filterHelper))
            } else {
                reminders.add(NoteListAdapter(account, if (mergeSuggSection) 1 else 0, sortOrder, filterHelper))
            }
        }

        // The index passed is the last cursor, which is the note cursor unless remindersOnly is
        // set. With remindersOnly on a special view type the list is empty and the index is -1.
        val result: NoteListAdapter = if (isLinkedNotebook) {
            LinkedNoteCursor(account, reminders, reminders.size - 1)
        } else {
            NoteListAdapter(account, reminders, reminders.size - 1)
        }
        // On query failure the result is returned unprepared and accountChanged stays true, so the
        // next build retries the notebook refresh.
        if (!result.query(initialCount)) {
            LOG.errorWithThrowable("createEntityHelper()::Some problem in DB creation", null)
            return result
        }

        // Reminder-only builds skip notebook metadata, sorting, section building and header
        // counts.
        if (remindersOnly)
            return result


        // Notebook details are reloaded once per account change. The flag is cleared only after
        // the message card decision below.
        if (accountChanged) {
            if (isSelectionReady()) {
                val guid = getNotebookGuid()
                if (!TextUtils.isEmpty(guid)) {

                    if (isLinkedNotebook) {
                        val nb = account.providerCache.linkedNotebook(guid)
                        if (nb != null) {
                            businessNotebook = nb.metadata
                            mListViewState = nb.filterMode
                            mHasNotes = nb.hasNotes
                            displayName = nb.name
                            mLastPosition = nb.lastPosition
                            mNotebookGuid = nb.guid
                            notebookGuid2 = nb.secondaryGuid
                            headerLabel = queryLinkedGuid(account, mNotebookGuid)
                            updateSkittleState()
                        }
                    } else {
                        val nb = account.providerCache.notebook(guid)
                        if (nb != null) {
                            mHasNotes = nb.hasNotes
                            mLastPosition = nb.lastPosition
                            displayName = nb.name
                            notebookGuid3 = nb.guid
                            account.accountInfo.refresh()
                            headerLabel = queryLinkedGuid(account, notebookGuid3)
                        }
                    }
                    mActivity.invalidateOptionsMenu()
                }

            } else if (isSelectionActive()) {
                val isBiz = ServiceLocator.accountManager().getAccount().isBusinessLoggedIn()
                displayName = mActivity.getString(if (isBiz) R.string.business_trash else R.string.trash)
            }
            // The volatile field is read once so the null check and the lookup use the same guid.
            val linkedGuid = linkedNotebookGuid
            if (linkedGuid != null) {
                val nb = account.providerCache.linkedNotebook(linkedGuid)
                if (nb != null) this.linkedNotebookState = nb.metadata
                val joined = nb?.notifyMode
                // A missing linked notebook, a notify mode of NEVER or NONE, or invalid metadata
                // clears the state. The default business notebook is then offered on the UI
                // thread.
                if (nb == null || joined == NotifyMode.NEVER || joined == NotifyMode.NONE || !ConvertUtils.isValid(linkedNotebookState)) {
                    linkedNotebookState = null
                    uiHandler.post { maybeShowDefaultBusinessNotebook(false) }
                }
            }
            // Falls back to the default notebook's name only when no account filter is set yet and
            // the display name is missing or the linked business notebook is invalid.
            if (TextUtils.isEmpty(accountFilter) && (TextUtils.isEmpty(displayName) || isLinkedNotebook && !ConvertUtils.isValid(businessNotebook))) {
                val notebookGuid = account.accountInfo.defaultNotebookGuid
                if (!TextUtils.isEmpty(notebookGuid)) {
                    val nb = account.providerCache.notebook(notebookGuid)
                    if (nb != null) {
                        accountFilter = nb.name
                    }
                }
            }
        }

        // Set right before the check, so the sort below always runs here.
        needsSortRefresh = true
        result.prepare()
        headerCount = result.count();
        if (needsSortRefresh) result.sort()
        result.buildSections()
        result.setListener(this);
        footerCount = 0;
        // footerCount is how many more rows the unfiltered reminder cursors return than the
        // visible result. For example, 30 unfiltered against 22 shown gives 8.
        if (reminders2.size > 0) {
            val footers = NoteListAdapter(account, reminders2, 0)

            if (footers.query(0))
                footerCount = (footers.count() - headerCount);
        }

        if (headerCount + footerCount > 0)
            result.enableHeaders();

        if (accountChanged) {

            val workingNotebook = businessNotebook
            // The reminder message card appears only for a linked, ready notebook with rows, no
            // filter, a card not yet dismissed, and business metadata that allows in-app reminder
            // notices.
            if (mActivity != null && isLinkedNotebook && isSelectionReady() && !account.accountInfo.isReminderCardDismissed(mNotebookGuid) && headerCount > 0 && mListViewState === FilterMode.NONE && workingNotebook != null && !workingNotebook.isNoSetReminderNotifyInApp) {

                uiHandler.post {
                    showMessageCard()
                }
            } else {
                uiHandler.post {
                    if (isAttachedToActivity()) hideEmptyView()
                }
            }

            accountChanged = false
        }


        // While the adapter is still building, message 101 re-delivers it to the main looper after
        // 100 ms. The notebook cache is marked clean only once building has finished.
        if (result.isBuilding()) {
            val msg = uiHandler.obtainMessage(101)
            msg.obj = result
            uiHandler.sendMessageDelayed(msg, 100)
        } else if (mActivity != null) {
            account.notebookCache.setDirty(false)
        }

        if (isSelectionReady()) {
            val guid = getNotebookGuid()
            // The last-viewed time is written only on the first load, while no adapter is attached
            // yet.
            if (noteListAdapter == null) {
                account.providerCache.updateLastViewed(guid, isLinkedNotebook, System.currentTimeMillis())
            }

            if (isLinkedNotebook) {
                notebookEditable = true
                if (isBusiness) {
                    linkedFlag = account.providerCache.isBusinessNotebook(guid)
                }
                mNotebookOffline = account.providerCache.isOffline(guid, true)
            } else {
                // Only notebook states 4 and 3 count as editable.
                notebookEditable = (account.providerCache.notebookState(guid) == 4 || account.providerCache.notebookState(guid) == 3)
                mNotebookOffline = account.providerCache.isOffline(guid, false)
            }
            mLastSyncedTime = account.providerCache.lastSyncedTime(guid, isLinkedNotebook)

        }

        return result
    }


    /**
     * Pushes both selection maps into the adapter and updates the action bar. When neither map has
     * entries, multi-select mode is ended.
     */
    open fun updateActionModeTitle() {
        listAdapter!!.removeItems(selectedLinkedNotes.values)
        listAdapter!!.selectItems(noteMultiSelectMap.values)

        getAdapterCount()
        if (noteMultiSelectMap.size > 0) {
            mActivity.setActionModeTitle(getString(R.string.selected_n, noteMultiSelectMap.size))
            if (editMenuItem != null) {
                // Edit is offered only when exactly one note is selected.
                if (noteMultiSelectMap.size == 1) {
                    val item = editMenuItem
                    item!!.isVisible = true
                } else {
                    val item = editMenuItem
                    item!!.isVisible = false
                }
            }
            if (menuItem != null) {
                val label: String = pluralsFormatter!!.format(R.string.plural_move_notes_title, "N", Integer.toString(noteMultiSelectMap.size))
                menuItem!!.setTitle(label)
            }

            refreshShortcutMenuItems(noteMultiSelectMap.values)

        } else if (selectedLinkedNotes.size > 0) {
            mActivity.setActionModeTitle(getString(R.string.selected_n, selectedLinkedNotes.size))
        } else {
            endMultiSelectMode(true)
        }
    }

    protected open fun addShortcutsToNotes() {

        val notebookCache = account.notebookCache.shortcutMap()


        // The shortcut map is read before this check, so it is fetched even when the method
        // aborts.
        if (mActivity == null) {
            LOG.errorWithThrowable("createShortcutsToNotes - mActivity is null; aborting", null)
            return
        }

        if (noteMultiSelectMap.isEmpty()) {
            LOG.errorWithThrowable("createShortcutsToNotes - mNoteMultiSelectMap is empty; aborting", null)
            return
        }

        Tracker.trackEvent("note", "note_action", "add_shortcut", 0L)

        LOG.debugWithThrowable("createShortcutsToNotes - current count = " + notebookCache.size + "; trying to add = " + noteMultiSelectMap.size, null)

        // The total is capped at 250 shortcuts. For example, 240 existing plus 11 selected gives
        // 251, which shows dialog 2108 and starts no task.
        if (notebookCache.size + noteMultiSelectMap.size > 250) {
            Tracker.trackEvent("internal_android_option", "NoteListFragment", "tooManyShortcuts", 0L)
            betterShowDialog(2108)
            return
        }

        var notebookName: String? = null
        if (isLinkedNotebook) {
            // Takes whichever entry the HashMap yields first. HashMap order is not selection
            // order.
            val next = noteMultiSelectMap.entries.iterator().next()
            notebookName = noteListAdapter!!.getNotebookGuid(next.key)
        }

        CreateShortcutsAsyncTask(this, account, getSelectedNoteGuidList(), appContext, notebookName).executeMultiNoteTask()
    }

    // refresh the floating section header for the current list position
    protected open fun refreshScrollHeader() {

        try {
            val idx = toListPosition(listPosition)

            // -1 means no list position maps to an item, so there is no group to show.
            if (idx == -1) {
                selectedPosition = -1
                setFloatingHeaderVisibility(View.GONE)
            } else {

                val pos = listAdapter!!.getGroupIndex(idx)
                // Group 0 is hidden when reminder headers or footers exist at the top of the list.
                if (pos == 0 && headerCount + footerCount > 0) {
                    selectedPosition = 0
                    setFloatingHeaderVisibility(View.GONE)
                    return
                }

                val entry = listAdapter!!.getGroupInfo(pos)
                // no floating header for reminder groups in the notebook reminder view
                if (entry != null && entry.isReminderGroup && isSelectionReady() && dataHelper.sortOrder() == NoteListAdapter.SortOrder.BY_REMINDER_NOTEBOOK) {
                    selectedPosition = pos
                    setFloatingHeaderVisibility(View.GONE)
                    return
                }
                // The title is rewritten only when the group changes, not on every scroll step.
                if (selectedPosition != pos && pos != -1) {

                    setFloatingHeaderVisibility(View.VISIBLE)

                    val label = entry!!.title

                    listHeaderTitle!!.text = label?.uppercase() ?: ""

                    val debug = sDebugFlag

                    selectedPosition = pos
                } else if (pos == -1)
                    setFloatingHeaderVisibility(View.GONE)
            }
        } catch (e: Exception) {
            LOG.errorWithThrowable("refreshScrollHeader(): ", e)
        }

    }

    protected open fun exitMultiSelect() {
        mActivity.dismissActionMode()
        val refreshLayout = this.refreshLayout
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true)
        }
        refreshSkittleVisibility(View.VISIBLE)
        setActionModeStyle(false, false)
    }

    /** Shows whether a sync of the account is running now (see onSyncStateChanged). */
    private fun refreshSyncStatus() {
        onSyncStateChanged(SyncService.isSyncInProgress(account))
    }

    /** Whether this list is shown inside another fragment, as on the home tab. */
    private fun isEmbedded(): Boolean = parentFragment != null

    /** Hides the skittles while notes are being selected; exitMultiSelect shows them again. */
    protected open fun prepareForMultiSelect() {
        refreshSkittleVisibility(View.GONE)
    }

    open fun resetSelection() {
        endMultiSelectMode(true)
    }

    protected open fun removeReminder(noteGuid: String?, noteLocalGuid: String?, isBusiness: Boolean, successMessageId: Int) {
        try {
            // Progress is shown before the task starts. Every outcome path below turns it off.
            setWindowFocusProgress(true)
            ReminderAsyncTask(Evernote.getAppContext(), account, noteGuid, noteLocalGuid, object : AsyncCallback<Any?> {
                override fun onCancelled() {
                    // Callbacks may arrive after the fragment has detached. They then return
                    // without touching the UI.
                    if (!isAttachedToActivity()) {
                        return
                    }
                    setWindowFocusProgress(false)
                    ToastUtils.showWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)

                }

                override fun onResult(error: Exception?, result: Any?) {
                    if (!isAttachedToActivity()) {
                        return
                    }
                    setWindowFocusProgress(false)


                    if (error != null) {
                        ToastUtils.showWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                        LOG.errorWithThrowable("reminder: could not be removed", error)
                    } else {
                        LOG.debugWithThrowable("reminder removed", null)
                        ToastUtils.showWithGravity(successMessageId, Toast.LENGTH_LONG, 0)
                        ReminderUtil.onRemindersChanged()
                    }
                }
            }).start(true, true, isBusiness)
        } catch (e: Exception) {
            setWindowFocusProgress(false)
            ToastUtils.showWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
            LOG.errorWithThrowable("reminder could not be removed:", e)
        }

    }

    /**
     * Maps a dialog id to a new dialog. Unknown ids go to the superclass, and a null return means
     * no dialog is created.
     */
    override fun buildDialog(id: Int): Dialog? =
        when (id) {
            2121 -> {
                val activity: EvernoteFragmentActivity = mActivity
                // filterHelper must already be set when the rename dialog is built.
                val tag = filterHelper!!.getCurrentFilterGuid()
                val oldName = screenTitle
                val view = activity.layoutInflater.inflate(R.layout.tag_rename_dialog, null)
                val nameText = view.findViewById<EditText>(R.id.name)
                nameText.setText(oldName)
                val errorText = view.findViewById<TextView>(R.id.tag_rename_error)
                // Limits a tag name to 100 characters.
                nameText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                val dialog = AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.rename_tag))
                    .setView(view)
                    .setNegativeButton(R.string.cancel, DismissDialogClickListener())
                    .setPositiveButton(
                        R.string.ok,
                        RenameTagListener(nameText, this, errorText, activity, tag)
                    )
                    .setOnCancelListener(ClearTextOnCancelListener(nameText, this)).create()
                // The show listener gets the old name and the error view, so it can work with them
                // once the dialog is visible.
                dialog.setOnShowListener(RenameTagShowListener(dialog, nameText, this, oldName, errorText))
                dialog
            }

            2122 -> {
                val activity: EvernoteFragmentActivity = mActivity
                val tag = filterHelper!!.getCurrentFilterGuid()
                AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.delete_tag))
                    .setMessage(activity.getString(R.string.delete_tag_confirmation))
                    .setNegativeButton(R.string.cancel, DismissDialogClickListener())
                    .setPositiveButton(R.string.ok, DeleteTagConfirmClickListener(activity, this, tag))
                    .setOnCancelListener(DeleteTagCancelListener()).create()
            }

            2123 ->
                buildErrorDialog(
                    mActivity.getString(R.string.error),
                    mActivity.getString(R.string.error_delete_tag_no_network),
                    mActivity.getString(R.string.ok),
                    true
                )

            2113 ->
                account.dialogFactory.createNotebookDialog(
                    notebookGuid ?: getNotebookGuid(),
                    displayName ?: title,
                    this,
                    mActivity
                )

            2126 ->
                DialogUtils.createTooltipDialog(
                    mActivity,
                    R.string.back_to_work_chat_from_notebook_tooltip_title
                )

            2128 -> {
                val dialog = SpotlightHelpDialog(mActivity, this, false)
                dialog.setBody(R.string.skittles_new_text_note_body_checklist_flow)
                // Falls back to R.id.skittle_0 when there is no controller or it returns no target
                // id.
                val builder = RectSpotlightView.RectSpotlightBuilder(
                    mActivity,
                    skittles?.getTargetViewId() ?: R.id.skittle_0
                )
                builder.setCircular(true)
                dialog.setSkipVisible(false)
                dialog.setSpotlight(builder)
                dialog.setCancelable(false)
                dialog.setOkListener(
                    object : TutorialDialog.OkListener {
                        override fun onClick(di: DialogInterface, which: Int) {
                            val highlightSkittleStep =
                                helpTutorialStates[HelpChecklistManager.TutorialStepType.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE]
                            highlightSkittleStep?.complete()
                        }
                    }
                )
                dialog
            }

            2129 -> {
                // Without a skittle controller there is nothing to spotlight, so no dialog is
                // built.
                if (skittles != null) {
                    val dialog = SpotlightHelpDialog(mActivity, this, false)
                    dialog.setBody(R.string.skittles_reminder_body_tutorial)
                    val builder = RectSpotlightView.RectSpotlightBuilder(mActivity, SkittleUtils.getButtonViewId(NoteButtonType.REMINDER))
                    builder.setCircular(true)
                    dialog.setSkipVisible(false)
                    dialog.setSpotlight(builder)
                    dialog.setCancelable(false)
                    dialog.setOkListener(
                        object : TutorialDialog.OkListener {
                            override fun onClick(di: DialogInterface, which: Int) {
                                val highlightSkittleStep =
                                    helpTutorialStates[HelpChecklistManager.TutorialStepType.REMINDER_STEP_1_HIGHLIGHT_SKITTLE]
                                highlightSkittleStep?.complete()
                                // Marks the reminder tutorial step as done once the user confirms
                                // it.
                                loaded = true
                            }
                        }
                    )
                    dialog
                } else {
                    null
                }
            }

            2130 -> {
                val dialog = TutorialDialog(mActivity, this)
                dialog.setStyle(TutorialDialog.Style.defaultStyle())
                dialog.setTitle(R.string.reminder_tutorial_complete_title)
                dialog.setBody(R.string.reminder_tutorial_complete_body)
                dialog.setOkText(R.string.reminder_tutorial_complete_ok)
                dialog.setCancelable(false)
                dialog.setCloseEnabled(true)
                dialog.setIcon(mActivity.resources.getDrawable(R.drawable.desktop_sync))
                dialog.setOkListener(
                    object : TutorialDialog.OkListener {
                        override fun onClick(di: DialogInterface, which: Int) {
                            mActivity.betterRemoveDialog(2130)
                        }
                    }
                )
                dialog
            }

            2111 -> {
                val dialog = TutorialDialog(mActivity, this)
                dialog.setTitle(R.string.skittles_fle_new_note_title_phone_tap)
                dialog.setBody(R.string.skittles_fle_new_note_body_phone_tap)
                val builder = RectSpotlightView.RectSpotlightBuilder(
                    mActivity,
                    skittles?.getTargetViewId() ?: R.id.skittle_0
                )
                builder.setCircular(true)
                dialog.setSkipVisible(true)
                dialog.setSpotlight(builder)
                dialog.setCancelable(false)
                dialog
            }

            2119 -> {
                val dialog = TutorialDialog(mActivity, this)
                dialog.setTitle(R.string.skittles_new_text_note_title)
                dialog.setBody(R.string.skittles_new_text_note_body)
                val builder = RectSpotlightView.RectSpotlightBuilder(
                    mActivity,
                    skittles?.getTargetViewId() ?: R.id.skittle_0
                )
                builder.setCircular(true)
                dialog.setSkipVisible(true)
                dialog.setSpotlight(builder)
                dialog.setCancelable(false)
                dialog
            }

            2120 -> {
                val dialog = TutorialDialog(mActivity, this)
                dialog.setTitle(R.string.skittles_new_camera_note_title)
                dialog.setBody(R.string.skittles_new_camera_note_body)
                val builder = RectSpotlightView.RectSpotlightBuilder(
                    mActivity,
                    SkittleUtils.getButtonViewId(NoteButtonType.CAMERA)
                )
                builder.setCircular(true)
                dialog.setSkipVisible(true)
                dialog.setSpotlight(builder)
                dialog.setCancelable(false)
                dialog
            }

            2115 -> {
                val activity: Activity = mActivity
                // The options adapter is created on demand when the dialog is built before it has
                // been set up.
                if (selectionHelper == null) {
                    LOG7.debugWithThrowable("buildDialog - mViewOptionsAdapter is null; calling initViewOptionsAdapter", null)
                    if (selectionHelper == null) {
                        selectionHelper = ViewOptionsDialogs.createOptionsAdapter(mActivity, this, NoteListSortListener(this))
                    }
                }
                ViewOptionsDialogs.createOptionsDialog(
                    mActivity,
                    false,
                    isLinkedNotebook,
                    selectionHelper,
                    DialogInterface.OnClickListener { di, which ->
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            val preferences = PreferenceHelper.getPackagePreferences(activity)
                            // The -1 default means that when nothing is stored, the new value is
                            // written unless viewOptions is itself -1. The write and message 3
                            // happen only when the value actually changed.
                            val current = preferences.getInt("NoteListFragmentVIEW_OPTIONS", -1)
                            if (current != viewOptions) {
                                preferences.edit().putInt("NoteListFragmentVIEW_OPTIONS", viewOptions).apply()
                                getParentFragment()
                                uiHandler.sendEmptyMessage(3)
                            }
                        }
                    },
                    DialogInterface.OnClickListener { di, which ->
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            val preferences = PreferenceHelper.getPackagePreferences(activity)
                            // Cancel discards the in-memory choice and restores the stored value,
                            // falling back to 6 when none is stored.
                            viewOptions = preferences.getInt("NoteListFragmentVIEW_OPTIONS", 6)
                        }
                    }
                )
            }

            2131 -> {
                account.dialogFactory.createOfflineToggleDialog(
                    mActivity,
                    "rglr_offline_notebook_view_toggle",
                    gtmTestHelper,
                    gtmTests
                )
            }

            2105 -> {
                // Any exception while building the shortcut dialog is logged, and null is
                // returned, so no dialog is shown.
                try {
                    val builder = ENAlertDialogBuilder(this.mActivity)
                    val layout = this.mActivity.layoutInflater.inflate(R.layout.note_list_shortcut_dialog, null)
                    builder.setView(layout)
                    builder.setTitle(R.string.shortcut_title)
                    val shortcutTitle = layout.findViewById<EditText>(R.id.shortcut_title)
                    // The shortcut name is prefilled from the current title first, then from the
                    // display name, and is left empty when neither is available.
                    if (!TextUtils.isEmpty(screenTitle)) {
                        shortcutTitle.setText(screenTitle)
                    } else if (!TextUtils.isEmpty(displayName)) {
                        shortcutTitle.setText(displayName)
                    } else {
                        NoteListFragment.Companion.LOG7.warnWithThrowable("onPrepareDialog - no not-empty texts found to set EditText to", null)
                        shortcutTitle.setText("")
                    }
                    builder.setPositiveButton(
                        R.string.save,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                val appContext = Evernote.getAppContext()
                                // Builds the shortcut intent on the computation scheduler and
                                // handles the result on the main thread, bound to this fragment's
                                // lifecycle.
                                val intentCallable =
                                    Callable<Intent> {
                                        val intent = Intent("com.obnevio.action.VIEW_NOTELIST")
                                        // Extras from the pending intent are copied as they are,
                                        // except KEY, which is rewritten to its account-scoped
                                        // form.
                                        val extras = pendingIntent?.extras
                                        if (extras != null) {
                                            intent.putExtras(extras)
                                            if (intent.hasExtra("KEY")) {
                                                val scopedKey =
                                                    EvernoteService.toScopedKey(
                                                        account,
                                                        intent.getStringExtra("KEY"),
                                                        0
                                                    )
                                                intent.putExtra("KEY", scopedKey)
                                            }
                                        } else {
                                            // Without pending extras, the intent is built from
                                            // this fragment's notebook guid, display name and
                                            // account.
                                            intent.putExtra("KEY", notebookGuid)
                                            intent.putExtra("NAME", displayName)
                                            if (account != null) {
                                                intent.putExtra("EXTRA_ACCOUNT_ID", account.userId)
                                            }
                                            intent.putExtra("FILTER_BY", 2)
                                        }
                                        intent.apply {
                                            // Applied on both paths, whichever way the extras were
                                            // filled in.
                                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            putExtra("FRAGMENT_ID", 2100)
                                        }
                                    }
                                RxJavaPlugins.onAssembly(SingleFromCallable(intentCallable))
                                    .subscribeOn(RxSchedulers.computationScheduler())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(LifecycleBinder.bindTo(this@NoteListFragment))
                                    .subscribe(BiConsumer<Intent, Throwable> { intent, throwable ->
                                        if (throwable != null) {
                                            // If building the intent fails, the user only sees a
                                            // toast and no shortcut is created.
                                            ToastUtils.showLong(R.string.something_went_wrong)
                                        } else {
                                            var title = ErrorReporter.getText(shortcutTitle)
                                            // An empty name falls back to the default shortcut
                                            // title.
                                            if (TextUtils.isEmpty(title)) {
                                                title = appContext.getString(R.string.shortcut_title_default)
                                            }

                                            intent.putExtra("shortcut_start_to_note_list", true)

                                            ShortcutHelper.create(
                                                account,
                                                title,
                                                intent,
                                                0,
                                                null,
                                                false,
                                                56
                                            )

                                            val helper = filterHelper
                                            // The tag-edited event is tracked only when the filter
                                            // type is 1.
                                            if (helper != null && helper.getFilterType() == 1) {
                                                Tracker.trackEvent("tag-edited", "tag_menu", "app_shortcut")
                                            }
                                        }
                                    })
                                // The dialog closes right away; the shortcut is created later,
                                // when the background result arrives.
                                dialogInterface.dismiss()
                            }
                        }
                    )
                    builder.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, i: Int) {
                            dialogInterface.dismiss()
                        }
                    })
                    builder.create()
                } catch (e: Exception) {
                    NoteListFragment.Companion.LOG7.errorWithThrowable("Couldn't show Note List Create Shortcut Dialog", e)
                    null
                }
            }

            else -> onCreateDialog(id)
        }

    /**
     * Visibility is recorded even when the adapters are not ready yet, in which case nothing else
     * changes.
     */
    override fun onSyncVisibilityChanged(isVisible: Boolean) {
        showSelection = isVisible
        val adapter = listAdapter ?: return
        val cursorHelper = noteListAdapter ?: return

        if (isVisible) {
            adapter.setSelectedItem(cursorHelper.getGuid(selectedPosition2))
            getAdapterCount()
        } else {
            // When hidden, the selection index is reset to -1 and the adapter's highlight is
            // cleared.
            selectedPosition2 = -1
            adapter.setSelectedItem(null)
            getAdapterCount()
        }
    }

    /**
     * Exits the multi-select note action state.
     */
    protected open fun endMultiSelectMode(animate: Boolean) {
        // On non-compact screens an animated exit also queues a non-animated exit for the next
        // main-loop turn. This call still goes on below.
        if (animate && !ScreenUtils.isCompact()) {
            uiHandler.post(
                object : Runnable {
                    override fun run() {
                        endMultiSelectMode(false)
                    }
                }
            )
        }

        // Returns early when nothing is selected and no action mode is active, so repeated calls
        // do nothing.
        if (selectedNoteGuids.size == 0 && !isActionModeActive()) return

        NoteListFragment.Companion.LOG7.debugWithThrowable("endMultiSelectNoteActionMode - called", null)
        selectedNoteGuids.clear()
        editMenuItem = null
        menuItem = null
        val adapter = listAdapter
        if (adapter != null) {
            adapter.setAllGroupsExpanded(false)
            // The selection was just cleared, so this passes an empty set and the adapter shows no
            // rows as selected.
            adapter.selectItems(selectedNoteGuids.values)
            getAdapterCount()
            val ctx = this.context
            if (ctx is MainActivity) ctx.getHomeFragment()
        }

        exitMultiSelect()
        if (hostActivity is MainActivity) (hostActivity as MainActivity).hideCustomBottomView()
    }

    protected open fun removeShortcuts() {
        // Passes the linked-notebook flag and guid so the task knows which scope the selected
        // notes belong to.
        val removeNoteShortcuts = RemoveShortcutsAsyncTask(this, account, getSelectedNoteGuidList(), appContext, this.isLinkedNotebook, this.linkedNotebookGuid)
        removeNoteShortcuts.executeMultiNoteTask()
    }

    protected open fun clearRemovedNotes() {
        val adapter = listAdapter
        if (adapter != null) {
            adapter.removeItems(selectedLinkedNotes.values)
            getAdapterCount()
        }
        selectedLinkedNotes.clear()
        exitMultiSelect()
    }

    /**
     * Runs the reminder update for the given note on the background executor while the note is locked.
     */
    protected open fun moveNoteToNotebook(noteToMove: String, newBook: String?, time: ReminderAsyncTask.ReminderPosition, dueToday: Long, later: String?, duePlusHalfhour: Long) {
        // The progress indicator is turned on before the work is queued and turned off on the main
        // thread once the count of pending moves drops to zero.
        setWindowFocusProgress(true)
        // Counts moves still in flight. The progress indicator is turned off only when the last
        // posted decrement brings this back to zero; for example, two quick moves raise it to 2,
        // and the indicator stays on until both have finished.
        scrollOffset++
        executor.submit(
            object : Runnable {
                override fun run() {
                    // The log message is built only when debug logging was enabled at class load.
                    if (NoteListFragment.Companion.featureEnabled) {
                        NoteListFragment.Companion.LOG7.debugWithThrowable(
                            StringBuilder("moving note ")
                                .append(noteToMove)
                                .append(" from ")
                                .append(dueToday)
                                .append(" to ")
                                .append(duePlusHalfhour).toString(),
                            null
                        )
                    }
                    // The note is locked before its reminder is scheduled, and the unlock sits in
                    // a finally block so the lock is released even if scheduling or the refresh
                    // throws. An IOException from the unlock is only logged, so it never replaces
                    // an exception already thrown by the try block.
                    try {
                        ResourceLocker
                            .getInstance()
                            .lock(noteToMove)
                        ReminderAsyncTask.scheduleReminder(
                            Evernote.getAppContext(),
                            account,
                            noteToMove,
                            newBook,
                            time,
                            false,
                            false,
                            dueToday,
                            later,
                            duePlusHalfhour
                        )
                        ReminderRefresher.refresh(Evernote.getAppContext())
                    } finally {
                        try {
                            ResourceLocker
                                .getInstance()
                                .unlock(noteToMove)
                        } catch (e: IOException) {
                            NoteListFragment.Companion.LOG7.errorWithThrowable("note " + noteToMove + " should have been locked, but actually wasn't...", e)
                        }
                    }
                    // The decrement is posted through uiHandler, which is bound to the main
                    // looper, so the counter is lowered and the indicator hidden on the main
                    // thread, not on the executor thread.
                    uiHandler.post(
                        object : Runnable {
                            override fun run() {
                                scrollOffset--
                                if (scrollOffset == 0 && isAttachedToActivity()) {
                                    setWindowFocusProgress(false)
                                }
                            }
                        }
                    )
                }
            }
        )
    }

    open fun onItemClick(position: Int, v: View?) {
        handleNoteClick(position, v, false)
    }

    /**
     * Shows or hides the search menu item and refreshes the toolbar shadow for the new item count,
     * then refreshes the scroll header when the count has changed.
     */
    protected open fun updateItemCount(count: Int, moreCount: Int, archiceCount: Int) {
        try {
            val mSearchMenu = toolbar!!.menu.findItem(R.id.search)
            if (mSearchMenu != null && hostActivity is MainActivity) {
                // While the list has items the search item is shown and allowSearchMenu is false;
                // once the list is empty the item is hidden and the flag is true.
                if (count > 0) {
                    allowSearchMenu = false
                    if (!mSearchMenu!!.isVisible) {
                        mSearchMenu!!.setVisible(true)
                    }
                } else {
                    if (mSearchMenu!!.isVisible) {
                        allowSearchMenu = true
                        mSearchMenu!!.isVisible = false
                        allowSearchMenu = true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The toolbar shadow is refreshed only when the list goes between empty and non-empty.
        // Going from 0 to 5 items refreshes it, 5 to 0 refreshes it, and 5 to 7 does not.
        if (listPosition == 0 && count > listPosition) {
            ActionBarUtils.refreshToolbarShadow(mActivity, this)
        } else if (listPosition != 0 && count == 0) {
            ActionBarUtils.refreshToolbarShadow(mActivity, this)
        }

        // When the count is unchanged and a row is selected, the scroll header is left as it is.
        if (listPosition == count && selectedPosition != -1) {
            return
        }

        if (!listReady) {
            return
        }

        val cursorHelper = noteListAdapter
        // A missing or closed cursor resets both positions to -1, meaning nothing is selected and
        // no count is recorded.
        if (cursorHelper == null || cursorHelper.isClosed()) {
            selectedPosition = -1
            listPosition = selectedPosition
            return
        }
        // Records the count so the next call can tell whether it changed.
        listPosition = count

        refreshScrollHeader()
    }

    override fun onListChanged(helper: ListSelectionHelper) {
        // A selection past the end of the shrunken list is clamped to the last row. For example,
        // with selectedPosition2 at 7 and 5 items left, the filter is set to index 4; with 0 items
        // it is set to -1.
        if (selectedPosition2 >= 0 && selectedPosition2 >= noteListAdapter!!.getCount()) {
            setNoteFilter(noteListAdapter!!.getCount() - 1, selectedGuid)
        }
        // Message 100 is sent after any clamping, so its handler sees the adjusted selection.
        uiHandler.sendEmptyMessage(100)
    }

    /**
     * Before the filter is initialized, the search state is worked out from the pending intent, or
     * from the activity intent when there is none. A missing FILTER_BY reads as -1, which matches
     * none of the search values.
     */
    open fun shouldShowSkittles(): Boolean {
        val isSearch: Boolean
        if (filterInitialized) {
            isSearch = includeExtraKey
        } else {
            var intent: Intent? = pendingIntent
            if (intent == null) {
                val activity = mActivity
                if (activity != null) {
                    intent = activity.intent
                }
            }
            if (intent != null) {
                val action = intent.action
                val extras = intent.extras
                var filterBy = -1
                if (extras != null) {
                    filterBy = extras.getInt("FILTER_BY", -1)
                }
                // FILTER_BY values 3 and 9 count as search in the same way as the three search
                // actions.
                isSearch = "com.obnevio.action.SEARCH_NOTES" == action || "android.intent.action.SEARCH" == action ||
                        "com.evernote.intent.action.VIEW" == action || filterBy == 3 || filterBy == 9
            } else {
                isSearch = false
            }
        }
        // Skittles are hidden in search, in selection mode, when SSO sign-in is required, and when
        // embedded.
        return !(isSearch || isSelectionActive() || isSsoSignInRequired || isEmbedded())
    }

    /**
     * Sums children across all frame layouts. 0 means none of them holds a view.
     */
    protected fun getFrameChildCount(): Int {
        var count = 0
        for (i in frameLayouts!!.indices) {
            count += frameLayouts!![i].childCount
        }
        return count
    }

    /** Toggles the selection of the item at [position] and updates the action mode title.  */
    protected fun toggleSelection(listType: Int, position: Int) {
        // Selection is not toggled for list types where isSecondaryAction is true.
        if (filterHelper != null && isSecondaryAction(
                filterHelper!!.getListType()
            )
        ) {
            return  // do nothing
        }
        if (selectedLinkedNotes.containsKey(position)) {
            selectedLinkedNotes.remove(position)
        } else {
            // The stored value is column 0 of the row at this position. Entries are keyed by list
            // position, so they refer to rows by index.
            selectedLinkedNotes[position] = noteListAdapter!!.getString(position, 0)
        }
        // Deselecting the last item ends action mode. Otherwise the title shows the current count.
        if (selectedLinkedNotes.isEmpty()) {
            mActivity.dismissActionMode()
        } else {
            mActivity.setActionModeTitle(
                mActivity.getString(R.string.selected_n, selectedLinkedNotes.size)
            )
        }
        listAdapter!!.removeItems(selectedLinkedNotes.values)
        getAdapterCount()
    }

    open fun getListView(): View? {
        return listView
    }

    override fun getMenuResId(): Int {
        return if (isSelectionActive()) {
            // While selection is active and the list is empty, -1 is returned instead of a menu
            // resource.
            if (isEmpty) -1 else R.menu.notelist_inactive_activity
        } else if (isSelectionReady()) {
            R.menu.notebook_notelist_activity
        } else if (allowSearchMenu || mActivity !is MainActivity) R.menu.notelist_activity else R.menu.notelist_activity_show_search
    }

    override fun shouldShowMigrationBanner(): Boolean {
        return filterHelper == null || filterHelper!!.getListType() == 0
    }

    @Synchronized
    protected fun setActionModeStyle(enabled: Boolean, remindersActionMode: Boolean) {
        LOG.debugWithThrowable(
            "setActionModeStyle - mActionModeEnabled = " + actionModeEnabled + "; enabled = " + enabled
                    + "; remindersActionMode = " + remindersActionMode, null
        )
        // Calls that would not change the state are ignored. This way the overlay is shown or
        // hidden only on a real transition, and actionModeEnabled is updated last.
        if (!actionModeEnabled && !enabled) {
            LOG.warnWithThrowable(
                "setActionModeStyle - action mode is not enabled and we're trying to not enable it again", null
            )
            return
        } else if (actionModeEnabled && enabled) {
            LOG.warnWithThrowable(
                "setActionModeStyle - action mode is already enabled and we're trying to enable it again", null
            )
            return
        }
        // Stored before the overlay is updated, so it is already in place when
        // updateActionModeOverlayPosition runs.
        excludeLinked = remindersActionMode
        if (actionModeOverlay != null) {
            if (enabled) {
                actionModeOverlay!!.visibility = View.VISIBLE
                updateActionModeOverlayPosition(true)
            } else {
                actionModeOverlay!!.visibility = View.GONE
                setListAdapterFlag(false)
            }
        }
        actionModeEnabled = enabled
    }

    open fun consumePendingFlag(key: String): Boolean {
        // One-shot flag: a key mapped to true returns true once and is removed. Keys mapped to
        // false stay in the map and return false.
        val value = expandedGroups[key]
        if (value != null && value) {
            expandedGroups.remove(key)
            return true
        }
        return false
    }

    override fun getProgressEndOffset(): Int {
        val actionBarHeight =
            mActivity.resources.getDimension(R.dimen.standard_toolbar_height).toInt()
        val tabHeight = getFirstItemHeight()
        if (!isSelectionReady()) {
            return actionBarHeight + tabHeight
        }
        // Example with a tab height of 48: once the list is scrolled past its first item this
        // returns 72. Integer division rounds down, so a tab height of 47 gives 70.
        if (listView!!.firstVisiblePosition > 0) {
            return 3 * tabHeight / 2
        }
        val rect = Rect()
        contentView!!.getGlobalVisibleRect(rect)
        val headerHeight = rect.height()
        // Example: a visible header of 100 and a tab height of 48 give 124. A header no taller
        // than the tab falls back to 3/2 of the tab height.
        return if (headerHeight > tabHeight) {
            headerHeight + tabHeight / 2
        } else 3 * tabHeight / 2
    }

    /**
     * empty text when no notes
     */
    @UiThread
    protected fun setEmptyMode2(pIsEmpty: Boolean) {
        LogFormat.logFlag("setEmptyMode(): isEmpty:", pIsEmpty, LOG, null)
        isEmpty = pIsEmpty
        if (isEmpty) { // show empty state
            setFloatingHeaderVisibility(View.GONE)
            if (isSelectionActive()) {
                // Setup the empty state for the deleted notes screen
                if (bannerContainer == null) {
                    // A ViewStub can be inflated only once, so the deleted-notes layout is
                    // inflated only while bannerContainer is still null, and later calls reuse the
                    // inflated view.
                    emptyStub2!!.layoutResource = R.layout.empty_list_deleted_layout
                    bannerContainer = emptyStub2!!.inflate() as ViewGroup
                    emptyImage =
                        bannerContainer?.findViewById(R.id.empty_trash_image)
                    updateEmptyIconVisibility()
                }
                bannerContainer!!.visibility = View.VISIBLE
                // This early return skips the margin reset and the header bar update at the end of
                // the method, so in this mode those are left as they were.
                return
            } else {
                val i = pendingIntent
                val b = i?.extras
                // Reads only the pending intent, not the activity intent. Bundle.getInt without a
                // default returns 0 when FILTER_BY is absent, so a missing extra is never treated
                // as a tag filter.
                val isTag = if (b != null) b.getInt(
                    "FILTER_BY"
                ) == 1 else false
                if (filterName != null && filterName == "INFO_SCREEN_LINKEDNB") {
                    showEmptyState(
                        null,
                        null,
                        R.string.help_no_linked_notebook_selected_title,
                        mActivity
                            .getString(R.string.help_no_linked_notebook_selected_text)
                    )
                } else if (includeExtraKey) {
                    showEmptyState(
                        "s",
                        null,
                        R.string.help_no_notes_search_title,
                        mActivity.getString(R.string.help_no_notes_search_text)
                    )
                } else if (isTag) {
                    val tags = b!!.getString(
                        "NAME"
                    )
                    val tagsNames = StringBuilder()
                    var noTagsText: String? = null

                    if (!TextUtils.isEmpty(tags)) {
                        // Splits on ", " and drops trailing empty entries. For "a, b, c" the loop
                        // below builds "a, b" and the last tag "c" is passed separately. For "a"
                        // the single-tag text is used. If NAME is missing or empty, noTagsText
                        // stays null.
                        val tagsArray = tags!!.split(", ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (tagsArray.size == 1) {
                            noTagsText =
                                mActivity.getString(R.string.help_no_notes_tags_text_single, tagsArray[0])
                        } else if (tagsArray.size > 1) {
                            for (j in 0 until tagsArray.size - 1) {
                                tagsNames.append(tagsArray[j])
                                if (j < tagsArray.size - 2) {
                                    tagsNames.append(", ")
                                }
                            }

                            noTagsText = mActivity
                                .getString(
                                    R.string.help_no_notes_tags_text_multiple, tagsNames.toString(),
                                    tagsArray[tagsArray.size - 1]
                                )
                        }
                    }

                    showEmptyState(
                        null,
                        pickDrawable(
                            R.drawable.redesign_vd_empty_tags_image,
                            R.drawable.redesign_vd_empty_tags_image
                        ), R.string.help_no_notes_tags_title,
                        noTagsText
                    )
                } else if (filterHelper!!.hasContentClass(NoteType.SKITCH)) {
                    emptyMessageView.setText(R.string.skitch_no_notes)
                    emptyMessageView.visibility = View.VISIBLE
                    if (bannerContainer != null) {
                        bannerContainer!!.visibility = View.GONE
                    }
                } else {
                    when (filterHelper!!.getListType()) {
                        1 -> {
                            // Expects the pending intent to carry extras. Here the whole NAME
                            // value is used as one tag, without splitting.
                            val tagsString = b!!.getString(
                                "NAME"
                            )
                            // An empty string rather than null is passed when NAME is empty.
                            var noTagsText: String? = ""
                            if (!TextUtils.isEmpty(tagsString)) {
                                noTagsText =
                                    mActivity.getString(R.string.help_no_notes_tags_text_single, tagsString)
                            }
                            showEmptyState(
                                null, pickDrawable(
                                    R.drawable.redesign_vd_empty_tags_image,
                                    R.drawable.redesign_vd_empty_tags_image
                                ),
                                R.string.help_no_notes_tags_title,
                                noTagsText
                            )
                        }
                        2,
                        5 -> updateEmptyState()
                        else -> {
                            val icon = mActivity.resources
                                .getDrawable(R.drawable.ic_note_list_empty)
                            showEmptyState(
                                null, icon,
                                R.string.help_getting_started_title,
                                mActivity.getString(R.string.help_getting_started_text)
                            )
                            if (bottomContainer != null) {
                                bottomContainer!!.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        val tutorialManager = TutorialManager.INSTANCE
                                        val currentStep = tutorialManager.currentTutorialStepImpl
                                        val tutorial = tutorialManager.currentTutorial
                                        // A failed plus-click step is retried. Any other state
                                        // marks the plus feature as used and refreshes the skittle
                                        // tutorial.
                                        if (tutorial != null && currentStep != null && currentStep.getStepType() == TutorialStepType.SKITTLE_CLICK_PLUS && currentStep.getState() == TutorialStep.State.FAILURE) {
                                            tutorial.retryCurrentStep(this@NoteListFragment)
                                        } else {
                                            TutorialCards.updateFeatureUsed(
                                                mActivity, TutorialCards.Feature.NEW_NOTE_FROM_PLUS, false
                                            )
                                            updateSkittleTutorial(true, true)
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            }
            if (bannerContainer != null) { // show banner
                bannerContainer!!.visibility = View.VISIBLE
                val layoutParams = bannerContainer!!.layoutParams as RelativeLayout.LayoutParams
                // The chained assignments set all four margins to 0.
                layoutParams.bottomMargin = 0
                layoutParams.topMargin = layoutParams.bottomMargin
                layoutParams.rightMargin = layoutParams.topMargin
                layoutParams.leftMargin = layoutParams.rightMargin
            }
        } else { // hide empty state
            if (bannerContainer != null) {
                bannerContainer!!.visibility = View.GONE
                // Clears the click listener when the empty state is hidden.
                bannerContainer!!.setOnClickListener(null)
            }
            emptyMessageView.visibility = View.GONE
        }
        // The header select bar is shown only while the list has notes.
        headerSelectBar?.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    fun getNoteListModel(): NoteCursorHelper? {
        return filterHelper
    }

    protected fun setListAdapter(adapter: NoteListAdapter?) {
        noteListAdapter = adapter
        if (noteListAdapter != null) {
            // Once an adapter is set, the waiting help task is completed and the pending runnable
            // runs. Neither is cleared here, so setting another adapter runs them again. A null
            // adapter only clears the field.
            if (helpTask != null) {
                helpTask!!.complete(null)
            }

            if (pendingRunnable != null) {
                pendingRunnable!!.run()
            }
        }
    }

    fun setFastScrollEnabled(fastScrollEnabled: Boolean) {
        val list = listView
        if (list != null) {
            list.isFastScrollEnabled = fastScrollEnabled
        }
    }

    override fun loadTutorialStep(type: TutorialStepType, args: Bundle?): TutorialStep? {
        // No step is built without an activity, without a signed-in account, or while tutorials
        // are disabled.
        if (mActivity == null || !ServiceLocator.accountManager().isLoggedIn()) {
            return null
        } else if (TutorialManager.INSTANCE.isTutorialDisabled()) {
            if (TutorialManager.DEBUG) {
                LOG.warnWithThrowable("loadTutorialStep - isTutorialDisabled() returned true; aborting", null)
            }
            return null
        }
        // Steps are cached per type, so each type is built once and later loads return the same
        // instance. SKITTLE_SUCCESS removes its own entry once it runs, so it can be built again.
        var tutorialStep = helpTutorialStates[type]
        if (tutorialStep != null) { // the tutorial has already been created; let's not do it again
            return tutorialStep
        }
        when (type) {
            TutorialStepType.SKITTLE_CLICK_TEXT_NOTE, TutorialStepType.SKITTLE_CLICK_CAMERA,
            TutorialStepType.SKITTLE_CLICK_REMINDER, TutorialStepType.SKITTLE_CLICK_HANDWRITING -> tutorialStep =
                if (type == TutorialStepType.SKITTLE_CLICK_REMINDER) {
                    HelpTipDismissCallback(
                        this,
                        type,
                        type
                    )
                } else {
                    SkittleTutorialListener(
                        this,
                        type,
                        type
                    )
                }
            TutorialStepType.SHOW_SKITTLES_DIALOG -> {
                tutorialStep = object : TutorialStep(type) {
                    override fun execute() {
                        if (skittles != null) {
                            betterShowDialog(2111)
                            complete()
                        }
                    }
                }
            }
            TutorialStepType.OPEN_SKITTLE -> tutorialStep = object : TutorialStep(type) {
                override fun execute() {
                    uiHandler.postDelayed({
                        // The fragment may have exited during the delay, so the posted block stops
                        // here without touching skittles or finishing the step.
                        if (mbIsExited) {
                            return@postDelayed
                        }
                        if (skittles != null) {
                            // Toggles the menu rather than forcing it open. complete() runs even
                            // when no skittle controller exists.
                            val newState = !skittles!!.isOpen()
                            skittles!!.setMenuOpen(newState)
                        } else {
                            LOG.warnWithThrowable("loadTutorialStep couldn't get usable skittle", null)
                        }
                        complete()
                    }, 500)
                }
            }
            TutorialStepType.SHOW_NEW_TEXT_NOTE -> {
                if (SkittleUtils.getButtonIndex(NoteButtonType.TEXT) == -1) {
                    LOG.errorWithThrowable(
                        "The skittle button for text note is not present", null
                    )
                    // Returns before anything is cached, so a later load checks for the button
                    // again.
                    return null
                }
                tutorialStep = object : TutorialStep(type) {
                    override fun execute() {
                        uiHandler.postDelayed({
                            if (mbIsExited) {
                                return@postDelayed
                            }
                            // When skittles is null the step is never finished.
                            if (skittles != null) {
                                betterShowDialog(2119)
                                complete()
                            }
                        }, 400)
                    }
                }
            }
            TutorialStepType.REMINDER_STEP_1_HIGHLIGHT_SKITTLE -> tutorialStep = createSkittleItem(
                type, NoteButtonType.REMINDER, 2129
            )
            TutorialStepType.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE -> tutorialStep = createSkittleItem(
                type,
                NoteButtonType.TEXT, 2128
            )
            TutorialStepType.SHOW_NEW_CAMERA_NOTE -> {
                if (SkittleUtils.getButtonIndex(NoteButtonType.CAMERA) == -1) {
                    LOG.errorWithThrowable(
                        "The skittle button for camera is not present", null
                    )
                    return null
                }
                tutorialStep = object : TutorialStep(type) {
                    override fun execute() {
                        uiHandler.postDelayed({
                            if (mbIsExited) {
                                return@postDelayed
                            }
                            if (skittles != null) {
                                betterShowDialog(2120)
                                complete()
                            }
                        }, 400)
                    }
                }
            }
            TutorialStepType.SKITTLE_CLICK_PLUS -> tutorialStep = object : TutorialStep(type) {
                /**
                 * @param delayForActiveFragment delay in milliseconds before the prompt is shown; 0 shows it right away
                 */
                private fun showPrompt(delayForActiveFragment: Long) {
                    // A positive delay sets emailMode while the prompt is waiting, then reposts
                    // itself with 0. emailMode is cleared when the prompt actually runs.
                    if (delayForActiveFragment > 0) {
                        emailMode = true
                        uiHandler.postDelayed({ showPrompt(0) }, delayForActiveFragment)
                        return
                    }
                    emailMode = false
                    if (skittles != null && !mbIsExited) {
                        if (bottomContainer != null) {
                            AnimatorCompat.visibility(bottomContainer, View.GONE)
                        }
                        skittles!!.setMenuOpen(false) // close skittle menu
                        actionModeListener = SkittlePrompt(this)
                        val builder =
                            TutorialPrompt.SkittlePromptBuilder(mActivity)
                        builder.setPromptListener(actionModeListener)
                        builder.setBackgroundColor(R.color.new_evernote_green)
                        builder.setTitleTextColor(R.color.yxcommon_day_ffffff)
                        builder.setMessageTextColor(R.color.yxcommon_day_ffffff)
                        builder.setTitle(R.string.skittle_tutorial_prompt_title_c)
                        builder.setMessage(R.string.skittle_tutorial_prompt_message)
                        builder.setCancelable(true)
                        builder.setHeaderViewCallback(actionModeListener)
                        actionModeController = builder.show()
                        trackLaunchEvent(MessageKey.SKITTLE_INTRODUCTION_SHOWN, false)
                    }
                }

                override fun execute() {
                    // A restarted step waits a fixed 150 ms instead of the configured prompt
                    // delay.
                    if (getState() == TutorialStep.State.RESTARTED) {
                        showPrompt(150)
                    } else {
                        showPrompt(NoteListMessages.getPromptDelay(true))
                    }
                }
            }
            TutorialStepType.SKITTLE_SUCCESS -> tutorialStep = object : TutorialStep(type) {
                override fun execute() {
                    if (skittles != null) {
                        skittles!!.setMenuOpen(false)
                    }
                    // The completion flag is set before the intro cards and the free-trial screen
                    // are launched.
                    Pref.SKITTLE_TUTORIAL_COMPLETED.set(true)
                    InspirationalCards.showIntroCards(getAccount())
                    if (FreeTrialPlacementWithBasicExperiment.showFreeTrialAfterFle()) {
                        val intent = InterstitialActivity
                            .createIntent(
                                mActivity, FreeTrialInterstitialActivity::class.java,
                                "ctxt_free_trial_modal",
                                null, null
                            )
                        mActivity.startActivity(intent)
                    }
                    AnimationHelper.showMessage(
                        containerView, R.string.skittle_tutorial_description_success, 0
                    )
                    complete()
                    // Removing the cached step means a later load creates a new SKITTLE_SUCCESS
                    // step instead of returning this finished one.
                    helpTutorialStates.remove(type)
                    trackLaunchEvent(MessageKey.COMPLETED, true)
                    // Cleared after COMPLETED is tracked.
                    hasLoggedFle = false
                    // The bottom container comes back only when none of the frame layouts hold a
                    // child.
                    if (bottomContainer != null && getFrameChildCount() <= 0) {
                        AnimatorCompat.visibility(bottomContainer, View.VISIBLE)
                    }
                }
            }
            else -> {
            }
        }
        // Unhandled types leave no entry here, so the lookup above misses and the next call tries
        // again.
        if (tutorialStep != null) helpTutorialStates[type] = tutorialStep else helpTutorialStates.remove(type)
        return tutorialStep
    }

    /**
     * Any filter other than type 0 hides the banner. Otherwise the unsynced-notes banner is tried
     * only when the migration banner is not shown, and the banner is hidden when neither is shown.
     */
    override fun refreshMigrationBanner() {
        val helper = filterHelper
        if (helper != null && helper.getFilterType() != 0) {
            hideBanner()
            return
        }
        if (!showMigrationBanner() && !showUnsyncedNotesBanner()) {
            hideBanner()
        }
    }

    protected fun getSelectedNoteGuidList(): List<String> {
        // Returns a copy, so later changes to the selection do not affect the caller. Order
        // follows the hash map, not list position.
        return ArrayList(selectedNoteGuids.values)
    }

    /**
     * Set up the list view, including setting up click listeners and registering
     * for context menus (if it's enabled).
     */
    protected fun setupListView() {
        val listView = listView!!
        listView.onItemClickListener = ItemClickListener(listView, this)
        listView.setOnScrollListener(scrollListener)
        if (contextMenuEnabled) {
            registerForContextMenu(listView)
        }
    }

    fun setCountProvider(countProvider: CountProvider?) {
        // Passing null removes the provider.
        this@NoteListFragment.countProvider = countProvider
    }

    /*
     * Used for unit test to determine the # of rows displayed.
     */
    @VisibleForTesting
    fun getAdapterCount(): Int {
        // Zero when no adapter exists yet.
        return noteListAdapter?.count ?: 0
    }

    fun setSelectionMode(enabled: Boolean) {
        contextMenuOpen = enabled
    }

    override fun onActiveAccountChanged(newAccount: AbstractAccount) {
        // Accounts that are not ready to sync are ignored entirely: there is no prompt update and
        // no reload.
        if (!newAccount.isReadyToSync()) {
            return
        }

        updateBizNbPrompt()

        // Without an attached activity there is no intent to reload from, so only the prompt
        // update above takes effect.
        val activity = mActivity as EvernoteFragmentActivity? ?: return

        LOG7.debugWithThrowable("Context changed, reloading note list", null)

        // A blank Intent is used when actionModeActive differs from the account's invalid flag.
        // Otherwise the pending intent or the activity's own intent is reused, and the FILTER_BY
        // extra below then overwrites its value on that same object.
        val newIntent = if (actionModeActive != newAccount.isInvalid) {
            Intent()
        } else {
            pendingIntent ?: activity.intent
        }
        newIntent.putExtra("FILTER_BY", 8)
        handleIntentInternal(newIntent)

        headerSelectBar?.refreshForAccount(newAccount)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val accountIsInvalid = account.isInvalid
        // True for filter type 0 with an invalid account, or filter type 7 with a valid account.
        // It is false when there is no filter helper. When true, the refresh below is forced to
        // reload.
        val adapterIsForPerson = filterHelper?.let { helper ->
            (helper.getFilterType() == 0 && accountIsInvalid)
                    || (helper.getFilterType() == 7 && !accountIsInvalid)
        } ?: false

        // A pending intent takes precedence over the activity's launch intent.
        val intent = pendingIntent
        if (intent != null) {
            handleIntentInternal(intent)
        } else {
            handleIntentInternal(mActivity.intent)
        }

        val adapter = noteListAdapter
        // The refresh is scheduled only when the adapter is still open, no filter is registered
        // and this fragment's account is the current one.
        if (adapter != null && !adapter.isClosed && !filterRegistered
            && ServiceLocator.accountManager().getAccount() == account) {
            val noteIndex = pendingNoteIndex
            // The refresh index is capped at 2, and an unset pendingNoteIndex of -1 also maps to
            // 2. For example, -1 gives 2, 0 gives 0 and 5 gives 2.
            val refreshRequestIndex = if (noteIndex == -1) 2 else min(noteIndex, 2)
            val forceReload = adapterIsForPerson || interceptTouch
            // interceptTouch is consumed here, so it forces at most one reload.
            interceptTouch = false
            scheduleRefresh(refreshRequestIndex, 0L, forceReload)
        }

        pendingIntent?.run {
            // For FILTER_BY 2, updated guids are checked on a new plain thread using the KEY
            // extra, which may be null.
            if (getIntExtra("FILTER_BY", -1) == 2) {
                LOG7.infoWithThrowable("tttttttt asyncCheckUpdatedGuids()", null)
                val guid = getStringExtra("KEY")
                Thread(CheckUpdatedGuidsTask(this@NoteListFragment, guid)).start()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            11 -> {
                android.support.v4.media.session.SessionUtils.logDebug("onActivityResult - REQUEST_CODE_BEGIN_SHARE branch with resultCode = ", resultCode, LOG7, null)
                // Multi-select ends only after a successful share.
                if (resultCode == Activity.RESULT_OK) {
                    endMultiSelectMode(true)
                }
            }
            1 -> {
                android.support.v4.media.session.SessionUtils.logDebug("onActivityResult - REQUEST_CODE_ADD_TAG branch with resultCode ", resultCode, LOG7, null)
                // Multi-select ends for every result except 1001, so a cancel also leaves
                // selection mode.
                if (resultCode != 1001) {
                    endMultiSelectMode(true)
                }
            }
            6 -> {
                android.support.v4.media.session.SessionUtils.logDebug("onActivityResult - REQUEST_CODE_CHOOSE_NOTEBOOK branch with resultCode = ", resultCode, LOG7, null)
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getBooleanExtra("EXTRA_MOVE_TO_SPACE", false)) {
                        val velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                        val velviTraNotebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                        val velviTraName = data.getStringExtra("EXTRA_CO_SPACE_NAME")
                        // The selection is snapshotted before the per-note fetches start.
                        // endMultiSelectMode(true) below runs before their callbacks arrive, so
                        // the callbacks must not depend on the live map.
                        val noteGuidAndIndexMap = HashMap(selectedNoteGuids)
                        LOG7.debugWithThrowable("coop_space: start to move note from personal notebook to co_space. velviTraId : $velviTraId", null)
                        val notesMapKey = HashMap<String, String>()
                        for (noteGuid in noteGuidAndIndexMap.values) {
                            // One fetch runs per selected note. A failed fetch is turned into an
                            // empty result instead of an error, so SpaceMoveCallback still runs
                            // for every note. All callbacks share notesMapKey and fill it as they
                            // complete.
                            SpaceNoteHelper()
                                    .fetchNoteInfo(noteGuid)
                                    .subscribeOn(RxSchedulers.computationScheduler())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .onErrorReturnItem("")
                                    .subscribe(SpaceMoveCallback(this, noteGuid, velviTraId, velviTraNotebookId, notesMapKey, velviTraName, noteGuidAndIndexMap),
                                            Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
                        }
                    } else if (data.getBooleanExtra(
                            "EXTRA_DID_CHANGE", true)) {
                        val velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                        val velviTraNBId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                        data.getStringExtra("EXTRA_CO_SPACE_NAME")
                        val copyMap = HashMap(selectedNoteGuids)
                        // The in-space copy runs only when a space is currently selected and
                        // velviTraId is non-null and non-empty. Otherwise the linked path or the
                        // plain notebook handling is used.
                        if (currentSpaceSelected && !TextUtils.isEmpty(velviTraId)) {
                            // 空间笔记内部拷贝
                            val updateMap = HashMap<String, String>()
                            // Creates the shared request object on first use. The instance
                            // result below is then asserted to be non-null.
                            if (SpaceNoteRequest.instance == null) {
                                synchronized(SpaceNoteRequest::class.java) {
                                    SpaceNoteRequest.setInstance(SpaceNoteRequest())
                                }
                            }
                            val request = SpaceNoteRequest.instance!!
                            request.addNotesToNotebook(velviTraId, copyMap.values.toTypedArray(), velviTraNBId, CopyNotesCallback(this, copyMap, updateMap)) // 拷贝空间笔记到空间笔记本
                        } else if (ignoreScroll) {
                            val notesInfoMap = HashMap<String, String>()
                            val foreignNotesGuidMap = HashMap<String, String>()
                            SpaceNoteDbHelper.Companion
                                    .queryNotes(copyMap)
                                    .execute(LinkedMoveCallback(this, notesInfoMap, foreignNotesGuidMap, data))
                        } else {
                            handleNotebookIntent(data, copyMap)
                        }
                    } else {
                        LOG7.debugWithThrowable("onActivityResult - result OK, but user picked same notebook)", null)
                    }
                    // Multi-select ends for every OK result that has data, including the
                    // same-notebook case. It runs while the space move, copy or query may still be
                    // in flight.
                    endMultiSelectMode(true)
                } else {
                    LOG7.debugWithThrowable("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)", null)
                }
            }
            9 -> {
                if (data != null && data.hasExtra("SELECT_INDEX_EXTRA")) {
                    // Index 0 to 4 selects a sort order. Any other value leaves the sort mode
                    // unchanged.
                    when (data.getIntExtra("SELECT_INDEX_EXTRA", 0)) {
                        0 -> setSortMode(NoteListAdapter.SortOrder.BY_DATE_UPDATED_91)
                        1 -> setSortMode(NoteListAdapter.SortOrder.BY_DATE_CREATED_91)
                        2 -> setSortMode(NoteListAdapter.SortOrder.BY_TITLE_AZ)
                        3 -> setSortMode(NoteListAdapter.SortOrder.BY_NOTEBOOK_AZ)
                        4 -> setSortMode(NoteListAdapter.SortOrder.BY_NOTE_SIZE)
                    }
                }
            }
            8 -> {
                android.support.v4.media.session.SessionUtils.logDebug("onActivityResult - REQUEST_CODE_DUPLICATE_NOTE branch with resultCode = ", resultCode, LOG7, null)
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val notebookGuid = data.getStringExtra("EXTRA_NB_GUID")
                    val fromLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)
                    // A linked target notebook must allow writes before notes are duplicated into
                    // it. Either way, multi-select ends below.
                    if (fromLinked && !ConvertUtils.canWrite(account.providerCache.getLinkedNotebookRow(notebookGuid).metadata)) {
                        LOG7.warnWithThrowable("duplicateNotesAfterPickingNotebook - no write permission to target notebook; aborting", null)
                        ToastUtils.showLong(R.string.no_write_permission_notebook)
                    } else {
                        val velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                        val velviTraNotebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                        DuplicateNotesAsyncTask(this, account, getSelectedNoteGuidList(), isLinkedNotebook, notebookGuid, fromLinked, velviTraId, velviTraNotebookId).executeMultiNoteTask()
                    }
                    endMultiSelectMode(true)
                } else {
                    LOG7.debugWithThrowable("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)", null)
                }
            }
            7 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val notebookGuid = data!!.getStringExtra("EXTRA_NB_GUID")
                    val nbPermissions = data.getIntExtra("EXTRA_NB_PERMISSIONS", -1)
                    // A missing permissions extra reads as -1, so the linked notebook state
                    // changes only when both a guid and a real permission value arrived.
                    if (!TextUtils.isEmpty(notebookGuid) && nbPermissions > -1) {
                        linkedNotebookGuid = notebookGuid
                        linkedNotebookState = ConvertUtils.restrictionsFromInt(nbPermissions)
                    }
                    disableDefaultBizNbPrompt = false
                } else {
                    // A non-OK result suppresses the default business notebook prompt. An OK
                    // result re-enables it.
                    disableDefaultBizNbPrompt = true
                }
            }
            4 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val date = data!!.getLongExtra("EXTRA_RESULT_DATE", 0L)
                    // Each selected linked note gets its own reminder. The notebook guid is looked
                    // up by list index only inside a linked notebook and stays null otherwise.
                    // With no such selection, only the single reminderNoteGuid is used.
                    if (!selectedLinkedNotes.isEmpty()) {
                        for ((keyIndex, value) in selectedLinkedNotes.entries) {
                            var notebookGuid: String? = null
                            if (isLinkedNotebook) {
                                val item = noteListAdapter!!.getNotebookGuid(keyIndex)
                                notebookGuid = item
                            }
                            addReminder(date, value, notebookGuid)
                        }
                        clearRemovedNotes()
                    } else {
                        if (reminderNoteGuid != null) {
                            reminderNoteGuid?.also { addReminder(date, it, reminderNotebookGuid) }
                        }
                    }
                }
            }
            10 -> {
                // The in-progress flag is cleared whatever the result. A pending help item takes
                // precedence over dialog 2130, which is shown only when there is no help item and
                // the result is OK.
                reminderCreationInProgress = false
                val helpItem = helpTutorialStates[TutorialStepType.SKITTLE_CLICK_REMINDER]
                if (helpItem != null) {
                    helpItem.complete()
                } else if (resultCode == Activity.RESULT_OK) {
                    betterShowDialog(2130)
                }
            }
            13 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getBooleanExtra("EXTRA_DID_CHANGE", true)) {
                        val velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                        val velviTraNBDestName = data.getStringExtra("EXTRA_CO_SPACE_NAME")

                        LOG7.infoWithThrowable("coop_space: 将guid为(" + createNotebookParams().guid +
                                ")的笔记移入到id : (" + velviTraId +
                                ") 名称 : (" + velviTraNBDestName + ")的空间", null)

                        if (SpaceNoteRequest.instance == null) {
                            synchronized(SpaceNoteRequest::class.java) {
                                SpaceNoteRequest.setInstance(SpaceNoteRequest())
                            }
                        }
                        val request = SpaceNoteRequest.instance!!
                        request.createNotebook(velviTraId, createNotebookParams().name, createNotebookParams().guid, object :
                            RequestCallback {
                            override fun onSuccess() {
                                LOG7.infoWithThrowable("coop_space: 空间外笔记本移入空间成功", null)
                                Tracker.trackEvent("SPACE", "Move_Notebook", "move_in_success", null)
                                ToastUtils.showLong(R.string.move_notebook_successfully) // 转移笔记本提示

                                // If the fragment has no activity, navigation is skipped but the
                                // sync below is still requested. MainActivity hosts get an RxBus
                                // event carrying the new intent, and other hosts are finished.
                                mActivity?.run {
                                    if (this is MainActivity) {
                                        SessionStore.setAuthToken("")
                                        val rxBusBean = HomeRxBusBean()
                                        rxBusBean.intent = EldarenIntents.createFragment2100Intent(this@NoteListFragment.requireContext())
                                        RxBus.getInstance().post(rxBusBean)
                                    } else {
                                        this@NoteListFragment.finishActivity()
                                    }
                                }

                                SyncService.requestSync(this@NoteListFragment.context, null, "update notebooks")
                            }

                            override fun onError(bspError: RequestError.ApiError) {
                                LOG7.infoWithThrowable("coop_space: 空间外笔记本移入空间失败 ${bspError.message}", null)
                                // 移入失败,提示失败
                                if (!ConvertUtils.isKnownError(bspError.getCode())) {
                                    ToastUtils.showLong(R.string.failed_to_move_notebook) // 转移笔记本提示
                                }
                            }
                        })
                    } else {
                        LOG7.debugWithThrowable("onActivityResult - result OK, but user picked same space)", null)
                    }
                } else {
                    LOG7.debugWithThrowable("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)", null)
                }
            }
            2 -> {
                // Missing data and a false flag both report failure.
                if (data != null && data.getBooleanExtra("create_taskify_result", false)) {
                    ToastUtils.showWithGravity(R.string.add_to_task_success, 0, 0)
                } else {
                    ToastUtils.showWithGravity(R.string.add_to_task_failed, 0, 0)
                }
            }
            12 -> {
                android.support.v4.media.session.SessionUtils.logDebug("onActivityResult - REQUEST_CODE_CHOOSE_WORKSPACE branch with resultCode = ", resultCode, LOG7, null)
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getBooleanExtra("EXTRA_DID_CHANGE", true)) {
                        // Leaving all workspaces with a linked notebook is refused once the linked
                        // notebook count has reached the account limit. For example, a limit of
                        // 100 and a count of 100 shows dialog 2136. The linked extra defaults to
                        // true here.
                        if (StringUtils.isEmptyText(data.getStringExtra("EXTRA_WORK_SPACE_GUID")) && data
                                        .getBooleanExtra("EXTRA_IS_LINKED_NB", true) && account.providerCache.getLinkedNotebookCount() >= account.accountInfo.getLinkedNotebookLimit()) {
                            LOG7.debugWithThrowable("onActivityResult - result OK, exceeds number of allowed linked notebooks)", null)
                            betterShowDialog(2136)
                        } else {
                            val workspaceGuid = data.getStringExtra("EXTRA_WORK_SPACE_GUID")
                            val workspaceName = data.getStringExtra("EXTRA_WORK_SPACE_NAME")
                            val params = createNotebookParams()
                            val serviceIntent = Intent("com.obnevio.action.SAVE_NOTEBOOK")
                            ServiceLocator.accountManager().putAccountInIntent(serviceIntent, account)
                            serviceIntent.putExtra("guid", params.guid)
                            serviceIntent.putExtra("name", params.name)
                            // An empty workspace guid is sent as null, and the message then reads
                            // "removed from" instead of "moved to".
                            serviceIntent.putExtra("workspace", if (StringUtils.isEmptyText(workspaceGuid)) null else workspaceGuid)
                            serviceIntent.putExtra("stack", params.stack)
                            serviceIntent.putExtra("is_linked", params.linked)
                            serviceIntent.putExtra("is_business", params.business)
                            EvernoteService.start(serviceIntent)
                            val tipsText = if (StringUtils.isEmptyText(workspaceGuid)) getString(R.string.notebook_removed_from, workspaceName) else getString(R.string.notebook_moved_to, workspaceName)
                            AnimationHelper.showSnackbar(listContainer, tipsText, null, null, 0)
                        }
                    } else {
                        LOG7.debugWithThrowable("onActivityResult - result OK, but user picked same space)", null)
                    }
                } else {
                    LOG7.debugWithThrowable("onActivityResult - result is not OK or data is null (e.g. user cancel or some internal error)", null)
                }
            }
            2101 -> {
                // The intent is only stored here, and only when it carries SCROLL_POSITION.
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("SCROLL_POSITION")) {
                    deferredIntent = data
                }
            }
            else -> {
            }
        }
        // The superclass receives every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (Broadcaster.isLandscape(mActivity) && TabletUtils.isTablet() && isActionModeActive()) {
            openEldarenOnTablet()
        }
        // Skittles are not told about configuration changes while a selection is active.
        if (null != skittles && !isSelectionActive()) {
            skittles!!.onConfigurationChanged(newConfig)
        }
        // The search bar is updated only when both the layout and the activity exist.
        if (contentLayout != null && mActivity != null) {
            updateSearchBarVisibility()
        }
        updateEmptyIconVisibility()
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Get position of selected item
        var position: Int
        // Any failure here, including a menuInfo that is not an AdapterContextMenuInfo, consumes
        // the event without acting.
        try {
            val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
            // adjusted for group view
            position = toListPosition(info.position)

            // A position of -1 leaves mLastLongPressPosition as set by the last long press.
            if (position != -1) {
                mLastLongPressPosition = listAdapter!!.getChildId(position)
            }
        } catch (e: Exception) {
            return true
        }

        // A negative id means no note is under the press, so nothing is done.
        if (mLastLongPressPosition < 0) {
            return true
        }

        val itemId = item.getItemId()
        if (itemId == R.id.clear_reminder) {
            Tracker.trackEvent("reminder", "reminder_action", "clear_reminder", 0L)

            var notebookGuid: String? = null
            // A linked notebook guid is passed only when this list shows a linked notebook.
            // Otherwise it stays null.
            if (isLinkedNotebook) {
                notebookGuid = noteListAdapter!!.getLinkedGuid(mLastLongPressPosition)
            }
            removeReminder(
                noteListAdapter!!.getGuid(mLastLongPressPosition),
                notebookGuid, false, R.string.reminder_removed
            )
        } else if (itemId == R.id.create_task) {
            Tracker.trackEvent("internal_android_context", "NoteListFragment", "createTask", 0L)

            try {
                var notebookGuid: String? = null
                if (isLinkedNotebook) {
                    notebookGuid = noteListAdapter!!.getLinkedGuid(mLastLongPressPosition)
                }
                val intent = ScreenUtils.createTaskIntent(getAccount(), filterHelper, mLastLongPressPosition, notebookGuid)
                mActivity.handleFragmentAction(this, intent, 2, null)
            } catch (exc: Exception) {
                ToastUtils.show(R.string.no_activity_found, 0, 0)
            }
        } else if (itemId == R.id.goto_source) {
            Tracker.trackEvent("internal_android_context", "NoteListFragment", "goToSource", 0L)

            try {
                var sourceUrl = noteListAdapter!!.getSourceUrl(mLastLongPressPosition)
                if (!sourceUrl!!.startsWith("http"))
                    sourceUrl = "http://" + sourceUrl
                val browserIntent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(sourceUrl))
                mActivity.startActivity(browserIntent)
            } catch (e: Exception) {
                android.support.v4.media.SharedUtils.logError(e, MessageBuilder.startWith("Got to source error:="), LOG, e)
            }
        } else {
            // Menu items not handled here go to the superclass.
            return super.onContextItemSelected(item)
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Binding happens before super.onCreate, so anything super.onCreate reaches already sees
        // the bound fields.
        val binder = ComponentRegistry.instance.getComponent(this, NoteListFragmentBinder::class.java)
        binder.bindFragment(this) //注入处理
        super.onCreate(savedInstanceState)

        EventDispatcher.getDefault().register(this)

        // Restores the annotated fields before the manual Bundle reads below, which take
        // precedence for the keys they cover.
        StateSaver.restoreInstanceState(this, savedInstanceState)

        if (mActivity is SkittleManager) {
            skittleManager = mActivity as SkittleManager
        }

        // The sort order is loaded under the given key, with BY_REMINDER_NOTEBOOK used as the
        // default.
        dataHelper = ListItemHelper(
            SortOrder.load("NoteListFragmentREMINDER", SortOrder.BY_REMINDER_NOTEBOOK),
            false, false
        )

        notebookController = NotebookController(this, getAccount())

        noteListAdapter = null
        // Get info from intent
        val intent = mActivity.intent
        val bundle = intent.getExtras()
        // The store URL is overwritten only when the extra is present, so a missing extra keeps
        // the current value.
        if (intent.hasExtra("NOTE_STOREURL")) {
            noteStoreUrl = intent.getStringExtra("NOTE_STOREURL")
        }

        displayName = intent.getStringExtra("NAME")

        // For accessing the Avatar cache from the Helper task
        val outerClass = this

        // The task is built with DELAY_GET_AVATARS and reschedules itself at the end of every run.
        mHelpTask = object : HelpTask<Void>(DELAY_GET_AVATARS, true) {
            override fun doTask(result: Void?) {
                // Guid list, to fetch avatars for the notes around the current list position
                var blon: List<String>? = null

                val slm = noteListAdapter
                if (slm != null) {
                    // Note: Need Position in the entire list; not the cursor
                    var ldx = mListPosition
                    var hdx = ldx + 1
                    val maxAvatars = MAX_AVATARS_TPOLL

                    val aListGuid = ArrayList<String>()
                    blon = aListGuid

                    val arrayListPos = intArrayOf(-1, -1)

                    val numItems = slm.count
                    var avatarL = 0
                    if (numItems > 0) {
                        // Walk outwards from the current position in both directions
                        while ((ldx >= 0 || hdx < numItems) && avatarL < maxAvatars) {
                            // -1 marks a side that has run past either end of the list; the loop
                            // below skips it.
                            arrayListPos[0] = if (ldx >= 0) ldx else -1
                            arrayListPos[1] = if (hdx < numItems) hdx else -1

                            for (pos in arrayListPos) {
                                if (pos != -1) {
                                    aListGuid.add(slm.getGuid(pos))
                                    // This break leaves only the inner for loop. The while
                                    // condition then stops the walk, because avatarL has reached
                                    // maxAvatars.
                                    if (++avatarL >= maxAvatars) {
                                        break
                                    }
                                }
                            }
                            ldx--
                            hdx++
                        }
                    }

                    // Guid filtering through the note helper applies only to non-linked notebooks.
                    // Linked notebook guids go to the server as collected.
                    if (!isLinkedNotebook && !aListGuid.isEmpty()) {
                        blon = getAccount().noteHelper().filterGuids(blon)
                    }
                }

                //  Populate
                var svc: ManagedConnection<*>? = null
                // An Exception is logged by the inner catch and execution falls through to release
                // and reschedule. Any other Throwable reaches the outer catch, which releases the
                // connection, reschedules and rethrows. Either way the task runs again.
                try {
                    try {
                        if (blon != null && !blon.isEmpty() && getAccount().getInfo() != null) {
                            val context = Evernote.getAppContext()
                            val session = EvernoteService.getSession(context, getAccount().getInfo())
                            var client: BaseSession = session
                            // Business accounts take their sync connection and auth token from the
                            // business session, not the personal one.
                            if (isBusiness) {
                                client = session.getBusinessSession(context)!!
                            }
                            svc = client.getSyncConnection()
                            val userAvatars = (svc.getClient() as SyncClient).getNoteAvatarData(
                                client.getAuthenticationToken(),
                                blon
                            )

                            // Walk the array and populate local
                            for (guidStr in blon) {
                                // Every requested guid is dropped first, so a note with no
                                // returned avatar data, or one for which AvatarMaps.build gives
                                // null, loses its old cache entry instead of keeping a stale one.
                                mAvatarCache.remove(guidStr)
                            }
                            for ((key, ua) in userAvatars) {
                                val map: HashMap<Int, AvatarInfo>? =
                                    AvatarMaps.build(ua, getAccount())
                                if (map != null) {
                                    outerClass.mAvatarCache.put(key, map)
                                }
                            }
                        }

                        // update list
                        uiHandler.post(AvatarRefreshRunnable(outerClass))
                    } catch (ex: Exception) {
                        HelpTask.LOGGER.errorWithThrowable("Polling has failed, attempting reschedule", ex)
                    }
                } catch (t: Throwable) {
                    svc?.close()
                    reschedule(null)
                    throw t
                }
                svc?.close()
                // now reschedule the task
                reschedule(null)
            }
        }

        // Only a fresh start from a notification clears these prefs. A recreated fragment keeps
        // whatever is stored.
        if (savedInstanceState == null && bundle != null && bundle.containsKey("notification_id")) {
            // notification started us; clear the notification and cancel notification related data from prefs
            bundle.remove("notification_id")
            val preferences = PreferenceHelper.getPackagePreferences(mActivity.getApplicationContext())
            val prefsEditor = preferences.edit()
            var commitNeeded = false
            if (preferences.contains("upload_count")) {
                prefsEditor.remove("upload_count")
                commitNeeded = true
            }
            if (preferences.contains("notification_inbox_lines")) {
                prefsEditor.remove("notification_inbox_lines")
                commitNeeded = true
            }
            // The editor is applied only when a key was actually removed. apply() writes
            // asynchronously.
            if (commitNeeded) {
                prefsEditor.apply()
            }
        } else if (savedInstanceState != null && !savedInstanceState.isEmpty) {
            isEmpty = savedInstanceState.getBoolean(SI_IS_EMPTY, isEmpty)
            mbAskedToSetDefaultBizNb = savedInstanceState.getBoolean(SI_ASKED_TO_SET_DEFAULT_BIZ_NB)
            mbDisableDefaultBizNbPrompt = savedInstanceState.getBoolean(SI_DISABLE_DEFAULT_BIZ_NB_PROMPT)
            mbHideHeader = savedInstanceState.getBoolean(SI_HIDE_HEADER)
            mbShowGroupHeaders = savedInstanceState.getBoolean(SI_SHOW_GROUP_HEADERS, true)
            mbShowSelection = savedInstanceState.getBoolean(SI_SHOW_SELECTION, false)
            val savedIntent = savedInstanceState.getParcelable<Intent>(SI_INTENT)
            pendingIntent = savedIntent
            if (savedIntent != null) {
                // Sets the extras class loader so that app-defined parcelables in the restored
                // intent can be unmarshalled.
                val loader = javaClass.getClassLoader()
                savedIntent.setExtrasClassLoader(loader)
            }
            mSelectedPosition2 = savedInstanceState.getInt(SI_SELECTED_POSITION, 0)
            mSelectedGuid = savedInstanceState.getString(SI_SELECTED_GUID)
            mbContextMenuEnabled = savedInstanceState.getBoolean(SI_CONTEXT_MENU_ENABLED, true)
            // Defaults to -1 here, unlike the field's initial 0, so the avatar walk starts from
            // the top of the list.
            mListPosition = savedInstanceState.getInt(SI_LIST_POS, -1)
            mReminderNoteGuid = savedInstanceState.getString(SI_REMINDER_NOTE_GUID)
            mReminderNotebookGuid = savedInstanceState.getString(SI_REMINDER_NB_GUID)
        }
        // The business notebook prompt state is computed only on first creation. After recreation
        // it comes from the saved flags.
        if (savedInstanceState == null) {
            updateBizNbPrompt()
        }
        if (mActivity != null) {
            // Listen for service level changes
            val filter = IntentFilter("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED")
            mSyncReceiver = FreeTrialsReceiver(this)
            mActivity.registerReceiver(mSyncReceiver, filter)
        }
        if (mActivity != null) {
            val filter = IntentFilter("com.obnevio.action.NOTEBOOK_RENAMED")
            mNotebookRenamedReceiver = NoteListNotebookRenameReceiver(this)
            mActivity.registerReceiver(mNotebookRenamedReceiver, filter)
        }
        FreshmanChecker().checkFreshman(this)
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        // Each guard logs and returns without building a menu or starting action mode.
        if (mbIsCreateShortcut) {
            LOG.warnWithThrowable("onCreateContextMenu - mbIsCreateShortcut is true; aborting", null)
            return
        }
        if (mActivity == null) {
            LOG.warnWithThrowable("onCreateContextMenu - mActivity is null; aborting", null)
            return
        }
        if (!getAccount().isValid()) {
            LOG.warnWithThrowable("onCreateContextMenu - invalid account; aborting", null)
            return
        }
        if (isActionModeActive()) {
            LOG.warnWithThrowable("onCreateContextMenu - action mode is already started; aborting", null)
            return
        }

        // Reset first, so an early return below never leaves a position from an earlier press.
        mLastLongPressPosition = -1

        if (menuInfo is AdapterView.AdapterContextMenuInfo) {
            // position is a list view index, so this needs to be adjusted
            // for group view
            val position = toListPosition(menuInfo.position)
            if (position == -1) {
                LOG.warnWithThrowable("onCreateContextMenu - position is -1; aborting", null)
                return
            }

            // A press on an expandable group header returns here without entering multi-select.
            // Reminder action mode starts only when sorted by reminder date sections.
            val group = listAdapter!!.getGroupIndex(position)
            if (listAdapter!!.isGroupExpandable(group)) {
                if (dataHelper.getSortOrder() == SortOrder.BY_REMINDER_DATE_SECTIONS) {
                    startReminderActionMode()
                }
                // This was a long press on a Reminder group header
                if (listAdapter != null) {
                    listAdapter!!.selectItems(HashSet(Collections.singletonList(noteListAdapter!!.getGuid(mLastLongPressPosition))))
                    getAdapterCount()
                }

                LOG.debugWithThrowable("onCreateContextMenu - isReminderGroup branch; returning", null)
                return
            }

            // The child id is the index used with filterHelper. Header rows yield a negative id.
            mLastLongPressPosition = listAdapter!!.getChildId(position)

            // A negative id means the long press was not on a note item
            if (mLastLongPressPosition < 0) {
                LOG.warnWithThrowable("onCreateContextMenu - mLastLongPressPosition is negative; aborting", null)
                return
            }

            // Set selected state of long-press highlight
            if (listAdapter != null) {
                listAdapter!!.selectItems(HashSet(Collections.singletonList(noteListAdapter!!.getGuid(mLastLongPressPosition))))
                getAdapterCount()
            }

            LOG.debugWithThrowable("onCreateContextMenu - starting multi-select note mode", null)
            // show multi-select note options
            startMultiSelectNoteActionMode(isSpecialViewType(), false)
            toggleMultiSelectPosition(mLastLongPressPosition, v)
        } else {
            LOG.errorWithThrowable("onCreateContextMenu - something is wrong with the context menu info that was passed menuInfo =$menuInfo", null)
        }
    }

    /**
     * Each id builds a fresh dialog. Dismiss handlers call removeDialog/betterRemoveDialog so the
     * next request for the same id builds a new one instead of reusing a cached one.
     */
    open fun onCreateDialog(id: Int): Dialog? {
        when (id) {
            2134 -> {

                return notebookController!!.createNotebookDialog(false, createNotebookParams(), null)
            }
            2114 -> {
                val dialog = TutorialDialog(mActivity)
                dialog.addSpotlight(SpotlightView.SpotlightOptions(mActivity, R.id.note_list_share))
                dialog.setDismissOnOutsideTouch(false)
                dialog.setTitle(R.string.fd_share_notebook_dlg_title)
                dialog.setBody(R.string.fd_share_notebook_dlg_txt)
                dialog.setDialogListener(object : TutorialDialog.HelpDialogClickListener {
                    override fun onDismiss(dialog: DialogInterface) {
                        LOG7.debugWithThrowable("onDismiss", null)
                        // Dropping the cached dialog on dismiss means the spotlight is rebuilt,
                        // not reused, if id 2114 is requested again.
                        betterRemoveDialog(2114)
                    }
                })
                return dialog
            }
            2133 -> return getAccount().dialogFactory.createDialog(mActivity, "rglr_notebook_dialog_after_creation", gtmTestHelper, gtmTests)
            2136 -> return DialogUtils.createPaddedAlertDialogBuilder(mActivity).setTitle(R.string.max_notebooks_title).setMessage(R.string.max_notebooks_msg).setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, which -> betterRemoveDialog(id) }).create()
            2108 -> return DialogUtils.createPaddedAlertDialogBuilder(mActivity).setTitle(R.string.shortcuts_too_many_title).setMessage(R.string.shortcuts_too_many_description).setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, which -> betterRemoveDialog(id) }).create()
            // Both ids build the same card. Only 2127 also opens EldarenMainActivity when OK is
            // pressed.
            2117, 2127 -> {
                val openEldaren = id == 2127
                val cardImage = if (TabletUtils.isTablet()) R.raw.explore_evernote_tablet else R.raw.explore_evernote_phone
                val noteCard = CardMessage(mActivity, getAccount(),
                        R.string.card_explore_evernote_for_more_title,
                        R.string.card_explore_evernote_for_more_body,
                        cardImage,
                        R.color.card_inspire_menu_bg)
                val cardDialog = CardDialog(mActivity, getAccount().accountInfo, noteCard)
                // The card has no close control, so it is left through the single OK action or by
                // cancelling the dialog.
                noteCard.setCloseable(false)

                noteCard.setActions(object : CardActions.Callback {
                    override fun onAction(action: Int): Boolean {
                        if (action == 0) {
                            if (openEldaren) {
                                val intent = Intent()
                                intent.setClass(mActivity, EldarenMainActivity::class.java)
                                intent.putExtra("FRAGMENT_ID", 3750)
                                mActivity.startActivity(intent)
                            }
                            InspirationalCards.completeExploreEvernoteDialog(mActivity)
                            cardDialog.dismiss()
                            if (!openEldaren) {
                                MessageManager.getInstance()
                                getAccount()
                            }
                        }
                        // Returns false for every action, including OK. The dialog is closed here
                        // through cardDialog.dismiss().
                        return false
                    }

                    override fun getLabel(action: Int): String? {
                        when (action) {
                            0 -> return mActivity.getString(R.string.ok)
                            else -> return null
                        }
                    }

                    // Must match the actions getLabel answers. Only action 0 has a label.
                    override fun size(): Int {
                        return 1
                    }
                })

                // Cancelling counts the same as OK, so the explore dialog is marked complete
                // either way. Cancelling never opens Eldaren.
                cardDialog.setOnCancelListener(DialogInterface.OnCancelListener { dialogInterface ->
                    InspirationalCards.completeExploreEvernoteDialog(mActivity)
                    cardDialog.dismiss()
                    MessageManager.getInstance()
                    getAccount()
                })

                return cardDialog
            }
            2118 -> {
                val cardImage = if (TabletUtils.isTablet()) R.raw.explore_evernote_tablet else R.raw.explore_evernote_phone
                val noteCard = CardMessage(mActivity, getAccount(),
                        R.string.card_explore_evernote_later_title,
                        R.string.card_explore_evernote_for_more_body,
                        cardImage,
                        R.color.card_inspire_menu_bg)
                val cardDialog = CardDialog(mActivity, getAccount().accountInfo, noteCard)
                noteCard.setCloseable(false)

                noteCard.setActions(object : CardActions.Callback {
                    override fun onAction(action: Int): Boolean {
                        when (action) {
                            0 -> {

                                InspirationalCards.completeExploreEvernoteDialog(mActivity)
                                cardDialog.dismiss()
                                // Unlike 2117/2127, this variant also dismisses every
                                // InspirationalCards card for the account.
                                MessageManager.getInstance().dismissCards(getAccount(), InspirationalCards::class.java)
                                MessageManager.getInstance()
                                getAccount()
                            }
                        }
                        return false
                    }

                    override fun getLabel(action: Int): String? {
                        when (action) {
                            0 -> return mActivity.getString(R.string.ok)
                            else -> return null
                        }
                    }

                    override fun size(): Int {
                        return 1
                    }
                })

                cardDialog.setOnCancelListener(DialogInterface.OnCancelListener { dialogInterface ->
                    InspirationalCards.completeExploreEvernoteDialog(mActivity)
                    cardDialog.dismiss()
                    MessageManager.getInstance().dismissCards(getAccount(), InspirationalCards::class.java)
                    MessageManager.getInstance()
                    getAccount()
                })

                return cardDialog
            }
            2135 -> return AlertDialog.Builder(mActivity)
                    .setTitle(R.string.notebook_open_error)
                    .setMessage(R.string.notebook_not_found_helpful)
                    .setPositiveButton(R.string.ok,NoteListConfirmListener(this))
                    .setOnCancelListener(NoteListCancelListener(this))
                    .create()

            2132 -> return ENAlertDialogBuilder(mActivity).setMessage(R.string.you_tried_to_access_this_download_next_time).setPositiveButton(R.string.download, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    offlineSwitch?.setChecked(true)
                    betterRemoveDialog(id)
                }
            }).setNegativeButton(R.string.no_thanks, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    betterRemoveDialog(id)
                }
            }).create()


            2137 -> {
                // The builder's layout is replaced below by a separately inflated copy. The click
                // listener is attached to that copy, which is the view actually shown.
                val dialog = AlertDialog.Builder(mActivity).setView(R.layout.note_feeds_dialog).create()
                // A transparent window background lets the custom layout's own shape show instead
                // of the default dialog frame.
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                val dialogParentLayout = LayoutInflater.from(context)
                        .inflate(R.layout.note_feeds_dialog, null, false)
                val logo: ImageView = dialogParentLayout.findViewById(R.id.logo)
                dialogParentLayout.setOnClickListener(OpenEldarenClickListener(this@NoteListFragment,dialog))
                dialog.setView(dialogParentLayout)
                return dialog
            }
            2103 -> return createDeleteNotesDialog()

        }
        return super.buildDialog(id)
    }

    /**
     * Returns null if the adapter is gone or if building the dialog throws. Callers get no dialog
     * in either case.
     */
    private fun createDeleteNotesDialog(): androidx.appcompat.app.AlertDialog? {
        val helper = noteListAdapter
        if (helper == null) {
            LOG7.errorWithThrowable("createDeleteNotesDialog - mEntityHelper is null; aborting", null)
            return null
        }
        try {
            val builder = ENAlertDialogBuilder(mActivity)
            var message: String? = null
            var title: String? = null
            // The title names the note only when exactly one note is selected. Any other count,
            // including zero, uses the plural text with that count.
            if (selectedNoteGuids.size == 1) {
                // With one entry, the map's only key is the value passed to helper.getTitle.
                val selectedNoteData = selectedNoteGuids.entries.iterator().next()
                val noteItem = helper.getTitle(selectedNoteData.key)
                title = mActivity.getResources().getString(R.string.delete_note,
                        noteItem);
                message = mActivity.getResources().getString(
                        R.string.delete_note_confirmation)
            } else {
                title = mActivity.getResources().getString(
                        R.string.delete_multiple_note, selectedNoteGuids.size)
                message = mActivity.getResources().getString(
                        R.string.delete_notes_confirmation)
            }
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(R.string.ok, NoteListDeleteListener(this))
            builder.setNegativeButton(R.string.cancel, DeleteNotesCancelListener(this))

            return builder.create()
        } catch (e: Exception) {
            LOG7.errorWithThrowable("createDeleteNotesDialog - couldn't show Note List Delete Confirm Dialog: ", e)
            return null
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = createView(inflater, container, savedInstanceState, TabletUtils.isTablet())
        addHeaderLayouts()
        setupListView()

        // The free-trial task runs only if it was never shown and the app is offline. post()
        // defers it until listContainer is attached and laid out.
        if (!Pref.freeTrialShown.value()) {
            if (Evernote.isOffline()) {
                listContainer!!.post(NoteListFreeTrialTask(this@NoteListFragment))
            }
        }

        // Without a FILTER_BY extra, or without a pending intent, the filter defaults to 4.
        val filterBy = if (pendingIntent != null && pendingIntent!!.hasExtra("FILTER_BY"))
            pendingIntent!!.getIntExtra("FILTER_BY", 4)
        else
            4

        // Skittles are set up only inside DrawerNoteListActivity and only for a non-secondary
        // filter. Otherwise the skittles field is left unchanged.
        if (mActivity is DrawerNoteListActivity && !isSecondaryAction(filterBy)) {
            val manager = skittleManager
            if (manager != null && manager.getSkittleController(this) != null) {
                skittles = manager.getSkittleController(this)
                skittles!!.setClickListener(skittleClickListener)
                // Restores state from savedInstanceState, which is null on a first creation.
                skittles!!.restoreState(savedInstanceState)
            }
        }

        return v
    }



    override fun onDestroy() {
        // Each receiver is unregistered at most once and then nulled. A failure is logged so the
        // teardown below still runs.
        try {
            if (mActivity != null && mSyncReceiver != null) {
                (mActivity as EvernoteFragmentActivity).unregisterReceiver(mSyncReceiver)
                mSyncReceiver = null
            }
            if (mActivity != null && mNotebookRenamedReceiver != null) {
                (mActivity as EvernoteFragmentActivity).unregisterReceiver(mNotebookRenamedReceiver)
                mNotebookRenamedReceiver = null
            }
        } catch (e: Exception) {
            LOG7.errorWithThrowable(e, e)
        }

        // Teardown runs under the same lock as other users of these fields. Setting exited here
        // means code that checks it under the lock sees the fragment as gone before the adapters
        // are released.
        synchronized(lock) {
            // Drops pending messages 100 and 5 so none are handled after the adapters are cleared.
            uiHandler.removeMessages(100)
            uiHandler.removeMessages(5)
            exited = true
            if (listAdapter != null) {
                listAdapter!!.clear()
                listAdapter = null
            }
            if (noteListAdapter != null) {
                noteListAdapter!!.close()
                setListAdapter(null)
            }
            if (listView != null) {
                listView!!.adapter = null
            }
            if (executor != null) {
                scrollOffset = 0
                // shutdownNow interrupts a running task and discards queued ones. The executor
                // reference is kept, so it must not be given new work after this.
                executor!!.shutdownNow()
            }
            super.onDestroy()
        }

        // The help task is cancelled outside the lock, after super.onDestroy.
        if (helpTask != null) {
            helpTask!!.cancel()
            helpTask = null
        }

        // Releases the AccountEngine instance as the last step of destruction.
        AccountEngine.getInstance().release()
    }

    override fun onDestroyView() {
        // Reset so content is loaded again when the view is recreated.
        contentLoaded = false
        // The view-bound references are cleared so they do not outlive the destroyed view.
        bannerContainer = null
        pendingRunnable = null
        headerSelectBar = null

        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        if (mActivity != null) {
            // Tells listeners the fragment has detached. It is sent only while mActivity is still
            // set.
            Broadcaster.send(mActivity, Intent("NOTE_LIST_FRAGMENT_DETACHED"))
        }
    }

    @Override
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.create_android_shortcut -> {
                Tracker.trackEvent("internal_android_option", "NoteListFragment", "createShortcut", 0L)
                betterShowDialog(2105)
                return true
            }

            R.id.delete_notebook -> {
                Tracker.trackEvent("notebook", "NoteListFragment", "initiate_delete_notebook", 0L)
                betterShowDialog(2113)
                return true
            }

            R.id.delete_tag -> {
                Tracker.trackEvent("note_list", "NoteListFragment", "delete_tag", 0L)
                betterShowDialog(2122)
                return true
            }

            // Take a snapshot of every note the adapter holds now. The task then empties exactly
            // what was shown, even if the list reloads during the task.
            R.id.empty_trash -> {
                val c: Int = noteListAdapter!!.getCount()
                val notes = ArrayList<Any?>()
                for (i in 0 until c) {
                    notes.add(noteListAdapter!!.getGuid(i))
                }
                val account = getAccount()
                val linked = isLinkedNotebook
                EmptyTrashTask(account, this, notes, linked).executeMultiNoteTask()
                return true
            }

            R.id.generate_mindmap -> {
                MindmapGenerator.noteBookDir(requireActivity(), getNotebookGuid(), null, "from_notebook_option")
                return true
            }

            // Both branches start the same picker. The cooperation-space branch also sets
            // EXTRA_SHOW_CO_SPACE and uses request code 13 instead of 12, so the result handler
            // can tell the two apart.
            R.id.move_to -> {
                if (CooperationSpaceListFragment.isCooperationSpaceEnabled()) {
                    val moveToIntent = Intent(mActivity, NotebookPickerActivity::class.java)
                    moveToIntent.putExtra("EXTRA_MOVE_NOTEBOOK", true)
                    moveToIntent.putExtra("EXTRA_SELECTED_WORKSPACE", null as String?)
                    moveToIntent.putExtra("notebookGuid", notebookGuid3)
                    // Moving the account's default notebook into a cooperation space is not
                    // offered.
                    if (StringUtils.contentEquals(notebookGuid3,
                                    getAccount().accountInfo.getDefaultNotebookGuid())) {
                        moveToIntent.putExtra("EXTRA_SHOW_CO_SPACE", false)
                    } else {
                        moveToIntent.putExtra("EXTRA_SHOW_CO_SPACE", true)
                    }
                    if (businessNotebook != null) {
                        moveToIntent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS",
                                ConvertUtils.convert(businessNotebook))
                    }
                    moveToIntent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
                    mActivity.handleFragmentAction(this, moveToIntent, 13, null)
                } else {
                    val moveToIntent = Intent(mActivity, NotebookPickerActivity::class.java)
                    moveToIntent.putExtra("EXTRA_MOVE_NOTEBOOK", true)
                    moveToIntent.putExtra("EXTRA_SELECTED_WORKSPACE", null as String?)
                    moveToIntent.putExtra("notebookGuid", notebookGuid3)
                    if (businessNotebook != null) {
                        moveToIntent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS",
                                ConvertUtils.convert(businessNotebook))
                    }
                    moveToIntent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
                    mActivity.handleFragmentAction(this, moveToIntent, 12, null)
                }
                return true
            }

            R.id.nb_reminder_notifications -> {
                Tracker.trackEvent("internal_android_option", "NoteListFragment", "reminderSubscriptions", 0L)
                // Toggle the notebook's reminder subscription
                val newSubscriptionType: FilterMode = if (subscriptionType == FilterMode.NONE) {
                    FilterMode.NOTIFICATION
                } else if (mActivity != null) {
                    getAccount().accountInfo.removeNotebookSubscription(notebookGuid)
                    FilterMode.NONE
                } else {
                    FilterMode.NONE
                }
                // The subscription change runs on its own thread so the menu handler does not
                // block the UI.
                val reminderThread = Thread(ReminderSubscriptionRunnable(this, newSubscriptionType, notebookGuid, true))
                reminderThread.start()
                hideEmptyView()
                return true
            }

            R.id.note_list_share, R.id.share_settings -> {
                // Sharing opens only for a verified identity. When unverified, an empty
                // notebookGuid3 gets the note binding dialog and any other value gets the notebook
                // binding dialog.
                LoginUtils.checkIdentityVerified(getAccount(), object : LoginUtils.VerifyCallback {
                    override fun onVerified() {
                        val intent = buildComposeIntent(this@NoteListFragment,
                                filterHelper!!.getFilterValue(), false)
                        startActivity(intent)
                    }

                    override fun onUnverified() {
                        if (TextUtils.isEmpty(notebookGuid3)) {
                            LoginUtils.showBindMobileDialogNote(mActivity)
                        } else {
                            LoginUtils.showBindMobileDialogNotebook(mActivity)
                        }
                    }
                })
                return true
            }

            R.id.note_list_sort_options -> {
                Tracker.trackEvent("internal_android_option", "NoteListFragment", "sort", 0L)
                showSortOptions(sortOrder, isLinkedNotebook, isSelectionReady())
                return true
            }

            R.id.remove_shortcut -> {
                // Without a filter helper or a known shortcut type, the item is still consumed and
                // nothing is done. Progress starts only after these checks, so it is never left
                // showing.
                val helper = filterHelper ?: return true
                val type = getItemType(helper.getFilterType()) ?: return true
                setWindowFocusProgress(true)
                // Filter types 1 and 10 are logged under the tag event. Other types are logged
                // under the notebook event only when a notebook selection is ready.
                if (filterHelper != null && (filterHelper!!.getFilterType() == 1
                                || filterHelper!!.getFilterType() == 10)) {
                    Tracker.trackEvent("tag-shortcutted", "tags", "remove_from_shortcuts")
                } else if (isSelectionReady()) {
                    Tracker.trackEvent("notebook-shortcutted", "notebook_overflow", "remove_from_shortcuts")
                }
                ShortcutDeletionTask(
                        mActivity, getAccount(), type, helper.getFilterValue(), helper.getLinkedNotebookGuid(),
                        helper.getSecondaryFilterValue()) {
                    // The task may finish after the fragment has detached, so progress is cleared
                    // only while attached.
                    if (isAttachedToActivity()) {
                        setWindowFocusProgress(false)
                    }
                }.execute()
                return true
            }

            R.id.rename_notebook -> {
                Tracker.trackEvent("internal_android_context", "NoteListFragment", "renameNotebook", 0L)
                betterShowDialog(2134)
                return true
            }

            R.id.rename_tag -> {
                Tracker.trackEvent("note_list", "NoteListFragment", "rename_tag", 0L)
                betterShowDialog(2121)
                return true
            }

            R.id.search -> {
                Tracker.trackEvent("internal_android_option", "NoteListFragment", "search", 0L)
                openSearch()
                return true
            }

            R.id.select_notes -> {
                startMultiSelectNoteActionMode(isSpecialViewType(), true)
                return true
            }

            R.id.settings -> {
                val settingsIntent = Intent(mActivity, EvernotePreferenceActivity::class.java)
                startActivity(settingsIntent)
                return true
            }

            R.id.shortcuts -> {
                // The intent only carries the shortcut's extras to ShortcutAdditionTask.
                val intent = Intent()

                // The banner is hidden before the shortcut is added.
                if (banner != null) {
                    banner!!.setVisibility(View.GONE)
                }
                if (filterHelper != null) {
                    val type = filterHelper!!.getFilterType()
                    if (isSelectionReady()) {
                        intent.putExtra("guid", filterHelper!!.getFilterValue())
                        intent.putExtra("linked_notebook_guid", filterHelper!!.getLinkedNotebookGuid())
                        intent.putExtra("title", pendingIntent!!.getStringExtra("NAME"))
                        intent.putExtra("TYPE", ShortcutType.NOTEBOOK.getValue())
                    } else if (type == 1) {
                        val tagGuid = filterHelper!!.getFilterValue()
                        // A value containing a comma gets no guid, title or type. Only a single
                        // guid becomes a tag shortcut.
                        if (null != tagGuid && !tagGuid.contains(",")) {
                            intent.putExtra("guid", tagGuid)
                            intent.putExtra("is_linked_flag", isLinkedNotebook)
                            intent.putExtra("title", pendingIntent!!.getStringExtra("NAME"))
                            intent.putExtra("TYPE", ShortcutType.TAG.getValue())
                        }
                    } else if (type == 5) {
                        intent.putExtra("TYPE", ShortcutType.STACK.getValue())
                        intent.putExtra("stack_name", filterHelper!!.getFilterValue())
                        intent.putExtra("title", pendingIntent!!.getStringExtra("NAME"))
                    }
                }
                setWindowFocusProgress(true)
                if (filterHelper != null && (filterHelper!!.getFilterType() == 1
                                || filterHelper!!.getFilterType() == 10)) {
                    Tracker.trackEvent("tag-shortcutted", "tags", "add_to_shortcuts")
                } else if (isSelectionReady()) {
                    Tracker.trackEvent("notebook-shortcutted", "notebook_overflow", "add_to_shortcuts")
                }
                ShortcutAdditionTask(mActivity, getAccount(), intent) {
                    if (isAttachedToActivity()) {
                        setWindowFocusProgress(false)
                    }
                }.execute()
                return true
            }

            R.id.show_all_account_notes -> {
                filterHelper!!.setFilter(13, null, null)
                // The pending intent is updated along with the filter, so the saved state restores
                // the same list and title.
                pendingIntent!!.putExtra("FILTER_BY", 13)
                pendingIntent!!.putExtra("NAME", mActivity.getString(R.string.show_all_account_notes))
                // The linked flag and indicator are set before getListUri(), so the URI is built
                // for the new filter.
                isLinkedNotebook = true
                setLinkedIndicator(true)
                getListUri()
                updateScreenTitle(mActivity.getString(R.string.show_all_account_notes))
                onAccountChangedHook()
                return true
            }

            R.id.show_all_linked_notes -> {
                filterHelper!!.setFilter(6, null, null)
                isLinkedNotebook = true
                setLinkedIndicator(true)
                getListUri()
                pendingIntent!!.putExtra("FILTER_BY", 6)
                pendingIntent!!.putExtra("NAME", mActivity.getString(R.string.all_linked_notes))
                updateScreenTitle(mActivity.getString(R.string.all_linked_notes))
                onAccountChangedHook()
                return true
            }

            R.id.show_all_notes -> {
                filterHelper!!.setFilter(0, null, null)
                pendingIntent!!.putExtra("FILTER_BY", 0)
                pendingIntent!!.putExtra("NAME", mActivity.getString(R.string.all_notes))
                isLinkedNotebook = false
                setLinkedIndicator(false)
                getListUri()
                updateScreenTitle(mActivity.getString(R.string.all_notes))
                onAccountChangedHook()
                return true
            }

            R.id.split_test_settings -> {
                val splitTestSettingsIntent = Intent(mActivity, SplitTestPreferenceActivity::class.java)
                startActivity(splitTestSettingsIntent)
                return true
            }

            R.id.sync -> {
                startPullToRefresh()
                return true
            }

            R.id.test_settings -> {
                val testSettingsIntent = Intent(mActivity, TestPreferenceActivity::class.java)
                startActivity(testSettingsIntent)
                return true
            }

            R.id.view_options -> {
                Tracker.trackEvent("internal_android_option", "NoteListFragment", "view_options", 0L)
                betterShowDialog(2115)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @Override
    override fun onPause() {
        super.onPause()
        // hasFooterSpace is true while paused and set back to false in onResume.
        hasFooterSpace = true
        if (listAdapter != null) {
            listAdapter!!.onHostResume()
        }
        if (skittles != null) {
            skittles!!.setListener(null)
        }
    }

    @Override
    override fun onResume() {
        super.onResume()
        MessageManager.getInstance().refresh()
        val currentAccountChangedForFreeUserRunnable = RefreshPromotionsRunnable(this)
        val thread = Thread(currentAccountChangedForFreeUserRunnable)
        thread.start()
        if (mLastPosition > -1) {
            val notePrefs: NotebookPreferences = NotebookPreferences.getInstance()
            notePrefs.isNotebookEnabled(mLastPosition)
        } else {
            PreferenceHelper.getPackagePreferences(mActivity).getBoolean("NoteListFragmentHIDE_REMINDERS", true)
        }
        val pref: Pref.LongPref = Pref.INTRO_CARDS_PREF
        // Intro cards show only when the preference is set and older than 24 hours (24 × 3,600,000
        // = 86,400,000 ms).
        if (pref.isSet() && pref.isOlderThan(TimeUtils.hoursToMillis(24))) {
            InspirationalCards.showIntroCards(getAccount())
        }
        // A fresh empty intent replaces the launch intent on every resume.
        launchIntent = Intent()
        HvaCards.showCardExistingUser(mActivity, getAccount(), this)
        refreshCardViews()
        if (filterHelper != null) {
            if (isSelectionReady()) {
                if (!TextUtils.isEmpty(notebookGuid)) {
                    if (isBusiness) {
                        Tracker.trackPageView("/businessNoteList")
                    } else {
                        Tracker.trackPageView("/joinedNoteList")
                    }
                } else {
                    val t = AccountCountTask(this)
                    t.execute()
                    Tracker.trackPageView("/noteList")
                }
            } else if (filterHelper!!.getFilterType() == 0) {
                Tracker.trackPageView("/allNotes")
            } else if (filterHelper!!.getFilterType() == 7) {
                Tracker.trackPageView("/allBusinessNotes")
            }
        }
        // The page-view tracking and card refreshes above still run for a finishing activity.
        // Everything below is skipped.
        if (mActivity.isFinishing()) {
            return
        }
        // A newly reported linked notebook guid sets filterRegistered and accountChanged. The
        // adapter branch further down then reloads the list once. A null guid, or the same guid as
        // before, leaves the list as it is.
        if (shouldShowLinkedSync()) {
            val linkedGuid: String? = getAccount().accountInfo.getLastSyncNotebookGuid()
            if (linkedGuid != null && !linkedGuid.equals(linkedNotebookGuid)) {
                filterRegistered = true
                accountChanged = true
                linkedNotebookGuid = linkedGuid
            }
        }
        hasFooterSpace = false
        // Only one branch runs, in this order. With no adapter yet, the first load is done. After
        // a filter change, the list is reloaded. Otherwise the list is refreshed: through message
        // 100 when fast scrolling was on and the adapter is still open, or directly when a list
        // view exists.
        if (noteListAdapter == null) {
            setWindowFocusProgress(true)
            onAccountChangedHook()
        } else if (filterRegistered) {
            filterRegistered = false
            setWindowFocusProgress(true)
            onAccountChangedHook()
        } else if (fastScrollEnabled && !noteListAdapter!!.isClosed()) {
            fastScrollEnabled = false
            uiHandler.sendEmptyMessage(100)
        } else if (listView != null) {
            onAccountChangedHook()
            listAdapter!!.notifyDataSetChanged()
            getAdapterCount()
        }

        // The deferred intent is used once to restore the scroll position and then dropped. Later
        // resumes do not jump back.
        if (deferredIntent != null) {
            restoreScrollPosition(deferredIntent)
            deferredIntent = null
        }
        // The listener is set here and cleared in onPause, so skittle clicks reach this fragment
        // only while it is resumed.
        if (skittles != null) {
            skittles!!.setListener(skittleClickListener)
        }
        // Skittles are shown only inside a cooperation space.
        refreshSkittleVisibility(if (!isCooperationSpace) View.GONE else View.VISIBLE)
        val showDialogPref: Pref.BooleanPref = Pref.SHOW_DIALOG_ON_RESUME
        if (showDialogPref.value()) {
            // The flag is cleared before the dialog is shown, so each time it is set the dialog
            // appears once.
            showDialogPref.set(false)
            betterShowDialog(2133)
        }
        // The empty state is rebuilt only when the list is empty and has a bottom container, and
        // the filter is either a notebook selection or filter type 5.
        if (isEmpty && bottomContainer != null && filterHelper != null
                && (isSelectionReady() || filterHelper!!.getFilterType() == 5)) {
            updateEmptyState()
        }
        updateEmptyIconVisibility()
        updateScreenTitle(screenTitle)
    }

    @Override
    override fun onSaveInstanceState(outState: Bundle) {
        if (skittles != null) {
            skittles!!.saveState(outState)
        }
        outState.putBoolean("SI_IS_EMPTY", isEmpty)
        outState.putBoolean("SI_ASKED_TO_SET_DEFAULT_BIZ_NB", askedToSetDefaultBizNb)
        outState.putBoolean("SI_DISABLE_DEFAULT_BIZ_NB_PROMPT", disableDefaultBizNbPrompt)
        outState.putBoolean("SI_SHOW_GROUP_HEADERS", showGroupHeaders)
        outState.putBoolean("SI_HIDE_HEADER", hideHeader)
        outState.putBoolean("SI_SHOW_SELECTION", showSelection)
        outState.putBoolean("SI_NOTEBOOK_OFFLINE", notebookOffline)
        // A negative position is not written, so on restore the key is absent rather than holding
        // a negative value.
        if (selectedPosition2 >= 0) {
            outState.putInt("SI_SELECTED_POSITION", selectedPosition2)
        }
        outState.putString("SI_SELECTED_GUID", selectedGuid)
        // The pending intent carries the current filter (FILTER_BY and NAME), so recreation comes
        // back to the same list.
        if (pendingIntent != null) {
            outState.putParcelable("SI_INTENT", pendingIntent)
        }
        outState.putBoolean("SI_CONTEXT_MENU_ENABLED", contextMenuEnabled)
        outState.putInt("SI_LIST_POS", listPosition)
        outState.putString("SI_REMINDER_NOTE_GUID", reminderNoteGuid)
        outState.putString("SI_REMINDER_NB_GUID", reminderNotebookGuid)
        // Save a copy, not the live map, so that later selection changes made before the bundle is
        // written out do not change the saved state.
        val selectedNoteGuidsCopy = HashMap<Int, String>(selectedNoteGuids)
        outState.putSerializable("SI_MULTISELECT_NOTE_MAP", selectedNoteGuidsCopy)
        outState.putSerializable("SI_MULTISELECT_REMINDERS_MAP", selectedLinkedNotes)
        outState.putBoolean("SI_SKITTLE_TUTORIAL_STEP_TRACKED", hasLoggedFle)
        outState.putBoolean("SI_REMINDER_CREATION_IN_PROGRESS", reminderCreationInProgress)
        // The fragment's own keys are written before the superclass state and the StateSaver
        // fields are added.
        super.onSaveInstanceState(outState)
        StateSaver.saveInstanceState(this, outState)
    }

    override fun onStart() {
        super.onStart()
        experimentManager.refresh(false).subscribe()
        MessageManager.getInstance().setListenerActive(this, true)
        if (isAttachedToActivity) {
            listAdapter?.start()
        }
        // The help task is always activated, but it runs only once an adapter exists.
        if (helpTask != null) {
            helpTask!!.setActive(true)
            if (noteListAdapter != null) {
                helpTask!!.execute(null)
            }
        }
        if (ServiceLocator.accountManager().isLoggedIn() && !isSelectionReady()) {
            OEMEngine.getInstance().registerInterfacer("NoteListFragment", doneRefreshingCallback)
            val oemEngine = OEMEngine.getInstance()
            // The refresh runs while holding the engine's monitor, so it cannot interleave with
            // any other code that synchronizes on the same OEMEngine instance.
            val lifecycleHandle = synchronized(oemEngine) { oemEngine.refresh(mActivity, "NoteListFragment", false) }
            lifecycleHandle.subscribe()
            val accountEngine = AccountEngine.getInstance()
            accountEngine.registerListener("NoteListFragment", object : AccountEngineListener {
                override fun dismissMessage(placement: Placement): Boolean {
                    var ret = false
                    try {
                        if (Placement.FULLSCREEN == placement) {
                            ret = mActivity.dismissMessage(placement)
                        } else if (Placement.BANNER == placement) {
                            if (embeddedView != null) {
                                embeddedView!!.setVisibility(View.GONE)
                                ret = true
                            }
                        } else if (Placement.CARD == placement) {
                            // A null frameLayouts throws here. The catch below turns that into a
                            // false result.
                            for (frameLayout in frameLayouts!!) {
                                frameLayout.removeAllViews()
                            }
                            ret = true
                        }
                    } catch (t: Exception) {
                        LOG.errorWithThrowable("onStart/dismissMessage - exception thrown: ", t)
                        ret = false
                    } finally {
                        // Runs whether or not the dismissal succeeded or threw, so an empty list
                        // always gets its banner area back.
                        if (bannerContainer != null && isEmpty) {
                            bannerContainer!!.visibility = View.VISIBLE
                        }
                    }
                    return ret
                }

                override fun show(placement: Placement, id: String, option: PlacementOptions): Boolean {
                    var ret = false
                    try {
                        if (Placement.FULLSCREEN == placement) {
                            ret = mActivity.show(placement, id, option)
                        } else if (Placement.BANNER == placement) {
                            ret = showCommEngineBanner(this@NoteListFragment, id)
                        } else if (Placement.CARD == placement) {
                            ret = showCommEngineCard(this@NoteListFragment, id)
                        } else {
                            LOG.warnWithThrowable("onStart/show - unsupported placement passed = " + placement.name, null)
                        }
                    } catch (t: Exception) {
                        LOG.errorWithThrowable("onStart/show - exception thrown: ", t)
                    }
                    // Every call reports back to the engine as shown or not shown. An exception
                    // counts as not shown.
                    if (ret) {
                        AccountEngine.getInstance().onPlacementShown(placement)
                        if (bannerContainer != null && placement == Placement.CARD) {
                            //hide banner container since we're showing a card
                            bannerContainer!!.visibility = View.GONE
                        }
                    } else {
                        AccountEngine.getInstance().onPlacementNotShown(placement)
                    }
                    return ret
                }
            })
            // Fullscreen is always requested. Card and banner are requested only when no cards are
            // held and the list is at its top. A missing listView yields -1, so neither is
            // requested then.
            val placements = HashSet(listOf(Placement.FULLSCREEN))
            val noCardsToShow = MessageManager.getInstance().isCardHolderEmpty(this@NoteListFragment)
            LOG.debugWithThrowable("onStart - cardHolderEmpty = $noCardsToShow", null)
            if (noCardsToShow) {
                val firstVisibleElement = listView?.firstVisiblePosition ?: -1
                LOG.debugWithThrowable("onStart - firstVisibleElement = $firstVisibleElement", null)
                if (firstVisibleElement == 0) {
                    // The card slot is skipped during the first-launch tutorial, but the banner is
                    // still requested.
                    if (!isInFirstLaunchTutorial) {
                        placements.add(Placement.CARD)
                    }
                    LOG.debugWithThrowable("onStart - requesting a banner placement", null)
                    placements.add(Placement.BANNER)
                }
            }
            AccountEngine.getInstance().requestPlacements(placements, mActivity)
        }
    }

    override fun onStop() {
        super.onStop()
        // This must stay the same condition as in onStart, so the "NoteListFragment" interfacer
        // and listener are removed exactly when they were registered.
        if (ServiceLocator.accountManager().isLoggedIn() && !isSelectionReady()) {
            OEMEngine.getInstance().deregisterInterfacer("NoteListFragment")
            AccountEngine.getInstance().unregisterListener("NoteListFragment")
        }
        MessageManager.getInstance().setListenerActive(this, false)
        // Releases what onStart's start() acquired on the adapter, and stops the help task.
        listAdapter?.release()
        helpTask?.let {
            it.setActive(false)
            it.cancel()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // A failed registration is only printed, and the fragment then receives no bus events.
            RxBus.instance.register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected fun setFloatingHeaderVisibility(visibility: Int) {
        floatingHeader!!.visibility = visibility
        val listView = listView
        if (listView is DragSortListView) {
            listView.setFloatingHeader(floatingHeader)
        }
        ActionBarUtils.refreshToolbarShadow(mActivity, this)
    }

    /**
     * Position and guid are always stored. The visible selection changes only when showSelection
     * is on, the position is non-negative and the list exists.
     */
    open fun setNoteFilter(position: Int, guid: String?) {
        selectedPosition2 = position
        selectedGuid = guid
        if (showSelection && position >= 0 && listView != null) {
            // Posted to the UI thread so the adapter is touched there even when this is called
            // from another thread.
            mActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    listAdapter?.let {
                        it.setSelectedItem(guid)
                        getAdapterCount()
                    }
                }
            })
        }
    }

    /**
     * Returns null for a flag that was never set, not false.
     */
    open fun getFlag(flag: String): Boolean? {
        return flagMap[flag]
    }

    override fun setPendingIntent(intent: Intent): Boolean {
        pendingIntent = intent
        mHandler.post(EvernoteFragment.MigrationCheckTask(this))

        headerTextView?.let { headerTextView ->

            if (mActivity is MainActivity) {
                val drawLeft: Drawable? =
                    if (TextUtils.isEmpty(SessionStore.getAuthToken())) {
                        // setCompoundDrawables uses the bounds as set, so each drawable needs
                        // bounds before it is attached.
                        appContext.resources.getDrawable(R.drawable.ic_note_list).apply {
                            setBounds(0, 0, minimumWidth, minimumHeight)
                        }
                    } else {
                        appContext.resources.getDrawable(R.drawable.ic_notebook_list).apply {
                            setBounds(0, 0, minimumWidth, minimumHeight)
                        }
                    }
                val drawRight = appContext.resources.getDrawable(R.drawable.toolbar_num_arrow)
                    .apply {
                        setBounds(0, 0, minimumWidth, minimumHeight)
                    }
                // mutate() gives this drawable its own state, so the tint does not spread to other
                // users of the same resource.
                drawLeft?.let {
                    DrawableCompat.setTintList(
                        it.mutate(), ColorStateList.valueOf(
                            resources.getColor(R.color.yxcommon_day_ff000000)
                        )
                    )
                }
                headerTextView.setCompoundDrawables(drawLeft, null, drawRight, null)
            } else {
                headerTextView.setCompoundDrawables(null, null, null, null)

            }
        }
        disableDefaultBizNbPrompt = false

        // True when actionModeActive differs from the account's business flag. When true, a full
        // refresh is scheduled instead of the hook.
        val accountChanged = actionModeActive != getAccount().isBusinessLoggedIn()
        if (handleIntentInternal(intent)) {
            if (listView != null) {
                if (listAdapter != null) {
                    uiHandler.sendEmptyMessage(6)
                }
                if (accountChanged) {
                    scheduleRefresh(0, 0L, true)
                } else {
                    onAccountChangedHook()
                }
            }
            return true
        } else {
            val filterHelper = filterHelper
            // Filter type 7 with no linked notebook guid may trigger the default business notebook
            // prompt.
            if (filterHelper != null && filterHelper.getFilterType() == 7) {
                if (TextUtils.isEmpty(linkedNotebookGuid)) {
                    maybeShowDefaultBusinessNotebook(false)
                }
            }
            return false
        }
    }

    /**
     * Prompts at most once per askedToSetDefaultBizNb unless bypassPrompted is true.
     * linkedNotebookGuid is cleared even when no prompt is shown.
     */
    protected fun maybeShowDefaultBusinessNotebook(bypassPrompted: Boolean) {
        if (!TextUtils.isEmpty(getAccount().info().getDefaultBusinessNotebookGuid())) {
            return
        }
        if (askedToSetDefaultBizNb && !bypassPrompted) {
            return
        }
        linkedNotebookGuid = null
        if (isAttachedToActivity && getAccount().info().isBusinessUser() && !disableDefaultBizNbPrompt && !getAccount().info()
                .isBusinessPromptSuppressed() && !Pref.ABTestSettings.SKIP_DEFAULT_BIZ_NOTEBOOK_PROMPT.isEnabled()
        ) {
            // Set before dispatching, so a second call made before the result arrives skips the
            // prompt.
            askedToSetDefaultBizNb = true

            dispatchFragmentAction(
                this,
                Intent(mActivity, DefaultBusinessNotebookActivity::class.java),
                7,
                null
            )
        }
    }

    /**
     * The mask is created once on the decor view and found again by R.id.mask, so repeated calls
     * never stack mask views.
     */
    override fun setMaskVisibility(visible: Boolean) {
        val window = mActivity.window ?: return
        val contentView = window.decorView as ViewGroup? ?: return

        var mask = contentView.findViewById<View>(R.id.mask)
        if (mask == null) {
            mask = View(mActivity)
            mask.id = R.id.mask
            ViewUtils.setBackgroundSafe(mask, mActivity.resources.getDrawable(R.drawable.fd_default_bg))
            contentView.addView(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        mask.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    @Deprecated("")
    override fun shouldToolbarCastShadow(): Boolean {
        // No shadow while a banner is showing. A parent EvernoteFragment decides when present.
        if (AccountEngine.getInstance().isShowing(Placement.BANNER)) {
            return false
        }

        val parentFragment = parentFragment
        if (parentFragment is EvernoteFragment) {
            return (parentFragment as EvernoteFragment).shouldToolbarCastShadow()
        }
        val cView = contentView
        // A shadow is cast when there is no content, the content is hidden, or the list is
        // scrolled past position 0.
        return cView == null || cView.visibility == View.GONE || contentLayout!!.visibility == View.GONE || listPosition > 0
    }

    @RxBusSubscribe
    @Keep
    fun  switchAccount(rxBusbean: MainRxBean){

        if(rxBusbean.code==2){
            if(mActivity is MainActivity){
                (mActivity as MainActivity).refreshHomeFragment()
                listView!!.setSelection(0)
            }
        }

    }
    /**
     * Checks run in order: not attached, shortcut mode, card already showing, card pending. Each
     * one ends the refresh early.
     */
    override fun refreshCardViews() {
        if (!isAdded) {
            return
        }

        if (createShortcutMode) {
            val list = frameLayouts
            if (list != null) {
                for (frameLayout in list) {
                    frameLayout.visibility = View.GONE
                }
            }
            return
        }

        if (AccountEngine.getInstance().isShowing(Placement.CARD)) {
            // commE is showing cards, don't show stale ones
            LOG.debugWithThrowable("refreshCardViews - CommEngine is showing a CARD placement; aborting", null)
            return
        }
        // When the engine has a card pending and every frame is empty, the frames are left empty
        // so that card can take the slot.
        if (AccountEngine.getInstance().hasMessage(Placement.CARD) && getFrameChildCount() == 0) {
            // A card may be ready to be displayed
            LOG.debugWithThrowable("refreshCardViews - CommEngine says it has a CARD message ready to show; aborting", null)
            return
        }

        var newCard: ViewGroup? = null
        val isTutorial = isInFirstLaunchTutorial
        // Cards are chosen only outside the tutorial or at its SKITTLE_SUCCESS step.
        if (!isTutorial || TutorialManager.INSTANCE.currentTutorialStep == TutorialStepType.SKITTLE_SUCCESS) {

            // Attempt to show share card
            if (isSelectionReady()) {
                // A linked notebook without business permissions, or one that forbids shared
                // notebooks, gets no share card.
                val isUnavailableNotebook = isLinkedNotebook && (businessNotebook == null || businessNotebook!!.isNoCreateSharedNotebooks)
                if (!isUnavailableNotebook) {
                    newCard = if (isBusiness) {
                        MessageManager.getInstance().getShareCard(
                            mActivity,
                            account,
                            this,
                            MessageType.CardKind.SHARE_BUSINESS_NOTEBOOK
                        )
                    } else {
                        MessageManager.getInstance().getShareCard(mActivity, account, this, MessageType.CardKind.SHARE_NOTEBOOK)
                    }
                }
            }

            // Attempt to show other available cards
            if (newCard == null) {
                newCard = MessageManager.getInstance().getNextCard(mActivity, account, this)
            }

        }

        // Every frame is cleared even when there is no new card, so stale cards never stay on
        // screen.
        for (frameLayout in frameLayouts!!) {
            frameLayout.removeAllViews()

            if (newCard != null) {
                newCard!!.setBackgroundColor(this.resources.getColor(R.color.gray_fc))
                frameLayout.addView(newCard)
            }
        }

        val toolbarContainer = bottomContainer
        if (!frameLayouts!!.isEmpty() && toolbarContainer != null) {
            val bannerContainer = bannerContainer

            if (bannerContainer != null) {
                // A card replaces both the banner and the bottom toolbar.
                if (newCard != null) {
                    // There is a card to show, show it
                    bannerContainer.setBackgroundColor(Color.TRANSPARENT)
                    bannerContainer.visibility = View.GONE
                    toolbarContainer.visibility = View.GONE
                } else {
                    // No new card to show

                    if (isEmpty) {
                        bannerContainer.visibility = View.VISIBLE

                        if (mActivity is MainActivity) {
                            toolbarContainer.visibility = View.VISIBLE
                        } else if (isTutorial) {
                            // A running visibility animation is left alone rather than cut off.
                            if (!AnimatorCompat.isVisibilityAnimationRunning(toolbarContainer)) {
                                toolbarContainer.visibility = View.GONE
                            }
                        } else {

                            toolbarContainer.visibility = View.VISIBLE
                        }


                    }
                }
            }
        }
        updateSkittleTutorial(isEmpty, false)
    }

    override fun openNewNote() {
        handleNewNoteClick2(
            mActivity, null, false,
            NoteButtonType.TEXT
        )
    }

    /**
     * A null mode or activity does nothing.
     */
    fun handleNewNoteClick2(
        activity: Activity?, view: View?, animate: Boolean,
        mode: NoteButtonType?
    ) {
        LOG.infoWithThrowable("handleNewNoteClick() - $mode", null)

        if (mode == null || activity == null) {
            return
        }

        val noteIntent = Intent()
        // Here the click starts the default business notebook setup with the prompt forced,
        // instead of creating a note.
        if (disableDefaultBizNbPrompt) {
            // set up the new default business notebook
            Tracker.trackEvent(
                "internal_android_click", "NoteListFragment",
                "addBusinessNoteDefaultNoteSetup", 0L
            )
            disableDefaultBizNbPrompt = false
            maybeShowDefaultBusinessNotebook(true)
            return
        }
        // filter type 1 lists the notes of a tag
        val filterHelper = filterHelper
        // Inside a tag list, the linked-notebook branch is skipped even for linked notebooks.
        val isTagList = filterHelper != null && filterHelper.getFilterType() == 1 && !emptyListShown
        if (isLinkedNotebook && !isTagList) {
            var linkedGuid: String? = null
            val useLinkedNotebook: Boolean
            val isDefaultNotebook: Boolean
            // An explicit linked notebook guid wins. Without it, the business notebook is used if
            // notes can be created there. Otherwise the note goes to the account's default
            // notebook.
            if (linkedNotebookGuid != null) {
                if (ConvertUtils.canCreateNote(linkedNotebookState)) {
                    linkedGuid = linkedNotebookGuid
                    useLinkedNotebook = true
                } else {
                    useLinkedNotebook = false
                }
                isDefaultNotebook = true
            } else if (ConvertUtils.canCreateNote(businessNotebook)) {
                useLinkedNotebook = true
                if (isSelectionReady()) {
                    linkedGuid = getNotebookGuid()
                    isDefaultNotebook = false
                } else {
                    isDefaultNotebook = true
                }
            } else {
                useLinkedNotebook = false
                isDefaultNotebook = true
            }
            if (useLinkedNotebook) {
                noteIntent.putExtra("LINKED_NOTEBOOK_GUID", linkedGuid)
            } else {
                val helper = this.filterHelper
                // Filter type 2 gets a toast explaining that the note goes to the default
                // notebook.
                if (helper != null && helper.getFilterType() == 2) {
                    ToastUtils.show(
                        mActivity.resources.getString(R.string.create_note_in_default_notebook_msg),
                        Toast.LENGTH_LONG
                    )
                }
                noteIntent.putExtra("NOTEBOOK_GUID", getAccount().info().getDefaultNotebookGuid())
            }
            noteIntent.putExtra("EXTRA_IS_DEFAULT_NOTEBOOK", isDefaultNotebook)
        } else if (isSelectionReady()) { // normal notebook.
            noteIntent.putExtra("NOTEBOOK_GUID", getNotebookGuid())
            noteIntent.putExtra("EXTRA_IS_DEFAULT_NOTEBOOK", false)
        }

        if (!TextUtils.isEmpty(noteStoreUrl)) {
            noteIntent.putExtra("NOTE_STOREURL", noteStoreUrl)
        }

        // For a tag list, the comma-separated NAME extra of the pending intent becomes the new
        // note's tag list.
        if (lifecycleState != 0 && this.filterHelper!!.getFilterType() == 1) {
            val pendingIntent = pendingIntent
            if (pendingIntent != null) {
                val extras = pendingIntent.extras
                if (extras != null && extras.containsKey("NAME")) {
                    noteIntent.putStringArrayListExtra(
                        "TAG_NAME_LIST",
                        splitCommaSeparated(extras.getString("NAME")!!)
                    )
                }
            }
        }

        val intent = SkittleUtils.buildNewNoteIntent(
            mActivity,
            noteIntent,
            mode,
            animate,
            actionModeActive
        )
        if (intent == null) {
            return
        }
        ServiceLocator.accountManager().putAccountInIntent(intent, getAccount())
        // Only a reminder created after loading waits for a result (request code 10). loaded is
        // cleared so a second tap starts a plain activity instead.
        if (mode == NoteButtonType.REMINDER && loaded) {
            reminderCreationInProgress = true
            startActivityForResult(intent, 10)
            loaded = false
        } else {
            ActivityTracker.startActivityWithTransition(activity, intent, view)
        }
    }

    protected open fun shareNotes() {
        val noteGuids = ArrayList<String>()
        val noteTitles = ArrayList<String>()
        // Both lists walk the same key set in the same order, so noteGuids[i] and noteTitles[i]
        // belong to the same note. The keys are positions in a HashMap, so the order is not list
        // order.
        for (position in selectedNoteGuids.keys) {
            noteGuids.add(noteListAdapter!!.getGuid(position))
            noteTitles.add(noteListAdapter!!.getTitle(position))
        }
        // The guids and titles are captured before the login check, because the selection may
        // change while the login flow runs.
        LoginUtils.checkLogin(getHostActivity(), object : LoginUtils.LoginCallback {
            override fun onLoggedIn() {
                if (!CollectionUtils.isCollectionEmpty(noteGuids) && !CollectionUtils.isCollectionEmpty(noteTitles)) {
                    val businessUser = AccountHelper.isBusinessUser(account)
                    val builder = MessageComposerIntent.Builder(mActivity)
                    builder.setShareMode(true)
                    builder.setAttachmentType(ShareItemType.NOTE.value)
                    builder.setShowContacts(true)
                    builder.setShowPublicLink(true)
                    builder.setLinkedNotebook(isLinkedNotebook)
                    builder.setBusinessUser(businessUser)
                    builder.setRequestCode(2100)
                    // Several notes go straight to the composer. A single note first fetches its
                    // sharing status, so the composer opens only after that fetch succeeds.
                    if (noteGuids.size > 1) {
                        LOGGER.debugWithThrowable("shareNotes - createIntentForSharingMultipleNotes branch", null)
                        builder.setNoteGuids(noteGuids)
                        builder.setNoteTitles(noteTitles)
                        if (isSelectionReady()) {
                            builder.setLinkedNotebookGuid(linkedNotebookGuid)
                        }
                        dispatchFragmentAction(this@NoteListFragment, builder.build(), 11, null)
                    } else {
                        LOGGER.debugWithThrowable(
                            "shareNotes - createIntentForSharingMultipleNotes single selection branch",
                            null
                        )
                        ProfileSharingPresenter(null, account, noteGuids[0], noteTitles[0])
                            .fetchSharingStatus(object : RequestCallback {
                                override fun onSuccess(vararg os: Any?) {
                                    val pair = os[0] as Pair<*, *>
                                    builder.setNoteGuid(noteGuids[0])
                                    builder.setNoteTitle(noteTitles[0])
                                    builder.setLinkedNotebookGuid(noteListAdapter!!.getLinkedGuid(0))
                                    builder.setNoteShared(pair.component1() as Boolean)
                                    builder.setNoteEditable(pair.component2() as Boolean)
                                    dispatchFragmentAction(this@NoteListFragment, builder.build(), 11, null)
                                }

                                override fun onError(error: RequestError.ApiError) {}
                            })
                    }
                    // Returning here keeps the empty-selection error log below for the case where
                    // nothing was selected.
                    return
                }
                LOGGER.errorWithThrowable("shareNotes - noteGuids or noteTitles is empty; aborting", null)
            }

            override fun onNotLoggedIn() {
                LoginUtils.showLogin(mActivity)
            }
        })
    }

    protected open fun handleNoteClick(
        position: Int,
        v: View?,
        forceOpen: Boolean
    ) {
        if (featureEnabled) {
            LOGGER.infoWithThrowable(
                (
                    "handleNoteClick - position = " +
                        position +
                        "; isActionModeStarted = " +
                        isActionModeActive() +
                        "; mRemindersActionMode = " +
                        remindersActionMode
                    ),
                null
            )
        }
        // Negative positions (for example a header row) would make the adapter lookups fail, so
        // they are dropped.
        if (position < 0) {
            LOGGER.warnWithThrowable(
                "handleNoteClick - position is negative; returning now",
                null
            )
            return
        }
        // In action mode a click only changes selection. It counts only when the row kind matches
        // the mode: expandable rows in reminders mode, or plain rows in normal mode. Any other
        // combination is ignored.
        if (isActionModeActive()) {
            val groupPosition = listAdapter!!.findGroupForPosition(position)
            val isExpandable = listAdapter!!.isGroupExpandable(groupPosition)
            if (isExpandable && remindersActionMode) {
                // Reminder selection is keyed by the child position inside the group as well as
                // the flat position.
                toggleSelection(listAdapter!!.getChildPosition(position), position)
            } else if (!isExpandable && !remindersActionMode) {
                toggleMultiSelectPosition(position, v)
            }
            return
        }
        val adapter = noteListAdapter!!
        setNoteFilter(position, adapter.getString(position, 0))
        // Any failure while building or starting the intent is only logged, so the click has no
        // visible effect.
        try {
            if (isShortcutActivity) {
                val shortcutIntent = Intent()
                shortcutIntent.action = "com.obnevio.action.VIEW_NOTE"
                shortcutIntent.putExtra("GUID", adapter.getString(position, 0))
                shortcutIntent.putExtra("NAME", adapter.getString(position, 1))
                shortcutIntent.putExtra("NOTE_RESTRICTIONS", adapter.getIntColumn(position, 25))
                if (isLinkedNotebook) {
                    shortcutIntent.putExtra("LINKED_NB", adapter.getLinkedGuid(position))
                    shortcutIntent.putExtra("LINKED_NB_RESTRICTIONS", adapter.getNotebookRestrictions(position))
                    shortcutIntent.putExtra("IS_BUSINESS_NB", isBusiness)
                }
                if (!TextUtils.isEmpty(noteStoreUrl)) {
                    shortcutIntent.putExtra("NOTE_STOREURL", noteStoreUrl)
                }
                ServiceLocator.accountManager().putAccountInIntent(shortcutIntent, account)
                val shortcutIcon: Bitmap? =
                    IconHelper.loadNoteIcon(
                        mActivity,
                        adapter,
                        position,
                        isLinkedNotebook,
                        48,
                        48,
                        account
                    )
                // Uses a 48x48 note icon when one can be loaded, otherwise the launcher shortcut
                // drawable.
                val icon =
                    if (shortcutIcon != null) {
                        IconCompat.createWithBitmap(shortcutIcon)
                    } else {
                        IconCompat.createWithResource(mActivity, R.drawable.vd_ic_launcher_shortcut)
                    }
                // The shortcut id is the note title from column 1, so two notes with the same
                // title map to the same shortcut id.
                val shortcutInfo: ShortcutInfoCompat =
                    ShortcutInfoCompat.Builder(appContext, adapter.getString(position, 1))
                        .setIntent(shortcutIntent)
                        .setIcon(icon)
                        .build()

                val shortcutResult =
                    ShortcutManagerCompat.createShortcutResultIntent(appContext, shortcutInfo)
                // -1 is Activity.RESULT_OK. The result intent carries the shortcut back to the
                // caller, which is why the activity finishes instead of opening the note.
                requestCode = -1
                activityResultIntent = shortcutResult
                finishActivity()
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "createShortcut", 0L)
                return
            }
            // The type column may be empty, so the identifier column is tried as a fallback.
            var noteType = NoteType.fromValue(adapter.getString(position, 16))
            if (noteType.isEmpty()) {
                noteType = NoteType.fromIdentifier(adapter.getString(position, 33))
            }
            // NORMAL notes go through the content-type path only when forceOpen is set.
            // Unsupported types never do.
            val openInContentApp = noteType.isSupported() &&
                (
                    NoteType.NORMAL != noteType ||
                        forceOpen
                    )
            if (openInContentApp) {
                // Notes with an own activity open there only when unrestricted and not in a linked notebook
                val launchContentApp =
                    if (noteType.getActivity() != null) {
                        adapter !is LinkedNoteCursor && adapter.getIntColumn(position, 25) == 0
                    } else {
                        true
                    }
                // When launchContentApp is false, the click falls through and opens the regular
                // note screen.
                if (launchContentApp) {
                    val noteGuid = adapter.getString(position, 0)
                    val linkedGuid = adapter.getLinkedGuid(position)
                    val intent = Intent(mActivity!!.getApplicationContext(), ContentClassAppLaunchActivity::class.java)
                    intent.putExtra("NOTE_GUID", noteGuid)
                    if (isLinkedNotebook) {
                        intent.putExtra("LINKEDNB_GUID", linkedGuid)
                    }
                    noteType.applyTo(intent)
                    startFragmentActionForResult(intent, -1)
                    return
                }
            }
            val intent = Intent()
            intent.putExtra("note_guid", adapter.getString(position, 0))
            intent.putExtra("NOTE_TYPE", 4)
            intent.putExtra("NAME", adapter.getString(position, 1))
            intent.putExtra("NOTE_RESTRICTIONS", adapter.getIntColumn(position, 25))
            if (!TextUtils.isEmpty(noteStoreUrl)) {
                intent.putExtra("NOTE_STOREURL", noteStoreUrl)
            }
            // Cursor type 15 is handled like a business linked notebook even when isLinkedNotebook
            // is false.
            val isCursorType15 = filterHelper != null && filterHelper!!.getCursorType() == 15
            var action = 0
            // ACTION_CAUSE is 7 for cursor types 1 and 10, otherwise 5 when sorted by date
            // updated. It stays 0 for other sorts or with no filterHelper.
            if (filterHelper != null) {
                val cursorType = filterHelper!!.getCursorType()
                if (cursorType == 1 || cursorType == 10) {
                    action = 7
                } else if (sortOrder == NoteListAdapter.SortOrder.BY_DATE_UPDATED_91) {
                    action = 5
                }
            }
            intent.putExtra("ACTION_CAUSE", action)
            if (isLinkedNotebook || isCursorType15) {
                intent.putExtra("LINKED_NB", adapter.getLinkedGuid(position))
                intent.putExtra("LINKED_NB_RESTRICTIONS", adapter.getNotebookRestrictions(position))
                if (isBusiness || isCursorType15) {
                    intent.putExtra("IS_BUSINESS_NB", true)
                    Tracker.trackEvent("internal_android_show", "/businessNoteView", "", 0L)
                }
            }
            if (mIncludeExtraKey) {
                intent.putExtra("EXTRA_KEY", pendingIntent!!.getStringExtra("KEY"))
            }
            // A copy of pendingIntent, so later changes to the list's intent don't alter what the
            // note screen receives.
            intent.putExtra("NOTE_LIST_INFO", Intent(pendingIntent))
            intent.putExtra("POSITION", position)
            if (isSelectionActive()) {
                intent.putExtra("DELETED_NOTE", true)
            }
            saveScrollPosition(intent)
            noteType.applyTo(intent)
            intent.putExtra("SOURCE", adapter.getString(position, 11))

            if (useAloneNoteActivity) {
                intent.setClass(
                    mActivity!!.getApplicationContext(),
                    EldarenIntents.NoteRouter.getAloneNoteActivity()
                )
            } else {
                intent.setClass(mActivity!!.getApplicationContext(), EldarenIntents.NoteRouter.getNoteActivity())
            }
            // With a clicked view the note opens with a reveal animation from it. Without one it
            // is dispatched plainly.
            if (v != null) {
                val startOpts: Bundle? = ActivityTracker.makeRevealBundle(v)
                mActivity!!.handleFragmentAction(this, intent, 2101, startOpts)
            } else {
                dispatchFragmentAction(this, intent, 2101, null)
            }
            if (filterHelper != null && !TextUtils.isEmpty(filterHelper!!.getSearchQuery())) {
                // Click on note in searchList
                Tracker.trackEvent(
                    "internal_android_click",
                    (mActivity as EvernoteFragmentActivity).javaClass.getSimpleName(),
                    "note_search",
                    0L
                )
            } else {
                // Click on note in noteList
                Tracker.trackEvent(
                    "internal_android_click",
                    (mActivity as EvernoteFragmentActivity).javaClass.getSimpleName(),
                    "note",
                    0L
                )
            }
        } catch (e: Exception) {
            LOGGER.errorWithThrowable("handleNoteClick()::error=", e)
        }
    }

    open fun refreshNotes() {
        // A detached fragment has no window to update, so the refresh message is posted only while
        // attached.
        if (isAttachedToActivity()) {
            setWindowFocusProgress(false)
            uiHandler.sendEmptyMessage(7)
        }
    }

    override fun openSearch() {
        val extras = Intent()
        extras.putExtra("LINKED_NB", pendingIntent!!.getStringExtra("LINKED_NB"))
        if (!TextUtils.isEmpty(currentNotebookGuid)) {
            extras.putExtra("NB_GUID", currentNotebookGuid)
        }
        if (filterHelper != null) {
            val cursorType = filterHelper!!.getCursorType()
            // Cursor type 1 maps to search context 2 and type 2 to context 1. Both pass the list's
            // NAME extra as the context query.
            if (cursorType == 1) {
                extras.putExtra("SEARCH_CONTEXT", 2)
                extras.putExtra("SEARCH_CONTEXT_QUERY", pendingIntent!!.getStringExtra("NAME"))
            } else if (cursorType == 2) {
                extras.putExtra("SEARCH_CONTEXT", 1)
                extras.putExtra("SEARCH_CONTEXT_QUERY", pendingIntent!!.getStringExtra("NAME"))
            }
        }
        // CLEAR_TOP reuses a SearchActivity already on the back stack instead of stacking another.
        extras.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        extras.setClass(mActivity!!, SearchActivity::class.java)
        mActivity!!.startActivity(extras)
    }

    /**
     * Marks the reminder of a list item done or undone
     *
     * @param view  Clicked check box
     * @param index List index
     */
    open fun handleReminderCompletedClick(view: View, index: Int) {
        Tracker.trackEvent("reminder", "reminder_action", "mark_done", 0L)
        LOGGER.debugWithThrowable("handleReminderCompletedClick()::position=" + index, null)
        val adapter = noteListAdapter!!
        var nTaskCompleteDate = adapter.getLong(index, 21)
        val guid = adapter.getString(index, 0)
        val linkedGuid: String?
        if (isLinkedNotebook) {
            linkedGuid = adapter.getLinkedGuid(index)
        } else {
            linkedGuid = null
        }
        // An empty guid skips flagMap, so the stale column value alone picks done or undone.
        if (!TextUtils.isEmpty(guid)) {
            val isMarkDone = (view as CheckBox).isChecked
            // When the checkbox differs from the last recorded state, it decides the completion date
            val previous = flagMap[guid]
            if (previous != null && isMarkDone != previous) {
                nTaskCompleteDate = if (!isMarkDone) 1L else 0L
            }
            flagMap[guid] = isMarkDone
        }
        try {
            setWindowFocusProgress(true)
            // A val copy of the var, so the callback reports the value that picked markDone or
            // markUndone.
            val completeDate = nTaskCompleteDate

            val callback = object : AsyncCallback<Any?> {
                override fun onResult(
                    ex: Exception?,
                    params: Any?
                ) {
                    try {
                        // The task may finish after the fragment is detached, so the spinner and
                        // toasts are skipped then.
                        if (!isAttachedToActivity()) {
                            return
                        }
                        setWindowFocusProgress(false)
                        if (ex != null) {
                            ToastUtils.showWithGravity(R.string.operation_failed, 1, 0)
                            LOGGER.errorWithThrowable(
                                (
                                    "reminder: could not be marked complete/uncomplete nTaskCompleteDate = " +
                                        completeDate
                                    ),
                                ex
                            )
                        } else {
                            LOGGER.debugWithThrowable(
                                "reminder complete/uncomplete nTaskCompleteDate = " +
                                    completeDate,
                                null
                            )
                            if (completeDate == 0L) {
                                // Done
                                ToastUtils.showWithGravity(R.string.reminder_done, 1, 0)
                            } else {
                                // Undone
                                ToastUtils.showWithGravity(R.string.reminder_undone, 1, 0)
                            }
                            val crashCount = Evernote.svgCrashCount
                            SyncUtils.getInstance().requestSync(getAccount())
                        }
                    } catch (e: Exception) {
                        LOGGER.debugWithThrowable(
                            "reminder complete/uncomplete error nTaskCompleteDate = " +
                                completeDate,
                            e
                        )
                        setWindowFocusProgress(false)
                        ToastUtils.showWithGravity(R.string.operation_failed, 1, 0)
                    }
                }

                override fun onCancelled() {
                    try {
                        LOGGER.errorWithThrowable(
                            "reminder: could not be marked complete/uncomplete due to cancel",
                            null
                        )
                        // Removed before the attach check, so a cancelled task always forgets its
                        // recorded state. The next tap then goes back to the column value.
                        flagMap.remove(guid)
                        if (!isAttachedToActivity()) {
                            return
                        }
                        setWindowFocusProgress(false)
                        ToastUtils.showWithGravity(R.string.operation_failed, 1, 0)
                    } catch (e: Exception) {
                        LOGGER.debugWithThrowable("reminder cancel error", e)
                        setWindowFocusProgress(false)
                        ToastUtils.showWithGravity(R.string.operation_failed, 1, 0)
                    }
                }
            }
            val asyncTask = ReminderAsyncTask(Evernote.getAppContext(), account, guid, linkedGuid, callback)
            // A date of 0 means "mark done", any other value means "undo". The toast in the
            // callback follows the same rule.
            if (nTaskCompleteDate == 0L) {
                asyncTask.markDone(true, true)
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "done_reminder", 0L)
            } else {
                asyncTask.markUndone(true, true)
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "undone_reminder", 0L)
            }
        } catch (e: Exception) {
            setWindowFocusProgress(false)
            // Any exception while starting the task lands here: the spinner is cleared and a
            // failure toast shown, but the flagMap entry set above is kept.
            ToastUtils.showWithGravity(R.string.operation_failed, 1, 0)
            LOGGER.errorWithThrowable("reminder could not be marked complete:", e)
        }
    }

    fun isFilterModeSet(): Boolean {
        val filterMode =
            if (filterHelper == null && pendingIntent != null) pendingIntent!!.getIntExtra("FILTER_BY", 0)
            else filterHelper?.getFilterBy() ?: 0
        // True only for filter mode 2.
        return if (filterMode == 2) true else false
    }

    fun showAsyncTaskBar(factory: MultiNoteAsyncTask.SnackbarFactory) {
        val snackbar = factory.showSnackbar(mActivity, listContainer)
        snackbar?.let { it ->
            if (skittles != null) {
                // The callback is attached only when skittles exist. bannerShown is set even when
                // the factory returns no snackbar.
                it.addCallback(SnackbarCallback(this))
            }
        }
        bannerShown = true
    }

    protected fun hideMenuItems() {
        if (addShortcutMenuItem != null) {
            addShortcutMenuItem!!.setVisible(false)
        }
        if (removeShortcutMenuItem != null) {
            removeShortcutMenuItem!!.setVisible(false)
        }
    }

    protected fun showMessageCard() {
        if (emptyView != null) {
            emptyView!!.visibility = View.VISIBLE
        } else if (messageBannerHelper != null) {
            // the card is wrapped in a frame with a shadow background
            emptyView =
                messageBannerHelper!!.createMessageCard(mActivity, account.info(), contentContainer)
            val container = FrameLayout(mActivity)
            container.setBackgroundResource(R.drawable.bg_gray_shadow)
            // Reached only when messageBannerHelper exists, and contentContainer must already be
            // set by then.
            contentContainer!!.addView(container)
            container.addView(emptyView)
            val margin = appContext.resources.getDimension(R.dimen.message_card_margin_sides).toInt()
            // The cast holds only because the card was first added to the FrameLayout, which gives
            // it FrameLayout params. Keep the addView call above this line.
            val layoutParams = emptyView!!.layoutParams as FrameLayout.LayoutParams
            layoutParams.setMargins(margin, margin, margin, margin)
            // From here on emptyView is the shadow frame, so later calls only toggle the frame and
            // the card is never built twice.
            emptyView = container
        }
    }

    /**
     * Reacts to sync and note broadcasts.
     */
    override fun onFragmentIntent(outerContext: Context, intent: Intent): Boolean {
        LOG.debugWithThrowable("handleSyncEvent()::start::mbExited=" + exited + " action=" + intent.action, null)

        // Every later branch relies on listAdapter being non-null, and nothing is handled once the
        // fragment has exited.
        if (exited || listAdapter == null) {
            return false
        }

        // The title is shown again, unchanged, for every broadcast that gets past the checks above.
        updateScreenTitle(screenTitle)

        val action = intent.action
        if ("com.obnevio.action.NOTEBOOK_UPDATED" == action) {
            if (isSelectionReady() && (notebookGuid3 != null || notebookGuid != null)) {
                onAccountChangedHook()
            }
            return true
        } else if ("com.obnevio.action.SAVE_NOTE_DONE" == action && account.info().isPasswordPromptEnabled()
            && noteListAdapter!!.count == 4 && !TutorialManager.INSTANCE.isInTutorial()
        ) {
            // Mode 1 when the account already has a password, otherwise mode 2.
            val mode = if (account.info().hasPassword()) 1 else 2
            val bundle = Bundle()
            bundle.putInt("mode", mode)
            val f = SetPasswordDialogFragment()
            f.arguments = bundle
            mActivity.showDialogFragment(f)
        }
        var skipSmartFilter = false
        when (action) {
            "com.obnevio.action.THUMBNAIL_DONE", "com.obnevio.action.SAVE_NOTE_DONE" -> {
                val noteGuid: String? = intent.getStringExtra("note_guid")

                // A missing or empty guid falls back to a full refresh.
                if (TextUtils.isEmpty(noteGuid)) {
                    onAccountChangedHook()
                    return true
                }

                // Don't handle notes of expanded groups
                if (expandedGroups[noteGuid!!] != null) {
                    return true
                }

                // The adapter's result decides whether the refresh below is replaced by the
                // delayed update.
                skipSmartFilter = listAdapter!!.handleIntent(noteGuid, intent)
            }
            "com.obnevio.action.NOTEBOOK_LOCAL_UPDATED" -> {
                val guid = intent.getStringExtra("guid")
                if (mActivity != null) {
                    val accountGuid = account.info().getDefaultNotebookGuid()
                    if (accountGuid != null && accountGuid == guid) {
                        accountFilter = intent.getStringExtra("name")
                        mActivity.runOnUiThread {
                            // The runnable may run after the fragment has detached, so it must
                            // check attachment before touching the adapter.
                            if (!isAttachedToActivity) return@runOnUiThread
                            listAdapter!!.notifyDataSetChanged()
                            refreshScrollHeader()
                            val view = footerView
                        }
                    }
                }
                return true
            }
            "com.obnevio.action.CHUNK_DONE" -> {
                accountChanged = true

                if (shouldShowLinkedSync() && null != mActivity) {
                    linkedNotebookGuid = account.info().getLastSyncNotebookGuid()
                }

                // Refresh now only when lifecycleState is 2. Otherwise set filterRegistered so the
                // refresh happens later.
                if (lifecycleState == 2) {
                    onAccountChangedHook()
                } else {
                    filterRegistered = true
                }
                return true
            }
            "com.obnevio.action.CONTENT_DONE", "com.obnevio.action.ACTION_SNIPPET_UPDATED" -> {
                val taskGroupGuid = intent.getStringExtra("guid")
                skipSmartFilter = listAdapter!!.handleIntent(taskGroupGuid, intent)
            }
            "com.obnevio.action.NOTE_UPLOADED" -> {
                onAccountChangedHook()
                return true
            }
            "com.obnevio.action.LOGOUT_DONE.V2" -> {
                // After logout the screen is reset to FILTER_BY 8 through a new pending intent.
                accountFilter = null

                val final: Intent = Intent()
                final.setClass(mActivity.applicationContext, NoteListFragment::class.java)
                final.putExtra("FILTER_BY", 8)
                setPendingIntent(final)
                return true
            }
            "com.obnevio.action.NOTEBOOK_UPLOADED" -> {
                LOG.infoWithThrowable("tttttttt handleSyncEvent(): call onGuidUpdated", null)
                onGuidUpdated(
                    intent.getStringExtra("old_notebook_guid"),
                    intent.getStringExtra("notebook_guid")
                )
                return true
            }
            "com.obnevio.action.NOTEBOOK_LOCAL_DELETED" -> {
                if (isSelectionReady()) {
                    val extras = intent.extras
                    if (extras != null) {
                        var list: ArrayList<String?>? = null
                        // Accepts either a list of guids or a single guid. When the deleted set
                        // holds the notebook this screen filters on, a navigation event is posted
                        // and handling stops.
                        if (extras.containsKey("notebook_guids")) {
                            list = extras.getStringArrayList("notebook_guids")
                        } else if (extras.containsKey("notebook_guid")) {
                            list = ArrayList()
                            list.add(extras.getString("notebook_guid"))
                        }

                        if (null != list) {
                            if (list.contains(filterHelper!!.getNotebookGuid())) {
                                SessionStore.setAuthToken("")
                                val homeRxBusBean = HomeRxBusBean()
                                homeRxBusBean.intent = EldarenIntents.createFragment2100Intent(requireContext())
                                EventBus.getInstance().post(homeRxBusBean)
                                return true
                            }
                        }
                    }
                }
            }
            "com.obnevio.action.SHORTCUTS_UPDATED" -> {
                // Posted through the main-looper handler so the shortcut update runs on the UI
                // thread.
                uiHandler.sendEmptyMessage(7)
                return true
            }
            "com.obnevio.action.REMINDER_UPDATED" -> {
                uiHandler.sendEmptyMessage(9)
                return true
            }
            "com.obnevio.action.SUBSCRIPTIONS_UPDATED" -> {
                if (notebookGuid != null) {
                    var subscriptionType: FilterMode?
                    subscriptionType = null

                    val noSubscriptionGuids = intent.getStringArrayListExtra("no_subscription_guids")
                    // Precedence is: no subscription, then notification, then email and
                    // notification. A notebook absent from all three lists keeps its current
                    // subscriptionType.
                    if (noSubscriptionGuids != null && noSubscriptionGuids.contains(notebookGuid)) {
                        subscriptionType = FilterMode.NONE
                    } else {
                        val notificationGuids = intent.getStringArrayListExtra("subscription_guids")
                        if (notificationGuids != null && notificationGuids.contains(notebookGuid)) {
                            subscriptionType = FilterMode.NOTIFICATION
                        } else {
                            val notificationAndEmailGuids =
                                intent.getStringArrayListExtra("email_subscription_guids")
                            if (notificationAndEmailGuids != null && notificationAndEmailGuids.contains(notebookGuid)) {
                                subscriptionType = FilterMode.EMAIL_AND_NOTIFICATION
                            }
                        }
                    }

                    if (subscriptionType != null) {
                        // The local of the same name shadows the property, so the write needs
                        // this.
                        this.subscriptionType = subscriptionType
                    }

                    hideEmptyView()
                }
            }
            "com.obnevio.action.MESSAGE_SYNC_DONE", "com.obnevio.action.THREAD_STATE_UPDATED" ->
                if (messageBadge != null) {
                    messageBadge!!.refresh()
                }
            "com.obnevio.action.SYNC_DONE" ->
                onRefreshFailed(intent.getStringExtra("message"))
            "com.obnevio.action.ACTION_TAG_RENAME_DONE" -> if (filterHelper != null && filterHelper!!.matchesGuid(
                    intent.getStringExtra("guid")
                )
            ) {
                // Read the old name before updateScreenTitle replaces it, because updateName needs
                // both names.
                val tagOldName = screenTitle
                val tagNewName = intent.getStringExtra("EXTRA_TAG_NAME")
                updateScreenTitle(tagNewName)
                // Store the new name in the pending intent so a rebuilt screen shows it.
                pendingIntent!!.putExtra("NAME", tagNewName)
                if (ViewOptionsChecker.isTagView(viewOptions)) {
                    listAdapter!!.updateName(tagOldName, tagNewName)
                    refreshScrollHeader()
                }
            }
            "com.obnevio.action.TAG_DELETED" -> if (filterHelper!!.matchesGuid(intent.getStringExtra("guid"))) {
                finishActivity()
            }
            "com.obnevio.action.NOTE_UPDATED_INTERNAL" -> {
                val noteGuid = intent.getStringExtra("guid")
                skipSmartFilter =
                    listAdapter != null && listAdapter!!.handleIntent(noteGuid, intent)
            }
        }

        if (isSyncBroadcast(intent)) {
            if (intent.hasExtra("EXTRA_EMPTY_TRASH_COUNT")) {
                val trashSize = intent.getIntExtra("EXTRA_EMPTY_TRASH_COUNT", -1)
                // The default of -1 and a count of 0 both show no toast.
                if (trashSize > 0) {
                    ToastUtils.showText(
                        pluralsFormatter!!.format(
                            R.string.plural_notes_expunged, "N",
                            trashSize.toString()
                        ),
                        Toast.LENGTH_SHORT
                    )
                    if (isSpecialViewType() && Broadcaster.isLandscape(mActivity) && TabletUtils.isTablet()) {
                        val fragment = mActivity.mainFragment
                        if (fragment is SingleNoteFragment) {
                            fragment.closeNote()
                        }
                    }
                }
            }

            // Refresh unless the USN is known to be unchanged
            var currentUsn = -1
            if (intent.hasExtra("usn")) {
                currentUsn = intent.getIntExtra("usn", -1)
                // An explicit -1 or any USN other than the last one seen forces a refresh. Only a
                // repeat of lastUsn skips it. With lastUsn 12, a broadcast with usn 12 does
                // nothing, and usn 13 refreshes and stores 13. Broadcasts without a usn always
                // refresh.
                if (currentUsn == -1 || currentUsn != lastUsn) {
                    onAccountChangedHook()
                }
                lastUsn = currentUsn
            } else {
                onAccountChangedHook()
            }

            val message = intent.getStringExtra("message")
            onRefreshFailed(message)
        }

        if ("com.obnevio.action.ACTION_EMPTY_TRASH" == action) {
            onAccountChangedHook()
            return true
        }

        // With footer space, only the flag is set. Otherwise any pending message 100 is dropped
        // before a new one is queued 500 ms later, so a burst of updates collapses into one.
        if (skipSmartFilter) {
            if (hasFooterSpace) {
                fastScrollEnabled = true
            } else {
                fastScrollEnabled = false
                uiHandler.removeMessages(100)
                uiHandler.sendEmptyMessageDelayed(100, 500L)
            }

            // SAVE_NOTE_DONE continues to the refresh check below; every other skipped event stops
            // here.
            if ("com.obnevio.action.SAVE_NOTE_DONE" != action) {
                return false
            }
        }

        // Only chunks of the linked notebook shown here count
        var handleLinkedNotebook = false
        if ("com.obnevio.action.CHUNK_DONE" == action) {
            var guid: String? = null
            if (pendingIntent != null) {
                guid = pendingIntent!!.getStringExtra("LINKED_NB")
            }

            val innerGuid = intent.extras!!.getString("linked_notebook_guid")
            if (guid == null && innerGuid == null) {
                handleLinkedNotebook = true
            } else if (guid != null) {
                handleLinkedNotebook = guid.equals(innerGuid)
            }
        }

        // Search results only count for the query shown here
        if ("com.obnevio.action.SEARCH_RESULT_RECEIVED" == action) {
            val query = intent.getStringExtra("SEARCH_QUERY")
            var key: String? = null
            if (pendingIntent != null) {
                key = pendingIntent!!.getStringExtra("KEY")
            } else {
                key = mActivity.intent.getStringExtra("KEY")
            }
            // Search results count only when the query and the KEY of this screen are both
            // non-empty and equal. KEY comes from the pending intent if there is one, otherwise
            // from the activity intent.
            if (TextUtils.isEmpty(query) || TextUtils.isEmpty(key) || !query.equals(key)) {
                return false
            }
        }

        // && binds tighter than ||, so each condition applies only to the action next to it.
        if ("com.obnevio.action.SEARCH_RESULT_RECEIVED" == action || "com.obnevio.action.CHUNK_DONE" == action && handleLinkedNotebook
            || "com.obnevio.action.SAVE_NOTE_DONE" == action || "com.obnevio.action.NOTE_UPLOADED" == action
            && intent.getIntExtra("note_type", 2) == 1
        ) {
            // With footer space, the refresh is only flagged. Otherwise pending message 5 is
            // dropped before the refresh is scheduled.
            if (hasFooterSpace) {
                filterRegistered = true
            } else {
                filterRegistered = false

                LOG.infoWithThrowable("refresh()", null)

                uiHandler.removeMessages(5)
                scheduleRefresh(0, 500L, false)
            }
        }
        return false
    }

    /**
     * Starts multi-select on the toolbar's action mode. It does nothing if a mode is already
     * active or there is no toolbar. It always begins with an empty selection, so earlier picks
     * never carry over.
     */
    protected open fun startMultiSelectNoteActionMode(inTrash: Boolean, showSelectTitle: Boolean) {
        if (isActionModeActive()) {
            LOG.warnWithThrowable("startMultiSelectNoteActionMode - action mode is already started; aborting", null)
            return
        }
        val toolbarView = toolbar
        if (toolbarView == null) {
            LOG.warnWithThrowable("startMultiSelectNoteActionMode - getToolbar() returned null; aborting", null)
            return
        }
        // Pull-to-refresh stays off for the whole selection session.
        refreshLayout?.isEnabled = false
        prepareForMultiSelect()
        selectedNoteGuids.clear()
        val actionModeCallback = object : ActionMode.Callback {

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                var result = false
                val addToHomescreenMenuItem = menu.findItem(R.id.add_to_homescreen)
                val isSingularSelection = selectedNoteGuids?.size == 1
                if (addToHomescreenMenuItem != null) {
                    // Below Android O, add-to-homescreen shows for any selection size. From O on
                    // it shows only for exactly one note.
                    val shouldBeVisible = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || isSingularSelection)
                    // The item is only touched, and true only returned, when visibility really
                    // changes. The return value tells the framework whether the menu was updated.
                    if (shouldBeVisible != addToHomescreenMenuItem.isVisible) {
                        addToHomescreenMenuItem.isVisible = shouldBeVisible
                        result = true
                    }
                }
                // export_enml is only managed while the send_note_specific_log preference is on.
                // It is then visible for exactly one selected note.
                if (PreferenceHelper.getBoolean2("send_note_specific_log", false)) {
                    val exportEnmlMenuItem = menu.findItem(R.id.export_enml)
                    if (exportEnmlMenuItem != null && exportEnmlMenuItem.isVisible != isSingularSelection) {
                        exportEnmlMenuItem.isVisible = isSingularSelection
                        result = true
                    }
                }
                return result
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // With nothing selected, every action is consumed here and none runs. Earlier
                // toasts are cancelled so repeated taps don't queue them.
                if (selectedNoteGuids?.size == 0) {
                    ToastUtils.cancelAll()
                    ToastUtils.showLong(R.string.select_at_least_one_note)
                    return true
                }

                when (item.itemId) {
                    R.id.expunge_note -> {
                        trackMultiselectAction("expunge_notes")
                        if (NoteInfoUtils.canExpungeNotes(mActivity.account, selectedNoteGuids.values)) {
                            // A new list is built from the guids, so the dialog works on the
                            // selection as it stands at this moment.
                            NoteListDialogHelper.confirmExpunge(this@NoteListFragment, ArrayList<String>(selectedNoteGuids.values), isLinkedNotebook)
                        } else {
                            ToastUtils.showLong(R.string.no_permission_delete)
                        }
                        return true
                    }
                    R.id.restore_notes -> {
                        trackMultiselectAction("restore_notes")
                        // Tells the restore task whether the list is filtered with type 15.
                        val isFromTrash = filterHelper!!.filterType == 15
                        val localGuids = ArrayList<String>()
                        localGuids.addAll(selectedNoteGuids.values)
                        RestoreNoteAsyncTask(this@NoteListFragment, account, localGuids, isFromTrash).executeMultiNoteTask()
                        return true
                    }
                    R.id.delete_notes -> {
                        this@NoteListFragment.trackMultiselectAction("delete_notes")
                        if (NoteInfoUtils.canDeleteNotes(mActivity.account, selectedNoteGuids.values)) {
                            betterShowDialog(2103)
                        } else {
                            ToastUtils.showLong(R.string.no_permission_delete)
                        }
                        return true
                    }
                    R.id.move_notes -> {
                        trackMultiselectAction("change_notebook")
                        if (NoteInfoUtils.canMoveNotes(mActivity.account, selectedNoteGuids.values)) {
                            moveNotesToNotebook()
                        } else {
                            ToastUtils.showLong(R.string.no_permission_move)
                        }
                        return true
                    }
                    R.id.duplicate_notes -> {
                        trackMultiselectAction("duplicate_notes")
                        openNotebookPicker()
                        return true
                    }
                    R.id.tag_notes -> {
                        trackMultiselectAction("add_tag")
                        if (NoteInfoUtils.canTagNotes(mActivity.account, selectedNoteGuids.values)) {
                            startTagEditing()
                        } else {
                            ToastUtils.showLong(R.string.no_permission_tag)
                        }
                        return true
                    }
                    R.id.share_notes -> {
                        trackMultiselectAction("share_notes")
                        if (NoteInfoUtils.canShareNotes(mActivity.account, selectedNoteGuids.values)) {
                            shareNotes()
                            // Sharing ends multi-select right away. Move and tag leave the mode
                            // open for their own flows.
                            endMultiSelectMode(true)
                        } else {
                            ToastUtils.showLong(R.string.no_permission_share)
                        }
                        return true
                    }
                    R.id.add_note_shortcuts -> {
                        trackMultiselectAction("add_note_shortcuts")
                        addShortcutsToNotes()
                        return true
                    }
                    R.id.remove_note_shortcuts -> {
                        trackMultiselectAction("remove_note_shortcuts")
                        removeShortcuts()
                        return true
                    }
                    R.id.add_to_homescreen -> {
                        trackMultiselectAction("add_android_homescreen")
                        createHomeShortcuts()
                        return true
                    }
                    R.id.export_enml -> {
                        // Export runs only for a single selection, so the loop runs exactly once.
                        if (selectedNoteGuids != null && selectedNoteGuids.size == 1) {
                            for (noteGuid in selectedNoteGuids.values) {
                                SendLogWithNoteTask(account, mActivity, noteGuid, isLinkedNotebook).execute()
                            }
                        }
                        return true
                    }
                    R.id.copy_note_links -> {
                        trackMultiselectAction("copy_note_links")
                        CopyNoteLinksAsyncTask(this@NoteListFragment, account, getSelectedNoteGuidList(), isLinkedNotebook).executeMultiNoteTask()
                        return true
                    }
                    else -> return false
                }
            }

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                val inflater = mode.menuInflater
                // In trash, the expunge item's visibility comes from the permissions of one note
                // only. That note is the long-pressed row, or the first row if none was recorded.
                if (inTrash) {
                    inflater.inflate(R.menu.multiselect_note_action_trash, menu)
                    val position = if (lastLongPressPosition >= 0) {
                        lastLongPressPosition
                    } else if (noteListAdapter!!.count > 0) {
                        0
                    } else {
                        lastLongPressPosition
                    }
                    val noteItem = noteListAdapter!!.getRestrictions(position)
                    // The linked notebook guid is passed only when the list shows a linked
                    // notebook; otherwise it is null.
                    val notePermissions = NoteInfoUtils.getNotePermissions(noteItem, if (isLinkedNotebook) noteListAdapter!!.getLinkedGuid(position) else null, isLinkedNotebook)
                    menu.findItem(R.id.expunge_note).isVisible = !notePermissions.isExpungeBlocked
                } else {
                    // In MainActivity the selection actions live in a custom bottom view, not an
                    // inflated menu. This branch returns true early, so the export_enml setup,
                    // menu item fields, icon tint, setActionMode, hideMenuItems and the title
                    // below never run for it.
                    if (activity is MainActivity) {
                        val menuView = HomeNoteListSelectMenuView(requireContext())
                        val mindmapView = menuView.findViewById<View>(R.id.generate_mindmap)
                        // The mind map entry is only shown in state 3: no account is restricted and the current one has it enabled
                        val currentAccount = ServiceLocator.accountManager().account
                        val mindmapState: Int
                        if (currentAccount.isInvalid) {
                            mindmapState = 1
                        } else {
                            var anyAccountRestricted = false
                            // The loop does not stop at the first match; the result is the same
                            // either way.
                            for (otherAccount in ServiceLocator.accountManager().accounts) {
                                if (otherAccount.isInvalid) {
                                    anyAccountRestricted = true
                                }
                            }
                            if (anyAccountRestricted) {
                                mindmapState = 2
                            } else {
                                val accountInfo = ServiceLocator.accountManager().account.info()
                                mindmapState = if (!accountInfo.hasServiceAccess()) 4 else 3
                            }
                        }
                        mindmapView.isVisible = mindmapState == 3
                        mindmapView.setOnClickListener(GenerateMindmapClickListener(this@NoteListFragment, menuView, mode))
                        // Each bottom-view action repeats the empty-selection guard. On empty the
                        // view stays open so notes can still be picked. After acting, or after a
                        // permission refusal, the view is dismissed.
                        menuView.setDeleteOnClickListener {
                            this@NoteListFragment.trackMultiselectAction("delete_notes")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setDeleteOnClickListener
                            }

                            if (NoteInfoUtils.canDeleteNotes(mActivity.account, selectedNoteGuids.values)) {
                                betterShowDialog(2103)
                            } else {
                                ToastUtils.showLong(R.string.no_permission_delete)
                            }
                            menuView.dismiss()
                        }
                        menuView.setMoveOnClickListener {
                            this@NoteListFragment.trackMultiselectAction("change_notebook")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setMoveOnClickListener
                            }

                            if (NoteInfoUtils.canMoveNotes(mActivity.account, selectedNoteGuids.values)) {
                                moveNotesToNotebook()
                            } else {
                                ToastUtils.showLong(R.string.no_permission_move)
                            }
                            menuView.dismiss()
                        }
                        menuView.setNoteTagOnClickListener {
                            this@NoteListFragment.trackMultiselectAction("add_tag")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setNoteTagOnClickListener
                            }
                            if (NoteInfoUtils.canTagNotes(mActivity.account, selectedNoteGuids.values)) {
                                startTagEditing()
                            } else {
                                ToastUtils.showLong(R.string.no_permission_tag)
                            }
                            menuView.dismiss()
                        }

                        menuView.setNoteQuickClickListener {
                            this@NoteListFragment.trackMultiselectAction("add_note_shortcuts")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setNoteQuickClickListener
                            }
                            addShortcutsToNotes()
                            menuView.dismiss()
                        }

                        menuView.setRemoveShortCutClickListener {
                            this@NoteListFragment.trackMultiselectAction("remove_note_shortcuts")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setRemoveShortCutClickListener
                            }
                            removeShortcuts()
                            menuView.dismiss()
                        }

                        menuView.setNoteAddToLauncherClickListener {
                            this@NoteListFragment.trackMultiselectAction("add_android_homescreen")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setNoteAddToLauncherClickListener
                            }
                            createHomeShortcuts()
                            menuView.dismiss()
                        }

                        menuView.setNoteCopyClickListener {
                            this@NoteListFragment.trackMultiselectAction("duplicate_notes")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setNoteCopyClickListener
                            }
                            openNotebookPicker()
                        }
                        menuView.setNoteCopyLinkClickListener {
                            this@NoteListFragment.trackMultiselectAction("copy_note_links")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setNoteCopyLinkClickListener
                            }
                            CopyNoteLinksAsyncTask(this@NoteListFragment, account, getSelectedNoteGuidList(), isLinkedNotebook).executeMultiNoteTask()
                            menuView.dismiss()
                        }

                        menuView.setNoteShareClickListener {
                            this@NoteListFragment.trackMultiselectAction("share_notes")
                            if (selectedNoteGuids?.size == 0) {
                                ToastUtils.cancelAll()
                                ToastUtils.showLong(R.string.select_at_least_one_note)
                                return@setNoteShareClickListener
                            }
                            if (NoteInfoUtils.canShareNotes(mActivity.account, selectedNoteGuids.values)) {
                                shareNotes()
                                endMultiSelectMode(true)
                            } else {
                                ToastUtils.showLong(R.string.no_permission_share)
                            }
                            menuView.dismiss()
                        }

                        menuView.setMenuInterface(object: HomeNoteListSelectMenuView.MenuInterface {
                            override fun isSingleNoteSelected(): Boolean {
                                return selectedNoteGuids?.size == 1
                            }

                            // True if any selected note's shortcut value starts with the SHARED
                            // prefix. Any exception also counts as shared.
                            override fun hasSharedNote(): Boolean {
                                try {
                                    selectedNoteGuids.values.forEach {
                                        val shortcutValue = account.helperSet.getNoteShortcutValue(it, account.helperSet.getShortcutKey(it))
                                        if (!TextUtils.isEmpty(shortcutValue) && shortcutValue.startsWith(NoteType.SHARED.prefix)) {
                                            return true
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    return true
                                }
                                return false
                            }

                            // Returns 0 when there is no shortcut key set and the selection can't
                            // be moved. Returns 2 as soon as any selected note has a shortcut.
                            // Returns 1 otherwise, including when the key set is null but the
                            // notes can be moved.
                            override fun getSelectionState(): Int {
                                var shortcutKeys: Set<String>? = null
                                val state: Int
                                // The key set is captured through also() so it can be reused in
                                // the loop.
                                if (account.notebookCache.shortcutKeys.also { shortcutKeys = it } != null || this@NoteListFragment.canMoveSelectedNotes()) {
                                    val iterator: MutableIterator<Map.Entry<Int, String>> = selectedNoteGuids.entries.iterator()

                                    while (true) {
                                        if (!iterator.hasNext()) {
                                            state = 1
                                            break
                                        }

                                        val entry = iterator.next() as Map.Entry<*, *>
                                        val guid = entry.value as String
                                        // Note shortcut keys have the form "<NOTE value>_<guid>",
                                        // e.g. guid "abc" gives NOTE.value + "_abc".
                                        if (shortcutKeys != null && shortcutKeys!!.contains(ShortcutType.NOTE.value.toString() + "_" + guid)) {
                                            state = 2
                                            break
                                        }
                                    }
                                } else {
                                    state = 0
                                }

                                return state
                            }
                        })
                        (activity as MainActivity).showCustomBottomView(menuView)
                        return true
                    }
                    inflater.inflate(R.menu.multiselect_note_action, menu)
                }
                // The preference forces export_enml visible here; onPrepareActionMode then limits
                // it to single selections.
                val exportEnmlMenuItem: MenuItem? = menu.findItem(R.id.export_enml)
                if (exportEnmlMenuItem != null && PreferenceHelper.getBoolean2("send_note_specific_log", false)) {
                    exportEnmlMenuItem.isVisible = true
                    exportEnmlMenuItem.isEnabled = true
                }
                // Share, move and shortcut items are kept in fields for later visibility updates.
                // These stay as they were from any earlier session when the MainActivity branch
                // returns early.
                editMenuItem = menu.findItem(R.id.share_notes)
                menuItem = menu.findItem(R.id.move_notes)
                addShortcutMenuItem = menu.findItem(R.id.add_note_shortcuts)
                removeShortcutMenuItem = menu.findItem(R.id.remove_note_shortcuts)
                tintMenuIcons(this@NoteListFragment, menu, intArrayOf(R.id.move_notes, R.id.delete_notes, R.id.tag_notes))
                // Registers the mode with the activity.
                mActivity.setActionMode(mode)
                hideMenuItems()
                // showSelectTitle starts with a "select notes" title. Otherwise the mode opens
                // with one note already counted. Shortcut items are refreshed for the long-pressed
                // row, which must then be a valid position.
                if (showSelectTitle) {
                    mode.setTitle(R.string.select_notes)
                } else {
                    mode.setTitle(getString(R.string.selected_n, 1))
                    noteListAdapter?.apply {
                        refreshShortcutMenuItems(listOf(getGuid(lastLongPressPosition)))
                    }
                }
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Any way the mode closes, such as back or done, ends multi-select.
                endMultiSelectMode(true)
            }
        }
        // This call runs onCreateActionMode and onPrepareActionMode on the callback above.
        toolbarView.startActionMode(actionModeCallback)
        setActionModeStyle(true, false)
        val groupedAdapter = listAdapter
        if (groupedAdapter != null) {
            // All groups are expanded while selecting, and the adapter is told to redraw.
            groupedAdapter.setAllGroupsExpanded(true)
            listAdapter!!.notifyDataSetChanged()
            getAdapterCount()
            if (context is MainActivity) {
                // Throws NullPointerException if MainActivity has no home fragment at this point.
                Objects.requireNonNull((context as MainActivity).homeFragment)
            }
        }
    }

    protected open fun hideEmptyView() {
        emptyView?.visibility = View.GONE
    }

    protected open fun dismissSkittles() {
        skittles?.hide()
    }

    private fun isPrimaryAction(action: Int): Boolean {
        return action == 8 || action == 18 || action == 7 || action == 0
    }

    protected open fun isSecondaryAction(p: Int): Boolean {
        return p == 15 || p == 14
    }

    open fun onConnectivityChanged(connected: Boolean) {}

    override fun onSearchDismissed() {}

    override fun isSearchSupported(): Boolean {
        return true
    }

    protected open fun usesCustomActionBar(): Boolean {
        return true
    }

    open fun getTrackingScreenName(): String {
        return "NoteListFragment"
    }

    override fun getDialogId(): Int {
        return 2100
    }

    protected override fun getFragmentName(): String {
        return "NoteListFragment"
    }

    /**
     * A shortcut change is done: the progress shown for it goes away.
     */
    override fun onComplete() {
        if (isAttachedToActivity()) {
            setWindowFocusProgress(false)
        }
    }

    open fun onProgressVisibilityChanged(visible: Boolean) {}

    /** A user the server reports as new is shown the feeds dialog (2137); a cached status means not new. */
    override fun onCachedStatus(isFreshman: Boolean) {}

    override fun onStatusReceived(isFreshman: Boolean) {
        if (isFreshman) {
            mHandler.post { if (isAttachedToActivity()) betterShowDialog(2137) }
        }
    }

    override fun onStatusRequestFailed() {}

    protected inner class SkittlePrompt(private val prompt: HelpChecklistManager.TutorialStep) :
        TutorialPrompt.CollectPromptCallback, TutorialPrompt.HeaderViewCallback {

        private var targetTouched = false
        private var touchRecorded = false
        private var finished = false

        /**
         * Runs at most once per prompt; a repeat dismissal is logged and ignored.
         */
        override fun onDismissed() {
            if (finished) {
                LOG.errorWithThrowable("Prompt already complete", null)
                return
            }
            finished = true
            // Clears the fragment's listener only if it still points at this prompt, so a newer
            // prompt is not dropped.
            if (this@NoteListFragment.actionModeListener == this) {
                this@NoteListFragment.actionModeListener = null
            }
            // With no recorded touch, the step is neither completed nor skipped, and its tutorial
            // state and the controller are kept.
            if (!touchRecorded) {
                return
            }
            this@NoteListFragment.hasLoggedFle = false
            // A touch inside the target counts as doing the step; a touch outside counts as
            // skipping it and brings the bottom container back.
            if (targetTouched == true) {
                this@NoteListFragment.skittles!!.open(true)
                if (prompt.getStepType() === HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_PLUS) {
                    Tracker.trackEvent("nau", "FLE", "fab_tap", null)
                }
                prompt.complete()
            } else {
                prompt.cancel()
                if (this@NoteListFragment.bottomContainer != null) {
                    AnimatorCompat.visibility(this@NoteListFragment.bottomContainer!!, android.view.View.VISIBLE)
                }
            }
            this@NoteListFragment.helpTutorialStates.remove(prompt.getStepType())
            this@NoteListFragment.actionModeController = null
        }

        /**
         * Only the last touch-up before dismissal decides whether the step completes.
         */
        override fun onTouchUp(motionEvent: MotionEvent, inside: Boolean) {
            this.targetTouched = inside
            this.touchRecorded = true
        }

        /**
         * Returns null, after logging, when the activity, the skittle_0 view or its icon is
         * missing.
         */
        override fun findTargetView(): View? {

            val info = mActivity ?: run {
                LOG.errorWithThrowable("mActivity is null", null)
                return null
            }

            val targetView = (info as EvernoteFragmentActivity).findViewById<View>(R.id.skittle_0) ?: run {
                LOG.errorWithThrowable("Click skittle target is null", null)
                return null
            }

            val iconView = targetView.findViewById<View>(R.id.msl_icon) ?: run {
                LOG.errorWithThrowable("Click skittle target is null", null)
                return null
            }

            val targetLocation = ViewUtils.getScreenLocation(iconView)
            // A zero screen coordinate is only warned about; the icon is still returned as the
            // target.
            if (0 == targetLocation[0] || 0 == targetLocation[1]) {
                LOG.warnWithThrowable("Click skittle target location is 0", null)
            }

            return iconView
        }
    }

    interface PositionProvider {
        fun getPosition(adapter: NoteListAdapter?, index: Int, key: String?): Int
    }

    companion object {

        /**
         * Exposes LOG to Java callers as a static field instead of through the companion.
         */
        @JvmField
        protected val LOG = TaggedLogger.forClass(NoteListFragment::class.java)

        /**
         * Read once when the class loads; later changes to the feature flag are not picked up.
         */
        @JvmField
        val DEBUG: Boolean = ServiceLocator.features().isDebugLoggingEnabled()

        internal var isTablet: Boolean = false
        @JvmField
        val featureEnabled: Boolean = ServiceLocator.features().isDebug()

        @JvmField
        internal var sDebugFlag = false
        val LOGGER = TaggedLogger.forClass(
            NoteListFragment::class.java
        )

        @JvmField
        val LOG7 = TaggedLogger.forClass(NoteListFragment::class.java)
        internal var sInitialized = false

        /**
         * Exposed to Java as a plain static field, shared by every instance.
         */
        @JvmField
        var sharedFlag = false

        /** Maximum number of guids looked up per avatar poll  */
        const val MAX_AVATARS_TPOLL = 50
        /** Delay for the avatar task  */
        val DELAY_GET_AVATARS = 30000L

        /** saved instance state - empty list view  */
        protected const val SI_IS_EMPTY = "SI_IS_EMPTY"

        /** saved instance state - hide spinner header  */
        protected const val SI_HIDE_HEADER = "SI_HIDE_HEADER"

        /** saved instance state - show group headers  */
        protected const val SI_SHOW_GROUP_HEADERS = "SI_SHOW_GROUP_HEADERS"

        /** saved instance state - intent to re-fire upon result  */
        protected const val SI_INTENT = "SI_INTENT"

        /** saved instance state - selected position in list  */
        protected const val SI_SELECTED_POSITION = "SI_SELECTED_POSITION"

        /** saved instance state - list position  */
        protected const val SI_LIST_POS = "SI_LIST_POS"

        /** saved instance state - enable selection highlighting  */
        protected const val SI_SHOW_SELECTION = "SI_SHOW_SELECTION"

        /** saved instance state - biz nb prompt bubble  */
        protected const val SI_ASKED_TO_SET_DEFAULT_BIZ_NB = "SI_ASKED_TO_SET_DEFAULT_BIZ_NB"

        /** saved instance state - biz nb prompt  */
        protected const val SI_DISABLE_DEFAULT_BIZ_NB_PROMPT = "SI_DISABLE_DEFAULT_BIZ_NB_PROMPT"

        /** saved instance state - selected list item  */
        protected const val SI_SELECTED_GUID = "SI_SELECTED_GUID"

        /** saved instance state - context menu enabled  */
        protected const val SI_CONTEXT_MENU_ENABLED = "SI_CONTEXT_MENU_ENABLED"

        /** saved instance state - reminder note selected  */
        protected const val SI_REMINDER_NOTE_GUID = "SI_REMINDER_NOTE_GUID"

        /** saved instance state - reminder notebook selected  */
        protected const val SI_REMINDER_NB_GUID = "SI_REMINDER_NB_GUID"

        internal var sdDebugFlag: Boolean = false
        internal var sStateFlag: Boolean = false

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
        @JvmStatic fun moveNotesToSpace(fragment: NoteListFragment, selectedSpaceGuid: HashMap<*, *>) {
            val task = VelviTraMoveNoteAsyncTask(fragment, fragment.account, selectedSpaceGuid)
            task.executeMultiNoteTask()
            SyncService.requestSync(SyncService.SyncOptions(), "From move note to space.")
        }

        /**
         * The reminder and handwriting steps share the tutorial 3 keys. Any other step logs
         * nothing, but hasLoggedFle is still cleared.
         */
        @JvmStatic
        fun onSkittleTutorialClick(fragment: NoteListFragment, step: HelpChecklistManager.TutorialStepType, clicked: Boolean) {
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

        @JvmStatic
        fun buildComposeIntent(fragment: NoteListFragment, title: String?, linked: Boolean): Intent {
            val builder: MessageComposerIntent.Builder = MessageComposerIntent.Builder(fragment.mActivity)
            builder.setIsNewMessage(true)
            builder.setType(MessageSourceType.NOTEBOOK.getValue())
            builder.setTitle(title)
            // setLinked takes the fragment's own flag; the linked argument only decides whether
            // the notebook is included.
            builder.setLinked(fragment.isLinkedNotebook)
            builder.setBusiness(fragment.isBusiness)
            builder.setDisplayName(fragment.displayName)
            builder.setIncludeNotebook(linked)
            builder.setRequestCode(2100)
            return builder.build()
        }

        @JvmStatic
        internal fun requestRefresh(fragment: NoteListFragment, position: Int, delay: Long) {
            // Requests from here always carry flag false, so arg2 is 0.
            fragment.scheduleRefresh(position, delay, false)
        }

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
            val iconsColor = ThemeUtils.getColor(fragment.mActivity, R.attr.iconsPrimary)
            for (menuItemId in icons) {
                val menuItem = menu.findItem(menuItemId) ?: continue
                val wrappedDrawable: Drawable = DrawableCompat.wrap(menuItem.icon!!)
                DrawableCompat.setTint(wrappedDrawable, iconsColor)
                menuItem.setIcon(wrappedDrawable)
            }
        }
    }

    /** List clicks, header and footer rows left out, go to onAdapterItemClick. */
    class ItemClickListener(listView: ListView, @JvmField val fragment: NoteListFragment) : ListHeaderOffsetItemClickListener(listView)

    /** The fragment whose notebook guids SearchQueryFunction looks up the workspaces of. */
    class SearchHolder(@JvmField val fragment: NoteListFragment)

    /** The list's current notebook, as createNotebookParams builds it (read by NotCurrentGuidFilter). */
    fun getListState(): NotebookInfoLoader.NotebookInfo = createNotebookParams()

    /** Shows the selected notebook's (or trash's) name once the refreshed cursor is in. */
    fun onSelectionChanged(name: String, isBusiness: Boolean) {
        // Reading chosen: the title carries the name only; isBusiness was already applied to the filter.
        updateScreenTitle(name)
    }
}
