package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import avatars.AvatarMaps
import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.evernote.android.state.StateSaver
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.BaseSession
import com.evernote.client.EvernoteService
import com.evernote.client.ManagedConnection
import com.evernote.client.tracker.Tracker
import com.evernote.help.HelpChecklistManager
import com.evernote.help.HelpTask
import com.evernote.messages.MessageManager
import com.evernote.ui.avatar.AvatarInfo
import com.evernote.ui.helper.ListItemHelper
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.notebook.NotebookController
import com.evernote.ui.search.SearchListener
import com.evernote.ui.skittles.SkittleManager
import com.evernote.util.ConnectionHelper
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.eldaren.R
import di.ComponentRegistry
import events.EventDispatcher
import logging.TaggedLogger
import strings.MessageBuilder
import sync.SyncClient
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

/**
 * Fragment containing 0-many grouped Evernote notes
 */
open class NoteListFragment : EvernoteFragment(),
    ListSelectionHelper.ListSelectionListener,
    ConnectionHelper.ConnectionListener,
    MessageManager.MessageListener,
    HelpChecklistManager.HelpListener,
    SearchListener,
    ViewOptionsDialogs.ViewOptionsSource,
    ProgressAsyncTask.ProgressCallback,
    FreshmanChecker.FreshmanListener {

    private var noteStoreUrl: String? = null
    protected var isLinkedNotebook = false
    protected var isBusiness = false
    protected var displayName: String? = null
    protected var skittleManager: SkittleManager? = null
    protected var isEmpty: Boolean = false
    protected var mbIsCreateShortcut: Boolean = false
    protected var mbHideHeader: Boolean = false
    protected var mbShowGroupHeaders: Boolean = true
    protected var mbShowSelection: Boolean = false
    protected var mbContextMenuEnabled: Boolean = true
    protected lateinit var dataHelper: ListItemHelper
    protected var filterHelper: NoteCursorHelper? = null
    protected var menuItem: MenuItem? = null
    protected var textView: TextView? = null
    protected var viewOptions: ViewOptionsDialogs.Options? = null
    protected var noteListAdapter: NoteListAdapter2? = null
    protected var listAdapter: GroupedListAdapter? = null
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
    private var notebookController: NotebookController? = null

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
                notebookGuid = filterHelper!!.getLinkedNotebookGuid(mLastLongPressPosition)
            }
            removeReminder(
                filterHelper!!.getGuid(mLastLongPressPosition),
                notebookGuid, false, R.string.reminder_removed
            )
        } else if (itemId == R.id.create_task) {
            Tracker.trackEvent("internal_android_context", "NoteListFragment", "createTask", 0L)

            try {
                var notebookGuid: String? = null
                if (isLinkedNotebook) {
                    notebookGuid = filterHelper!!.getLinkedNotebookGuid(mLastLongPressPosition)
                }
                val intent = ScreenUtils.createTaskIntent(getAccount(), filterHelper, mLastLongPressPosition, notebookGuid)
                mActivity.handleFragmentAction(this, intent, 2, null)
            } catch (exc: Exception) {
                ToastUtils.show(R.string.no_activity_found, 0, 0)
            }
        } else if (itemId == R.id.goto_source) {
            Tracker.trackEvent("internal_android_context", "NoteListFragment", "goToSource", 0L)

            try {
                var sourceUrl = filterHelper!!.getSourceUrl(mLastLongPressPosition)
                if (!sourceUrl!!.startsWith("http"))
                    sourceUrl = "http://" + sourceUrl
                val browserIntent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(sourceUrl))
                mActivity.startActivity(browserIntent)
            } catch (e: Exception) {
                android.support.v4.media.a_2.s(e, MessageBuilder.of("Got to source error:="), LOG, e)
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
            NoteCursorHelper.SortOrder.load("NoteListFragmentREMINDER", NoteCursorHelper.SortOrder.BY_REMINDER_NOTEBOOK),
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

                val slm = filterHelper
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
                var svc: ManagedConnection? = null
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
                                client = session.getBusinessSession(context)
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
                        handler.post(AvatarRefreshRunnable(this))
                    } catch (ex: Exception) {
                        HelpTask.LOGGER.error("Polling has failed, attempting reschedule", ex)
                    }
                } catch (t: Throwable) {
                    svc?.release()
                    reschedule(null)
                    throw t
                }
                svc?.release()
                // now reschedule the task
                reschedule(null)
            }
        }

        // Only a fresh start from a notification clears these prefs. A recreated fragment keeps
        // whatever is stored.
        if (savedInstanceState == null && bundle != null && bundle.containsKey("notification_id")) {
            // notification started us; clear the notification and cancel notification related data from prefs
            bundle.remove("notification_id")
            val preferences = PreferenceHelper.getPreferences(mActivity.getApplicationContext())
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
        FreshmanChecker().check(this)
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        // Each guard logs and returns without building a menu or starting action mode.
        if (mbIsCreateShortcut) {
            LOG.warn("onCreateContextMenu - mbIsCreateShortcut is true; aborting", null)
            return
        }
        if (mActivity == null) {
            LOG.warn("onCreateContextMenu - mActivity is null; aborting", null)
            return
        }
        if (!getAccount().isValid()) {
            LOG.warn("onCreateContextMenu - invalid account; aborting", null)
            return
        }
        if (isActionModeActive()) {
            LOG.warn("onCreateContextMenu - action mode is already started; aborting", null)
            return
        }

        // Reset first, so an early return below never leaves a position from an earlier press.
        mLastLongPressPosition = -1

        if (menuInfo is AdapterView.AdapterContextMenuInfo) {
            // position is a list view index, so this needs to be adjusted
            // for group view
            val position = toListPosition(menuInfo.position)
            if (position == -1) {
                LOG.warn("onCreateContextMenu - position is -1; aborting", null)
                return
            }

            // A press on an expandable group header returns here without entering multi-select.
            // Reminder action mode starts only when sorted by reminder date sections.
            val group = listAdapter!!.getGroupIndex(position)
            if (listAdapter!!.isGroupExpandable(group)) {
                if (dataHelper.getSortOrder() == NoteCursorHelper.SortOrder.BY_REMINDER_DATE_SECTIONS) {
                    startReminderActionMode()
                }
                // This was a long press on a Reminder group header
                if (listAdapter != null) {
                    listAdapter!!.setGroupSelection(HashSet(Collections.singletonList(filterHelper!!.getGuid(mLastLongPressPosition))))
                    getAdapterCount()
                }

                LOG.debug("onCreateContextMenu - isReminderGroup branch; returning", null)
                return
            }

            // The child id is the index used with filterHelper. Header rows yield a negative id.
            mLastLongPressPosition = listAdapter!!.getChildId(position)

            // A negative id means the long press was not on a note item
            if (mLastLongPressPosition < 0) {
                LOG.warn("onCreateContextMenu - mLastLongPressPosition is negative; aborting", null)
                return
            }

            // Set selected state of long-press highlight
            if (listAdapter != null) {
                listAdapter!!.setItemSelection(HashSet(Collections.singletonList(filterHelper!!.getGuid(mLastLongPressPosition))))
                getAdapterCount()
            }

            LOG.debug("onCreateContextMenu - starting multi-select note mode", null)
            // show multi-select note options
            startMultiSelectNoteActionMode(isSpecialViewType(), false)
            toggleMultiSelectPosition(mLastLongPressPosition, v)
        } else {
            LOG.error("onCreateContextMenu - something is wrong with the context menu info that was passed menuInfo =$menuInfo", null)
        }
    }

    companion object {

        protected val LOG = TaggedLogger.forClass(NoteListFragment::class.java)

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

        internal var sDebugFlag = false
    }
}
