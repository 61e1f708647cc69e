package com.evernote.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.asynctask.RemoveShortcutsAsyncTask
import com.evernote.client.EvernoteService
import com.evernote.client.gtm.tests.GtmCoreTests
import com.evernote.client.gtm.tests.GtmTestSettings
import com.evernote.client.tracker.Tracker
import com.evernote.help.HelpChecklistManager
import com.evernote.help.RectSpotlightView
import com.evernote.help.SpotlightHelpDialog
import com.evernote.help.TutorialDialog
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.ListItemHelper
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteFilterHelper
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListener
import com.evernote.ui.skittles.NoteButtonType
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SkittleUtils
import com.evernote.util.ActionBarUtils
import com.evernote.util.ConnectionHelper
import com.evernote.util.DialogUtils
import com.evernote.util.ReminderRefresher
import com.evernote.util.ServiceLocator
import com.evernote.util.ShortcutHelper
import com.evernote.util.ToastUtils
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.eldaren.R
import com.obnevio.main.activity.MainActivity
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import logging.TaggedLogger
import locking.ResourceLocker
import app.rx.RxSchedulers
import rxhooks.Observables
import mainthread.MainScheduler
import lifecyclebinding.LifecycleBinder
import rxfunctions.ResultConsumer
import io.reactivex.internal.operators.single.SingleFromCallable
import titles.ErrorReporter

open class NoteListFragment :
    EvernoteFragment(),
    ListSelectionHelper.ListSelectionListener,
    ConnectionHelper.ConnectionListener,
    MessageManager.MessageListener,
    HelpChecklistManager.HelpListener,
    SearchListener,
    ViewOptionsDialogs.ViewOptionsSource,
    ProgressAsyncTask.ProgressListener,
    FreshmanChecker.Callback {

    companion object {
        protected val LOG7 = TaggedLogger.forClass(NoteListFragment::class.java)
        @JvmField
        val featureEnabled = ServiceLocator.features().isDebugLoggingEnabled()
        internal var sInitialized = false
    }

    internal var gtmTests: GtmTestSettings? = null
    internal var actionModeActive = false
    protected var skittles: SkittleController? = null
    protected var noteListAdapter: NoteCursorHelper? = null
    protected var loaded = false
    protected var linkedNotebookGuid: String? = null
    protected var listReady = false
    protected var displayName: String? = null
    protected var notebookGuid: String? = null
    protected var titleTextView: TextView? = null
    protected var subtitleTextView: TextView? = null
    protected var viewOptions: Int = 0
    protected var selectionHelper: ViewOptionsDialogs.OptionsAdapter? = null
    protected var pendingRefresh = false
    protected var editMenuItem: MenuItem? = null
    protected var menuItem: MenuItem? = null
    protected var listItemHelper: ListItemHelper? = null
    private var footerView: NoteListFooterView? = null
    protected var selectedGuid: String? = null
    protected var messageTextView: TextView? = null
    protected var emptyStateStub: ViewStub? = null
    protected var filterHelper: NoteFilterHelper? = null
    private var receiver: BroadcastReceiver? = null
    protected var bannerStub: ViewStub? = null
    internal var gtmTestHelper: GtmCoreTests? = null
    private var appContext: Context = Evernote.getAppContext()
    /**
     * -1 means no row is selected.
     */
    protected var selectedPosition = -1
    protected var listAdapter: NoteListAdapter? = null
    protected var isLinkedNotebook = false
    protected var showGroupHeaders = true
    protected var selectedPosition2 = 0
    protected var listPosition = 0
    protected var showSelection = false
    protected var scrollOffset = 0

    // multi-note properties
    protected var selectedNoteGuids = HashMap<Int, String>()
    protected var selectedLinkedNotes = HashMap<Int, String>()
    /**
     * Bound to the main looper, so posts and messages sent from any thread are handled on the UI
     * thread.
     */
    var uiHandler: Handler = MessageHandler(this, Looper.getMainLooper())
    private var allowSearchMenu = true
    @Volatile
    protected var executor: ExecutorService = Executors.newSingleThreadExecutor()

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
                val oldName = currentTitle
                val view = activity.layoutInflater.inflate(R.layout.tag_rename_dialog, null)
                val nameText = view.findViewById<EditText>(R.id.name)
                nameText.setText(oldName)
                val errorText = view.findViewById<TextView>(R.id.tag_rename_error)
                // Limits a tag name to 100 characters.
                nameText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                val dialog = AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.rename_tag))
                    .setView(view)
                    .setNegativeButton(R.string.cancel, RenameTagCancelClickListener())
                    .setPositiveButton(
                        R.string.ok,
                        RenameTagConfirmClickListener(nameText, this, errorText, activity, tag)
                    )
                    .setOnCancelListener(RenameTagCancelListener(nameText, this)).create()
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
                    .setNegativeButton(R.string.cancel, DeleteTagCancelClickListener())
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
                    notebookGuid,
                    displayName,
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
                            highlightSkittleStep?.finish()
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
                                highlightSkittleStep?.finish()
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
                            val preferences = PreferenceHelper.getPreferences(activity)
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
                            val preferences = PreferenceHelper.getPreferences(activity)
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
                    if (!TextUtils.isEmpty(currentTitle)) {
                        shortcutTitle.setText(currentTitle)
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
                                                intent.putExtra("EXTRA_ACCOUNT_ID", account.id)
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
                                Observables.wrap(SingleFromCallable(intentCallable))
                                    .C(RxSchedulers.computationScheduler())
                                    .t(MainScheduler.main())
                                    .f(LifecycleBinder.bindTo(this@NoteListFragment))
                                    .y(ResultConsumer<Intent, Throwable> { intent, throwable ->
                                        if (throwable != null) {
                                            // If building the intent fails, the user only sees a
                                            // toast and no shortcut is created.
                                            ToastUtils.showLong(R.string.something_went_wrong)
                                        } else {
                                            var title = (null as ErrorReporter?)!!.resolveTitle(shortcutTitle)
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
                                                Tracker.track("tag-edited", "tag_menu", "app_shortcut")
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

            else -> super.buildDialog(id)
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
            adapter.setSelectedItem(cursorHelper.getItemAt(selectedPosition2))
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
        val removeNoteShortcuts = RemoveShortcutsAsyncTask(this, account, getSelectedNoteGuids(), appContext, this.isLinkedNotebook, this.linkedNotebookGuid)
        removeNoteShortcuts.executeMultiNoteTask()
    }

    protected open fun clearRemovedNotes() {
        selectedLinkedNotes.clear()
        val adapter = listAdapter
        if (adapter != null) {
            adapter.removeItems(selectedLinkedNotes.values)
            getAdapterCount()
        }
        exitMultiSelect()
    }

    /**
     * Runs the reminder update for the given note on the background executor while the note is locked.
     */
    protected open fun moveNoteToNotebook(noteToMove: String, newBook: String, time: ReminderAsyncTask.ReminderPosition, dueToday: Long, later: String, duePlusHalfhour: Long) {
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
                        androidx.activity.result.a_2.u(
                            StringBuilder("moving note ")
                                .append(noteToMove)
                                .append(" from ")
                                .append(dueToday)
                                .append(" to "),
                            duePlusHalfhour,
                            NoteListFragment.Companion.LOG7,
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
                        ReminderAsyncTask.schedule(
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

    override fun onItemClick(position: Int, v: View?) {
        handleNoteClick2(position, v, false)
    }

    /**
     * Shows or hides the search menu item and refreshes the toolbar shadow for the new item count,
     * then refreshes the scroll header when the count has changed.
     */
    protected open fun updateItemCount(count: Int, moreCount: Int, archiceCount: Int) {
        try {
            val mSearchMenu = toolbar.menu.findItem(R.id.search)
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
            ActionBarUtils.refreshToolbarShadow2(mActivity, this)
        } else if (listPosition != 0 && count == 0) {
            ActionBarUtils.refreshToolbarShadow2(mActivity, this)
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

        refreshScrollHeader2()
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
}
