package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ListView
import androidx.annotation.NonNull
import androidx.annotation.Nullable

import app.util.ConvertUtils
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.PreferenceHelper
import com.evernote.android.room.types.ShortcutType
import com.evernote.android.state.StateSaver
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.NotebookPreferences
import com.evernote.client.tracker.Tracker
import com.evernote.help.HelpChecklistManager
import com.evernote.messages.HvaCards
import com.evernote.messages.InspirationalCards
import com.evernote.messages.MessageManager
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListener
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.ConnectionHelper
import com.evernote.util.ShortcutAdditionTask
import com.evernote.util.TextHighlightUtils
import com.evernote.util.TimeUtils
import com.evernote.util.shortcuts.ShortcutDeletionTask
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.eldaren.R
import com.obnevio.login.LoginUtils
import com.obnevio.mindmap.generate.MindmapGenerator
import filter.FilterMode
import tiers.NoteMetadata
import java.util.ArrayList
import java.util.HashMap

/**
 * Show list of notes for a given notebook, tag, etc.
 */
open class NoteListFragment : EvernoteFragment(), ListSelectionHelper.ListSelectionListener,
        ConnectionHelper.ConnectionListener, MessageManager.MessageListener, HelpChecklistManager.HelpListener,
        SearchListener, ViewOptionsDialogs.ViewOptionsSource, ProgressAsyncTask.ProgressCallback,
        FreshmanChecker.FreshmanListener {
    protected var banner: EvernoteBanner? = null

    @JvmField
    protected var disableDefaultBizNbPrompt = false

    /**
     * Volatile so that a write made on the UI thread in onResume is visible to reads from other
     * threads.
     */
    @Volatile
    protected var linkedNotebookGuid: String? = null

    /**
     * Volatile, and saved as SI_ASKED_TO_SET_DEFAULT_BIZ_NB so the prompt state survives
     * recreation.
     */
    @Volatile
    protected var askedToSetDefaultBizNb = false

    @JvmField
    protected var skittles: SkittleController? = null

    @JvmField
    protected var launchIntent: Intent? = null

    protected var deferredIntent: Intent? = null

    @Nullable
    @JvmField
    protected var noteListAdapter: NoteListAdapter2? = null

    @JvmField
    protected var reminderCreationInProgress = false

    protected var businessNotebook: NoteMetadata? = null

    protected var notebookGuid: String? = null

    protected var skittlePrompt: SkittlePrompt? = null

    /**
     * Saved as SI_SKITTLE_TUTORIAL_STEP_TRACKED, so the tutorial step is logged only once across
     * recreation.
     */
    protected var hasLoggedFle = false

    protected var isBusiness = false

    protected var notebookGuid3: String? = null

    protected var mLastPosition = 0

    @JvmField
    protected var listView: ListView? = null

    @JvmField
    protected var actionModeEnabled = false

    protected var reminderNoteGuid: String? = null

    protected var reminderNotebookGuid: String? = null

    protected var selectedGuid: String? = null

    private var syncReceiver: BroadcastReceiver? = null

    @JvmField
    protected var filterHelper: NoteCursorHelper? = null

    protected var bottomContainer: ViewGroup? = null

    protected var emptyViewStub: ViewStub? = null
    /**
     * Saved as SI_IS_EMPTY. In onResume it decides whether the empty state is rebuilt.
     */
    protected var isEmpty = false

    @JvmField
    protected var notebookOffline = false

    @NonNull
    protected var subscriptionType = FilterMode.NONE

    @JvmField
    protected var listAdapter: GroupedListAdapter? = null
    /**
     * Starts true so the first load is treated as an account change.
     */
    protected var accountChanged = true
    protected var isLinkedNotebook = false
    protected var filterRegistered = false
    protected var hasFooterSpace = false
    protected var fastScrollEnabled = false

    protected var hideHeader = false

    protected var showGroupHeaders = true

    /**
     * Action mode context menu:
     */

    protected var contextMenuEnabled = true

    protected var selectedPosition2 = 0

    protected var listPosition = 0

    protected var sortOrder = NoteListAdapter2.SortOrder.load("NoteListFragment",
            NoteListAdapter2.SortOrder.BY_DATE_UPDATED_91)

    protected var showSelection = false

    /**
     * Saved as a copy under SI_MULTISELECT_NOTE_MAP and restored after recreation.
     */
    protected var selectedNoteGuids = HashMap<Int, String>()

    /**
     * Saved under SI_MULTISELECT_REMINDERS_MAP.
     */
    @JvmField
    protected var selectedLinkedNotes = HashMap<Int, String>()

    /**
     * Bound to the main looper, so messages such as 100 are handled on the UI thread whatever
     * thread sends them.
     */
    var uiHandler: Handler = MessageHandler(this, Looper.getMainLooper())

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
                    notes.add(noteListAdapter!!.getNote(i))
                }
                val account = getAccount()
                val linked = isLinkedNotebook
                val emptyTrashDialog: Int = NoteListDialogHelper.DIALOG_EMPTY_TRASH
                EmptyTrashTask(account, this, notes, linked).start()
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
                    if (TextHighlightUtils.contentEquals(notebookGuid3,
                                    getAccount().getAccountInfo().getDefaultNotebookGuid())) {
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
                    getAccount().getAccountInfo().removeNotebookSubscription(notebookGuid)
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
                LoginUtils.checkIdentityVerified(getCurrentAccount(), object : LoginUtils.VerifyCallback {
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
                    Tracker.logAction("tag-shortcutted", "tags", "remove_from_shortcuts")
                } else if (isSelectionReady()) {
                    Tracker.logAction("notebook-shortcutted", "notebook_overflow", "remove_from_shortcuts")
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
                val intent = Intent(Evernote.getAppContext(), HomeDrawerFragment::class.java)

                // The banner is hidden before the shortcut is added.
                if (banner != null) {
                    banner!!.setVisibility(View.GONE)
                }
                if (filterHelper != null) {
                    val type = filterHelper!!.getFilterType()
                    if (isSelectionReady()) {
                        intent.putExtra("guid", filterHelper!!.getFilterValue())
                        intent.putExtra("linked_notebook_guid", filterHelper!!.getLinkedNotebookGuid())
                        intent.putExtra("title", pendingIntent.getStringExtra("NAME"))
                        intent.putExtra("TYPE", ShortcutType.NOTEBOOK.getValue())
                    } else if (type == 1) {
                        val tagGuid = filterHelper!!.getFilterValue()
                        // A value containing a comma gets no guid, title or type. Only a single
                        // guid becomes a tag shortcut.
                        if (null != tagGuid && !tagGuid.contains(",")) {
                            intent.putExtra("guid", tagGuid)
                            intent.putExtra("is_linked_flag", isLinkedNotebook)
                            intent.putExtra("title", pendingIntent.getStringExtra("NAME"))
                            intent.putExtra("TYPE", ShortcutType.TAG.getValue())
                        }
                    } else if (type == 5) {
                        intent.putExtra("TYPE", ShortcutType.STACK.getValue())
                        intent.putExtra("stack_name", filterHelper!!.getFilterValue())
                        intent.putExtra("title", pendingIntent.getStringExtra("NAME"))
                    }
                }
                setWindowFocusProgress(true)
                if (filterHelper != null && (filterHelper!!.getFilterType() == 1
                                || filterHelper!!.getFilterType() == 10)) {
                    Tracker.logAction("tag-shortcutted", "tags", "add_to_shortcuts")
                } else if (isSelectionReady()) {
                    Tracker.logAction("notebook-shortcutted", "notebook_overflow", "add_to_shortcuts")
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
                pendingIntent.putExtra("FILTER_BY", 13)
                pendingIntent.putExtra("NAME", mActivity.getString(R.string.show_all_account_notes))
                // The linked flag and indicator are set before getListUri(), so the URI is built
                // for the new filter.
                isLinkedNotebook = true
                setLinkedIndicator(true)
                getListUri()
                updateScreenTitle2(mActivity.getString(R.string.show_all_account_notes))
                onAccountChangedHook()
                return true
            }

            R.id.show_all_linked_notes -> {
                filterHelper!!.setFilter(6, null, null)
                isLinkedNotebook = true
                setLinkedIndicator(true)
                getListUri()
                pendingIntent.putExtra("FILTER_BY", 6)
                pendingIntent.putExtra("NAME", mActivity.getString(R.string.all_linked_notes))
                updateScreenTitle2(mActivity.getString(R.string.all_linked_notes))
                onAccountChangedHook()
                return true
            }

            R.id.show_all_notes -> {
                filterHelper!!.setFilter(0, null, null)
                pendingIntent.putExtra("FILTER_BY", 0)
                pendingIntent.putExtra("NAME", mActivity.getString(R.string.all_notes))
                isLinkedNotebook = false
                setLinkedIndicator(false)
                getListUri()
                updateScreenTitle2(mActivity.getString(R.string.all_notes))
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
        val currentAccountChangedForFreeUserRunnable = RefreshAccountRunnable(this)
        val thread = Thread(currentAccountChangedForFreeUserRunnable)
        thread.start()
        if (mLastPosition > -1) {
            val notePrefs: NotebookPreferences = NotebookPreferences.getInstance()
            notePrefs.isNotebookEnabled(mLastPosition)
        } else {
            PreferenceHelper.getPackagePreferences(mActivity).getBoolean("NoteListFragmentHIDE_REMINDERS", true)
        }
        val pref: Pref.IntPref = Pref.INTRO_CARDS_PREF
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
                    val t = NoteCountTask(this)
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
            val linkedGuid: String? = getAccount().getAccountInfo().getLinkedNotebookGuid()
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
        refreshSkittleVisibility(if (!isCooperationSpace()) View.GONE else View.VISIBLE)
        val showDialogPref: Pref.BooleanPref = Pref.SHOW_DIALOG_ON_RESUME
        if (showDialogPref.value()) {
            // The flag is cleared before the dialog is shown, so each time it is set the dialog
            // appears once.
            showDialogPref.setValue(false)
            betterShowDialog(2133)
        }
        // The empty state is rebuilt only when the list is empty and has a bottom container, and
        // the filter is either a notebook selection or filter type 5.
        if (isEmpty && bottomContainer != null && filterHelper != null
                && (isSelectionReady() || filterHelper!!.getFilterType() == 5)) {
            updateEmptyState()
        }
        updateEmptyIconVisibility()
        updateScreenTitle2(screenTitle)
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

    companion object {
        internal var sDebugFlag = false
    }
}
