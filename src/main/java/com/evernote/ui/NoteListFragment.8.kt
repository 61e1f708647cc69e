package com.evernote.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.asynctask.AsyncCallback
import com.evernote.asynctask.CreateHomeShortcutsAsyncTask
import com.evernote.asynctask.CreateShortcutsAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.client.EvernoteService
import com.evernote.client.gtm.tests.GtmCoreTests
import com.evernote.client.gtm.tests.GtmTestSettings
import com.evernote.client.tracker.Tracker
import com.evernote.help.HelpChecklistManager
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.LinkedNoteCursor
import com.evernote.ui.helper.ListItemHelper
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListener
import com.evernote.util.ConnectionHelper
import com.evernote.util.EntityLockManager
import com.evernote.util.ReminderUtil
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.eldaren.R
import app.util.ConvertUtils
import listmodes.FilterMode
import listmodes.NotifyMode
import logging.TaggedLogger
import outline.LogOutlines
import tiers.NoteMetadata
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

open class NoteListFragment : EvernoteFragment(),
        ListSelectionHelper.ListSelectionListener,
        ConnectionHelper.ConnectionListener,
        MessageManager.MessageListener,
        HelpChecklistManager.HelpListener,
        SearchListener,
        ViewOptionsDialogs.ViewOptionsSource,
        ProgressAsyncTask.ProgressCallback,
        FreshmanChecker.FreshmanListener {

    internal lateinit var gtmTestHelper: GtmCoreTests
    @Volatile
    protected var linkedNotebookGuid: String? = null
    @Volatile
    protected var linkedNotebookState: NoteMetadata? = null
    protected lateinit var listHeaderTitle: TextView
    protected var noteListAdapter: NoteListAdapter2? = null
    protected var businessNotebook: NoteMetadata? = null
    protected var mNotebookGuid: String? = null
    protected var notebookGuid2: String? = null
    protected var notebookEditable = false
    protected var isBusiness = false
    private var refreshPending = false
    protected var linkedFlag = false
    protected var mHasNotes: Boolean = false
    protected var displayName: String? = null
    protected var notebookGuid3: String? = null
    protected var accountFilter: String? = null
    protected var headerLabel: String? = null
    protected lateinit var emptyTitleView: TextView
    protected var mLastPosition = 0
    lateinit var listContainer: ViewGroup
    protected var viewOptionsHelper: ViewOptionsDialogs.OptionsHelper? = null
    protected var showSelection = false
    protected var editMenuItem: MenuItem? = null
    private lateinit var secondaryTitleView: TextView
    protected var menuItem: MenuItem? = null
    protected lateinit var contentView: View
    protected lateinit var dataHelper: ListItemHelper
    protected lateinit var dateView: TextView
    protected var filterHelper: NoteCursorHelper? = null
    protected lateinit var emptyViewStub: ViewStub
    internal lateinit var pluralsFormatter: PluralFormatter
    internal lateinit var gtmTests: GtmTestSettings
    private var appContext: Context = Evernote.getAppContext()
    protected var displayMode = 1
    protected var mNotebookOffline: Boolean = false
    protected var mLastSyncedTime = -1L
    protected var mListViewState: FilterMode = FilterMode.NONE
    /**
     * -1 means no floating group header is currently shown.
     */
    protected var selectedPosition = -1
    /**
     * Starts true so the first build loads notebook details.
     */
    protected var accountChanged = true
    protected var listAdapter: GroupedListAdapter? = null
    protected var isLinkedNotebook = false
    protected var actionModeEnabled = false
    protected var listOffset = 0
    protected var listPosition = 0
    /**
     * Restored under the key "NoteListFragment", with BY_DATE_UPDATED_91 as the default.
     */
    protected var sortOrder: NoteListAdapter2.SortOrder = NoteListAdapter2.SortOrder.load("NoteListFragment",
            NoteListAdapter2.SortOrder.BY_DATE_UPDATED_91)
    protected var headerCount = 0
    protected var footerCount = 0
    protected var scrollPending = false
    protected var needsSortRefresh = true

    // selected notes in multi-select mode
    protected var noteMultiSelectMap = HashMap<Int, String>()
    // selected linked notes in multi-select mode
    protected var selectedLinkedNotes = HashMap<Int, String>()

    /**
     * Bound to the main looper so posted work runs on the UI thread wherever it is posted from.
     */
    var uiHandler: Handler = MessageHandler(this, Looper.getMainLooper())

    /**
     * Places the refresh spinner's end point at the content height plus half the visible header
     * height, e.g. 800 + 120 / 2 = 860 px. Only applies when a notebook selection is ready.
     */
    override fun onRefreshEnded() {
        if (isSelectionReady()) {
            val contentTop = contentView.height;
            val centerVal: Int = getVisibleHeaderHeight() / 2;
            mSwipeRefreshLayout.setProgressViewEndTarget(true, centerVal + contentTop);
        }
    }

    companion object {

        protected val LOG: TaggedLogger = TaggedLogger.forClass(NoteListFragment::class.java)

        val featureEnabled = ServiceLocator.features().isDebugEnabled()

        internal var sDebugFlag = false
    }

    protected open fun createHomeShortcuts() {
        CreateHomeShortcutsAsyncTask(this, account, getSelectedNoteGuids(), appContext, this.isLinkedNotebook).executeMultiNoteTask()
    }

    protected open fun buildEntityHelper(mergeSuggSection: Boolean): NoteListAdapter2 {
        return createEntityHelper2(mergeSuggSection, false)
    }

    protected open fun createEntityHelper2(mergeSuggSection: Boolean, remindersOnly: Boolean): NoteListAdapter2 {
        LOG.debug("createEntityHelper()::mIsLinked=" + isLinkedNotebook + "::mPosition=" + listPosition + "::chunkMode=" + mergeSuggSection, null)
        if (featureEnabled) LogOutlines.appendAndLog(StringBuilder("createEntityHelper(): "), if (remindersOnly) "reminders only" else "both cursors", LOG, null)

        if (filterHelper == null) {
            filterHelper = NoteCursorHelper(account)
        }

        // The notebook is locked only for the info query. The unlock sits in finally, and an
        // IOException from unlocking is logged rather than thrown.
        if (isSelectionReady()) {
            val notebookGuid = getNotebookGuid()
            try {
                EntityLockManager.instance().lock(notebookGuid)
                this.filterHelper!!.setNotebookInfo(EvernoteService.queryNotebookInfo(account, notebookGuid, 0))
            } finally {
                try {
                    EntityLockManager.instance().unlock(notebookGuid)
                } catch (e: IOException) {
                    LOG.warn("trying to unlock something not locked", null)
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

        val reminders = ArrayList<NoteListAdapter2>()
        val reminders2 = ArrayList<NoteListAdapter2>()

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
                LOG.error("createEntityHelper()", e)
            }

            if (isLinkedNotebook) {
                if (dataHelper.sortOrder() === NoteListAdapter2.SortOrder.BY_REMINDER_DATE_SECTIONS) {
                    reminders.add(LinkedNoteCursor(account, 0, NoteListAdapter2.SortOrder.BY_TASK_DUE_DATE_19, dueFuture))
                    reminders.add(LinkedNoteCursor(account, 0, NoteListAdapter2.SortOrder.BY_TASK_DATE_19, dueUpcoming))

                    // The unfiltered cursors are only built when the filter hides something,
                    // either done reminders or dates past today. With nothing hidden there is no
                    // footer.
                    if (!dataHelper.includeDone() || !dataHelper.includeAllDates()) {
                        reminders2.add(LinkedNoteCursor(account, 0, NoteListAdapter2.SortOrder.BY_TASK_DUE_DATE_19, dueFuture2))
                        reminders2.add(LinkedNoteCursor(account, 0, NoteListAdapter2.SortOrder.BY_TASK_DATE_19, dueUpcoming2))
                    }
                } else {
                    reminders.add(LinkedNoteCursor(account, 0, NoteListAdapter2.SortOrder.BY_REMINDER_NOTEBOOK, dueAll))

                    if (!dataHelper.includeDone() || !dataHelper.includeAllDates()) {
                        reminders2.add(LinkedNoteCursor(account, 0, NoteListAdapter2.SortOrder.BY_REMINDER_NOTEBOOK, dueAll2))
                    }
                }
            } else {
                if (dataHelper.sortOrder() == NoteListAdapter2.SortOrder.BY_REMINDER_DATE_SECTIONS) {
                    reminders.add(NoteListAdapter2(account, 0, NoteListAdapter2.SortOrder.BY_TASK_DUE_DATE_19, dueFuture))
                    reminders.add(NoteListAdapter2(account, 0, NoteListAdapter2.SortOrder.BY_TASK_DATE_19, dueUpcoming))

                    if (!dataHelper.includeDone() || !dataHelper.includeAllDates()) {
                        reminders2.add(NoteListAdapter2(account, 0, NoteListAdapter2.SortOrder.BY_TASK_DUE_DATE_19, dueFuture2))
                        reminders2.add(NoteListAdapter2(account, 0, NoteListAdapter2.SortOrder.BY_TASK_DATE_19, dueUpcoming2))
                    }
                } else {
                    reminders.add(NoteListAdapter2(account, 0, NoteListAdapter2.SortOrder.BY_REMINDER_NOTEBOOK, dueAll))

                    if (!dataHelper.includeDone() || !dataHelper.includeAllDates()) {
                        reminders2.add(NoteListAdapter2(account, 0, NoteListAdapter2.SortOrder.BY_REMINDER_NOTEBOOK, dueAll2))
                    }
                }
            }
        }

        // The note cursor is appended last. Its chunk flag is 1 only in chunk mode.
        if (!remindersOnly) {
            if (isLinkedNotebook) {
                reminders.add(LinkedNoteCursor(account, if (mergeSuggSection) 1 else 0, sortOrder, filterHelper))
            } else {
                reminders.add(NoteListAdapter2(account, if (mergeSuggSection) 1 else 0, sortOrder, filterHelper))
            }
        }

        // The index passed is the last cursor, which is the note cursor unless remindersOnly is
        // set. With remindersOnly on a special view type the list is empty and the index is -1.
        val result: NoteListAdapter2 = if (isLinkedNotebook) {
            LinkedNoteCursor(account, reminders, reminders.size - 1)
        } else {
            NoteListAdapter2(account, reminders, reminders.size - 1)
        }
        // On query failure the result is returned unprepared and accountChanged stays true, so the
        // next build retries the notebook refresh.
        if (!result.query(initialCount)) {
            LOG.error("createEntityHelper()::Some problem in DB creation", null)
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
                val isBiz = ServiceLocator.accountManager().current().hasBusiness()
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
                val notebookGuid = account.accountInfo.defaultNotebookGuid()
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
            val footers = NoteListAdapter2(account, reminders2, 0)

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
    protected open fun updateActionModeTitle() {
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
                val label: String = pluralsFormatter.format(R.string.plural_move_notes_title, "N", Integer.toString(noteMultiSelectMap.size))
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
            LOG.error("createShortcutsToNotes - mActivity is null; aborting", null)
            return
        }

        if (noteMultiSelectMap.isEmpty()) {
            LOG.error("createShortcutsToNotes - mNoteMultiSelectMap is empty; aborting", null)
            return
        }

        Tracker.trackEvent("note", "note_action", "add_shortcut", 0L)

        LOG.debug("createShortcutsToNotes - current count = " + notebookCache.size + "; trying to add = " + noteMultiSelectMap.size, null)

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
            notebookName = noteListAdapter!!.notebookGuidAt(next.key)
        }

        CreateShortcutsAsyncTask(this, account, getSelectedNoteGuids(), appContext, notebookName).executeMultiNoteTask()
    }

    // refresh the floating section header for the current list position
    protected open fun refreshScrollHeader2() {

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
                if (entry != null && entry.isReminderGroup && isSelectionReady() && dataHelper.sortOrder() == NoteListAdapter2.SortOrder.BY_REMINDER_NOTEBOOK) {
                    selectedPosition = pos
                    setFloatingHeaderVisibility(View.GONE)
                    return
                }
                // The title is rewritten only when the group changes, not on every scroll step.
                if (selectedPosition != pos && pos != -1) {

                    setFloatingHeaderVisibility(View.VISIBLE)

                    val label = entry!!.title

                    listHeaderTitle.text = label?.toUpperCase() ?: ""

                    val debug = sDebugFlag

                    selectedPosition = pos
                } else if (pos == -1)
                    setFloatingHeaderVisibility(View.GONE)
            }
        } catch (e: Exception) {
            LOG.error("refreshScrollHeader(): ", e)
        }

    }

    protected open fun exitMultiSelect() {
        mActivity.dismissActionMode()
        val refreshLayout = mSwipeRefreshLayout
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true)
        }
        refreshSkittleVisibility(View.VISIBLE)
        setActionModeStyle(false, false)
    }

    open fun resetSelection() {
        endMultiSelectMode(true)
    }

    protected open fun removeReminder(noteGuid: String?, noteLocalGuid: String?, isBusiness: Boolean, successMessageId: Int) {
        try {
            // Progress is shown before the task starts. Every outcome path below turns it off.
            setWindowFocusProgress(true)
            ReminderAsyncTask(Evernote.getAppContext(), account, noteGuid, noteLocalGuid, object : AsyncCallback {
                override fun onReminderFailed() {
                    // Callbacks may arrive after the fragment has detached. They then return
                    // without touching the UI.
                    if (!isAttachedToActivity()) {
                        return
                    }
                    setWindowFocusProgress(false)
                    ToastUtils.showWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)

                }

                override fun onReminderComplete(error: Exception?, result: Any?) {
                    if (!isAttachedToActivity()) {
                        return
                    }
                    setWindowFocusProgress(false)


                    if (error != null) {
                        ToastUtils.showWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                        LOG.error("reminder: could not be removed", error)
                    } else {
                        LOG.debug("reminder removed", null)
                        ToastUtils.showWithGravity(successMessageId, Toast.LENGTH_LONG, 0)
                        val debugLevel = Evernote.debugLevel
                        ReminderUtil.onRemindersChanged()
                    }
                }
            }).start(true, true, isBusiness)
        } catch (e: Exception) {
            setWindowFocusProgress(false)
            ToastUtils.showWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
            LOG.error("reminder could not be removed:", e)
        }

    }


}
