package com.evernote.ui

import android.content.ContentValues
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.MainThread
import com.evernote.Pref
import com.evernote.android.room.types.ShortcutType
import com.evernote.asynctask.MoveNotesAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.AbstractAccount
import com.evernote.client.gtm.tests.GtmTestSettings
import com.evernote.client.tracker.Tracker
import com.evernote.help.HelpChecklistManager
import com.evernote.messages.MessageManager
import com.evernote.publicinterface.ContentContract
import com.evernote.ui.avatar.AvatarInfo
import com.evernote.ui.helper.ListItemHelper
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.NoteListAdapter2.SortOrder
import com.evernote.ui.helper.NoteViewBinder
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListener
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.util.AsyncTaskHelper
import com.evernote.util.ConnectionHelper
import com.evernote.util.Features
import com.evernote.util.ServiceLocator
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import lock.ResourceLocker
import logging.TaggedLogger
import reminder.ReminderUpdater
import text2.ConstantUtils
import text2.LogFormat
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

open class NoteListFragment : EvernoteFragment(), ListSelectionHelper.ListSelectionListener, ConnectionHelper.ConnectionListener, MessageManager.MessageListener, HelpChecklistManager.HelpListener, SearchListener, ViewOptionsDialogs.ViewOptionsSource, ProgressAsyncTask.ProgressCallback, FreshmanChecker.FreshmanListener {
    internal lateinit var gtmTests: GtmTestSettings

    internal var deferredUpdate: Boolean = false
    protected var noteListAdapter: NoteListAdapter2? = null
    protected lateinit var actionModeListener: SkittlePrompt
    protected var tutorialPrompt: SkittleTutorialPrompt? = null
    protected var contentLoaded: Boolean = false
    protected var notebookGuid3: String? = null
    protected var subtitleView: TextView? = null
    protected var viewOptions: Int = 0
    protected lateinit var listView: ListView
    protected var fullyExcludeLinkedNotes: Boolean = false
    protected var excludeLinked: Boolean = false
    private var headerTextView: TextView? = null
    protected var menuItem: MenuItem? = null
    protected var addShortcutMenuItem: MenuItem? = null
    protected var removeShortcutMenuItem: MenuItem? = null
    protected lateinit var dataHelper: ListItemHelper
    private var footerView: NoteListFooterView? = null
    protected var selectedGuid: String? = null
    protected var dateView: TextView? = null
    protected var filterHelper: NoteCursorHelper? = null
    /**
     * This same map is handed to every NoteViewBinder, so cached avatars outlive a recreated
     * adapter.
     */
    protected var avatarCache: MutableMap<String, HashMap<Int, AvatarInfo>> = ConcurrentHashMap()
    protected var notebookOffline: Boolean = false
    protected var selectedPosition: Int = -1
    protected var accountChanged: Boolean = true
    protected var listAdapter: GroupedListAdapter? = null
    protected var asyncLoader: AsyncTaskHelper? = null

    protected var countProvider: CountProvider? = null

    protected var isLinkedNotebook: Boolean = false

    protected var filterRegistered: Boolean = false
    protected var hasFooterSpace: Boolean = false
    protected var showGroupHeaders: Boolean = true
    protected var selectedPosition2: Int = 0
    protected var listPosition: Int = 0
    protected var sortOrder: SortOrder = SortOrder.load("NoteListFragment",
            SortOrder.BY_DATE_UPDATED)
    protected var footerCount: Int = 0
    protected var showSelection: Boolean = false
    protected var scrollOffset: Int = 0
    /**
     * Keys are list positions and values are note guids.
     */
    protected var selectedNoteGuids: HashMap<Int, String> = HashMap()
    protected var selectedLinkedNotes: HashMap<Int, String> = HashMap()
    /**
     * Posted work always runs on the main thread.
     */
    var uiHandler: Handler = MessageHandler(this, Looper.getMainLooper())

    protected open fun moveNotes(fromAccount: AbstractAccount?, toAccount: AbstractAccount?, selectedNoteGuids: HashMap<Int, String>, copy: Boolean, toNotebook: String?, toStack: String?, tagMode: Boolean, tagName: String?) {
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
    protected open fun onNoteListUpdated(adapter: NoteListAdapter2?, position: Int, guid: String?) {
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
        if (nbGuid != null && ServiceLocator.features().isFeatureAvailable(Features.Feature.OFFLINE_NOTEBOOK, account)) {
            val promptShown = Pref.OFFLINE_NOTEBOOK_DIALOG_SHOWN
            if (!promptShown.value() && nbGuid == Pref.OFFLINE_DIALOG_NOTEBOOK_GUID.value()
                    && !notebookOffline
                    && !ScreenUtils.isDialogBlocked(mActivity)) {
                betterShowDialog(2132)
                promptShown.update(true)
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
            nbUri = ContentContract.Notes.CONTENT_URI
            // The date is passed as a string because selection arguments are strings.
            args = arrayOf("" + startDate, notebookGuid)
        } else {
            sb.append(" AND linked_notebook_guid= ?")
            nbUri = ContentContract.LinkedNotes.CONTENT_URI
            args = arrayOf("" + startDate, linkedNotebookGuid)
        }
        var c: Cursor? = null
        try {
            if (featureEnabled) {
                LOG7.debugWithThrowable("bulk moving reminders given " + (if (down) "down" else "up") + " with " + startDate + ", and increment is: " + delta, null)
            }

            val cols: Array<String> = arrayOf("guid", "task_date")
            c = account.providerFactory.query(nbUri, cols,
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

    protected open fun onGuidUpdated2(old_guid: String?, new_guid: String?) {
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
        handleNoteClick2(listAdapter!!.getChildId(position), view, false)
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
    protected open fun createAdapter2(mediaCursor: NoteListAdapter2?, justSet: Boolean) {
        ConstantUtils.logBooleanDetail("createAdapter()::justSet=", justSet, LOG7, null)
        setWindowFocusProgress(false)
        if (mediaCursor == null) {
            LOG7.infoWithThrowable("createAdapter()::mediaCursor == null", null)
            return
        }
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
            footerView = NoteListFooterView(context)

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
        val numItems: Int = mediaCursor.getDisplayCount()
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
                refreshScrollHeader2()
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
                startMultiSelectNoteActionMode(isSpecialViewType(), false)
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
        fun resolveIndex(adapter: NoteListAdapter2?, position: Int, guid: String?): Int
    }

    companion object {

        protected val LOG7: TaggedLogger = TaggedLogger.forClass(NoteListFragment::class.java)
        val featureEnabled: Boolean = ServiceLocator.features().isDebugEnabled()

        internal var sDebugFlag: Boolean = false
    }
}
