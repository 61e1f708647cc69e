package com.evernote.ui

import accounts.AccountHelper
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import callbacks.ResultCallback
import com.evernote.Evernote
import com.evernote.asynctask.AsyncCallback
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.client.gtm.tests.GtmTest
import com.evernote.client.tracker.Tracker
import com.evernote.help.HelpChecklistManager
import com.evernote.messages.MessageManager
import com.evernote.messaging.MessageComposerIntent
import com.evernote.sharing.profile.ProfileSharingPresenter
import com.evernote.ui.avatar.AvatarInfo
import com.evernote.ui.helper.IconHelper
import com.evernote.ui.helper.LinkedNoteCursor
import com.evernote.ui.helper.ListItemHelper
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListener
import com.evernote.util.ActivityTracker
import com.evernote.util.CollectionUtils
import com.evernote.util.ConnectionHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.SyncManager
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.eldaren.R
import com.obnevio.login.LoginUtils
import com.obnevio.retrofit.error.ApiError
import share.NoteType
import logging.TaggedLogger
import eldaren.nav.EldarenIntents
import pair.Pair2
import share.ShareItemType
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

open class NoteListFragment :
    EvernoteFragment(),
    ListSelectionHelper.ListSelectionListener,
    ConnectionHelper.ConnectionListener,
    MessageManager.MessageListener,
    HelpChecklistManager.HelpListener,
    SearchListener,
    ViewOptionsDialogs.ViewOptionsSource,
    ProgressAsyncTask.ProgressCallback,
    FreshmanChecker.Callback {
    internal var stateFlag = false
    private var noteStoreUrl: String? = null
    protected var noteListAdapter: NoteListAdapter2? = null
    protected var isBusiness = false
    protected var currentNotebookGuid: String? = null
    protected var textView: TextView? = null
    protected var remindersActionMode = false
    protected var listItemHelper: ListItemHelper? = null
    protected var notebookGuid: String? = null
    protected var reminderNotebookGuid: String? = null
    private var broadcastReceiver: BroadcastReceiver? = null
    protected var filterHelper: NoteCursorHelper? = null
    protected var viewStub: ViewStub? = null
    internal var gtmTest: GtmTest? = null
    /**
     * The application context, not the activity, is kept for building shortcuts.
     */
    private var appContext: Context = Evernote.getAppContext()
    /**
     * A concurrent map, so entries may be added from more than one thread. The inner per-key maps
     * are plain HashMaps.
     */
    protected var avatarInfoCache: MutableMap<String, HashMap<Int, AvatarInfo>> = ConcurrentHashMap()
    /**
     * The last checkbox state per note guid. handleReminderCompletedClick uses it to resolve taps
     * made before the list row reloads.
     */
    protected var flagMap = HashMap<String, Boolean>()
    protected var useAloneNoteActivity = false
    protected var listAdapter: NoteListGroupAdapter? = null
    protected var isLinkedNotebook = false
    protected var mIncludeExtraKey = false
    protected var isShortcutActivity = false
    protected var showGroupHeaders = true
    protected var listPosition = 0
    protected var listOffset = 0
    /**
     * Restored under the "NoteListFragment" key. BY_DATE_UPDATED_91 is used when nothing is
     * stored.
     */
    protected var sortOrder = NoteListAdapter2.SortOrder.load(
        "NoteListFragment",
        NoteListAdapter2.SortOrder.BY_DATE_UPDATED_91
    )
    protected var itemCounter = 0

    // Selected list positions
    protected var selectedItems = HashMap<Int, String>()
    /**
     * Bound to the main looper, so messages such as refreshNotes' 7 are handled on the UI thread
     * whatever thread sends them.
     */
    var uiHandler: Handler = MessageHandler(this, Looper.getMainLooper())

    protected open fun shareNotes() {
        val noteGuids = ArrayList<String>()
        val noteTitles = ArrayList<String>()
        // Both lists walk the same key set in the same order, so noteGuids[i] and noteTitles[i]
        // belong to the same note. The keys are positions in a HashMap, so the order is not list
        // order.
        for (position in selectedItems.keys) {
            noteGuids.add(noteListAdapter!!.getNoteGuid(position))
            noteTitles.add(noteListAdapter!!.getNoteTitle(position))
        }
        // The guids and titles are captured before the login check, because the selection may
        // change while the login flow runs.
        LoginUtils.checkLogin(getHostActivity(), object : LoginUtils.LoginCallback {
            override fun onLoggedIn() {
                if (!CollectionUtils.isEmpty(noteGuids) && !CollectionUtils.isEmpty(noteTitles)) {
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
                            builder.setLinkedNotebookGuid(getLinkedNotebookGuid())
                        }
                        dispatchFragmentAction(this@NoteListFragment, builder.build(), 11, null)
                    } else {
                        LOGGER.debugWithThrowable(
                            "shareNotes - createIntentForSharingMultipleNotes single selection branch",
                            null
                        )
                        ProfileSharingPresenter(null, account, noteGuids[0], noteTitles[0])
                            .fetchSharingStatus(object : ResultCallback {
                                override fun onSuccess(vararg os: Any?) {
                                    val pair = os[0] as Pair2<*, *>
                                    builder.setNoteGuid(noteGuids[0])
                                    builder.setNoteTitle(noteTitles[0])
                                    builder.setLinkedNotebookGuid(noteListAdapter!!.getLinkedGuid(0))
                                    builder.setNoteShared(pair.component1() as Boolean)
                                    builder.setNoteEditable(pair.component2() as Boolean)
                                    dispatchFragmentAction(this@NoteListFragment, builder.build(), 11, null)
                                }

                                override fun onError(error: ApiError.Detail) {}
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
                        isActionModeStarted() +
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
        if (isActionModeStarted()) {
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
        setNoteFilter(position, adapter.getStringColumn(position, 0))
        // Any failure while building or starting the intent is only logged, so the click has no
        // visible effect.
        try {
            if (isShortcutActivity) {
                val shortcutIntent = Intent()
                shortcutIntent.action = "com.obnevio.action.VIEW_NOTE"
                shortcutIntent.putExtra("GUID", adapter.getStringColumn(position, 0))
                shortcutIntent.putExtra("NAME", adapter.getStringColumn(position, 1))
                shortcutIntent.putExtra("NOTE_RESTRICTIONS", adapter.getIntColumn(position, 25))
                if (isLinkedNotebook) {
                    shortcutIntent.putExtra("LINKED_NB", adapter.getLinkedGuid(position))
                    shortcutIntent.putExtra("LINKED_NB_RESTRICTIONS", adapter.getLinkedRestrictions(position))
                    shortcutIntent.putExtra("IS_BUSINESS_NB", isBusiness)
                }
                if (!TextUtils.isEmpty(noteStoreUrl)) {
                    shortcutIntent.putExtra("NOTE_STOREURL", noteStoreUrl)
                }
                ServiceLocator.accountManager().addAccountExtra(shortcutIntent, account)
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
                    ShortcutInfoCompat.Builder(appContext, adapter.getStringColumn(position, 1))
                        .setIntent(shortcutIntent)
                        .setIcon(icon)
                        .build()

                val shortcutResult =
                    ShortcutManagerCompat.createShortcutResultIntent(appContext, shortcutInfo)
                // -1 is Activity.RESULT_OK. The result intent carries the shortcut back to the
                // caller, which is why the activity finishes instead of opening the note.
                activityResultCode = -1
                activityResultIntent = shortcutResult
                finishActivity()
                Tracker.trackEvent("internal_android_click", "NoteListFragment", "createShortcut", 0L)
                return
            }
            // The type column may be empty, so the identifier column is tried as a fallback.
            var noteType = NoteType.fromString(adapter.getStringColumn(position, 16))
            if (noteType.isEmpty()) {
                noteType = NoteType.fromIdentifier(adapter.getStringColumn(position, 33))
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
                    val noteGuid = adapter.getStringColumn(position, 0)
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
            intent.putExtra("note_guid", adapter.getStringColumn(position, 0))
            intent.putExtra("NOTE_TYPE", 4)
            intent.putExtra("NAME", adapter.getStringColumn(position, 1))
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
                } else if (sortOrder == NoteListAdapter2.SortOrder.BY_DATE_UPDATED_91) {
                    action = 5
                }
            }
            intent.putExtra("ACTION_CAUSE", action)
            if (isLinkedNotebook || isCursorType15) {
                intent.putExtra("LINKED_NB", adapter.getLinkedGuid(position))
                intent.putExtra("LINKED_NB_RESTRICTIONS", adapter.getLinkedRestrictions(position))
                if (isBusiness || isCursorType15) {
                    intent.putExtra("IS_BUSINESS_NB", true)
                    Tracker.trackEvent("internal_android_show", "/businessNoteView", "", 0L)
                }
            }
            if (mIncludeExtraKey) {
                intent.putExtra("EXTRA_KEY", pendingIntent.getStringExtra("KEY"))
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
            intent.putExtra("SOURCE", adapter.getStringColumn(position, 11))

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

    override fun refreshNotes() {
        // A detached fragment has no window to update, so the refresh message is posted only while
        // attached.
        if (isAttachedToActivity()) {
            setWindowFocusProgress(false)
            uiHandler.sendEmptyMessage(7)
        }
    }

    override fun openSearch() {
        val extras = Intent()
        extras.putExtra("LINKED_NB", pendingIntent.getStringExtra("LINKED_NB"))
        if (!TextUtils.isEmpty(currentNotebookGuid)) {
            extras.putExtra("NB_GUID", currentNotebookGuid)
        }
        if (filterHelper != null) {
            val cursorType = filterHelper!!.getCursorType()
            // Cursor type 1 maps to search context 2 and type 2 to context 1. Both pass the list's
            // NAME extra as the context query.
            if (cursorType == 1) {
                extras.putExtra("SEARCH_CONTEXT", 2)
                extras.putExtra("SEARCH_CONTEXT_QUERY", pendingIntent.getStringExtra("NAME"))
            } else if (cursorType == 2) {
                extras.putExtra("SEARCH_CONTEXT", 1)
                extras.putExtra("SEARCH_CONTEXT_QUERY", pendingIntent.getStringExtra("NAME"))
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
        var nTaskCompleteDate = adapter.getLongColumn(index, 21)
        val guid = adapter.getStringColumn(index, 0)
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

            val callback = object : AsyncCallback {
                override fun onReminderComplete(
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
                            SyncManager.requestSync()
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

    companion object {
        protected val LOGGER = TaggedLogger.forClass(
            NoteListFragment::class.java
        )

        /**
         * Read once when the class loads. Later changes to the feature flag are not seen here.
         */
        val featureEnabled = ServiceLocator.features().isEnabled()

        internal var sDebugFlag = false
    }
}
