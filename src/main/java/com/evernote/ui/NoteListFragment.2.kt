package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.Nullable
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import broadcast.Broadcaster
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.android.room.types.ShortcutType
import com.evernote.asynctask.MoveNotesPreCheckAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.client.AbstractAccount
import com.evernote.client.AppAccountInfo
import com.evernote.client.gtm.tests.OfflineNotebooksTest
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.help.Tutorial
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageManager
import com.evernote.messages.NoteListMessages
import com.evernote.messaging.MessageComposerIntent
import com.evernote.ui.helper.ActivityLauncher
import com.evernote.ui.helper.ListItemHelper
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.notebook.NotebookInfoLoader
import com.evernote.ui.search.SearchListener
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.util.ActionBarUtils
import com.evernote.util.ConnectionHelper
import com.evernote.util.CrashUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.StorageMemoryUtils
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.evernote.util.WorkspaceFetcher
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.eldaren.R
import app.util.ConvertUtils
import decor.EmptyViewDecorator
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import logging.TaggedLogger
import messagesource.MessageSourceType
import app.session.SessionStore
import text2.ConstantUtils
import tiers.NoteMetadata
import tiers.ServiceLevel

open class NoteListFragment : EvernoteFragment(), ListSelectionHelper.ListSelectionListener,
        ConnectionHelper.ConnectionListener, MessageManager.MessageListener,
        Tutorial.HelpListener, SearchListener, ViewOptionsDialogs.ViewOptionsSource,
        ProgressAsyncTask.ProgressCallback, FreshmanChecker.FreshmanListener {

    protected var skittles: SkittleController? = null

    protected var listViewState = 0

    protected var bannerShown = false
    private var headerSelectBar: HomeHeaderSelectBarView? = null

    @Nullable
    protected var noteListAdapter: NoteListAdapter2? = null

    protected var businessNotebook: NoteMetadata? = null

    protected var notebookGuid: String? = null

    protected var notebookGuid2: String? = null
    protected var hasNotes = false
    protected var hasLoggedFle = false

    private var currentSpaceSelected = false
    protected var isBusiness = false
    protected var displayName: String? = null
    protected var notebookGuid3: String? = null
    protected var countLabel: TextView? = null
    protected var emptyImage: ImageView? = null
    protected var headerLabel: String? = null

    protected var subtitleView: TextView? = null
    protected var emptyListText: TextView? = null

    protected var listView: ListView? = null
    protected var collapsingToolbar: CollapsingToolbarLayout? = null
    private var headerTextView: TextView? = null
    protected var contentLayout: RelativeLayout? = null
    protected var contentView: View? = null

    protected var dataHelper: ListItemHelper? = null

    private var footerView: NoteListFooterView? = null

    protected var notebookShareInfo: TextView? = null

    protected var emptyView2: View? = null

    protected var iconView: ImageView? = null

    protected var offlineSwitch: SwitchCompatFix? = null

    protected var dateView: TextView? = null

    protected var emptyStub2: ViewStub? = null

    private var syncReceiver: BroadcastReceiver? = null

    protected var bannerContainer: ViewGroup? = null

    protected var filterHelper: NoteCursorHelper? = null

    protected var bottomContainer: ViewGroup? = null

    @Nullable
    private var pendingRunnable: Runnable? = null

    protected var emptyViewStub: ViewStub? = null

    protected var bottomContainer2: ViewGroup? = null
    protected var isEmpty = false

    private val appContext: Context = Evernote.getAppContext()
    protected var notebookOffline = false

    /**
     * -1 means no value; the offline header then omits the size text.
     */
    protected var lastSyncedTime = -1L

    protected var listAdapter: GroupedListAdapter? = null

    protected var isLinkedNotebook = false

    protected var hidePrompt = false

    protected var showGroupHeaders = true

    protected var selectedPosition2 = 0

    protected var listPosition = 0
    /**
     * -1 means no long-pressed position is pending.
     */
    protected var lastLongPressPosition = -1
    protected var footerCount = 0

    /**
     * Keys are list positions and values are note guids, capped at 20 entries by
     * toggleMultiSelectPosition.
     */
    protected var selectedNoteGuids: HashMap<Int, String> = HashMap()

    /**
     * Bound to the main looper, so posted work and delayed messages run on the UI thread.
     */
    var uiHandler: Handler = MessageHandler(this, Looper.getMainLooper())
    private var allowSearchMenu = true

    /**
     * Logs the first-launch event at most once per fragment instance; pass force to log again
     * after the first time.
     */
    internal fun trackLaunchEvent(messageKey: NoteListMessages.MessageKey, force: Boolean) {
        if (!hasLoggedFle || force) {
            Tracker.trackEvent("nau", "FLE", messageKey.getLabel(), null)
            hasLoggedFle = true
        }
    }

    /**
     * True only while a tutorial is running and it is the first-launch skittle one; being in any
     * other tutorial gives false.
     */
    private val isInFirstLaunchTutorial: Boolean
        get() {
            val tm: TutorialManager = TutorialManager.INSTANCE
            val currentTutorial: Tutorial? = tm.getCurrentTutorial()
            return tm.isInTutorial() && currentTutorial != null
                    && currentTutorial.getType() === TutorialManager.TutorialType.FIRST_LAUNCH_SKITTLE
        }

    /**
     * Actions stay enabled for non-linked notebooks; a linked notebook needs
     * ConvertUtils.isBusinessNote to accept businessNotebook.
     */
    private val isActionEnabled: Boolean
        get() {
            return !isLinkedNotebook || ConvertUtils.isBusinessNote(businessNotebook)
        }

    private val isSsoSignInRequired: Boolean
        get() {
            // The account is consulted only for filter type 7; a null helper or any other filter
            // means no SSO prompt.
            val filterHelper: NoteCursorHelper? = this.filterHelper
            if (filterHelper != null && filterHelper.getFilterType() == 7) {
                return getAccount().getAccountInfo().requiresSsoSignIn()
            }
            return false
        }

    @UiThread
    private fun resolveWorkspaceAndUpdateOffline() {
        // Every path ends in updateOfflineBanner, so the banner refreshes whether or not the
        // workspace lookup runs or succeeds. createNotebookParams builds a fresh object on each
        // call, so originalGuid is re-read from the fields or pending intent each time.
        if (isBusiness && createNotebookParams().originalGuid != null) {
            getAccount().getNoteDaoCache().loadByGuid(createNotebookParams().originalGuid)
                .u(object : zo.j_2<Any?, Any?> {
                    override fun apply(o2: Any?): Any? {
                        // Not found locally: fetch the notebook's workspace instead
                        return WorkspaceFetcher.getInstance()
                            .fetchForNotebook(getAccount(), createNotebookParams().originalGuid)
                            .l(WorkspaceFetchSuccessHandler(this))
                            .j(WorkspaceFetchErrorHandler(this))
                    }
                })
                .t(xo.a_2.b())
                .y(object : zo.b_2<Any?, Any?> {
                    override fun accept(o2: Any?, o3: Any?) {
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
        contentView!!.setVisibility(if (TabletUtils.isTablet2()) View.GONE else View.VISIBLE)
        updateSearchBarVisibility()
        ActionBarUtils.refreshToolbarShadow2(mActivity, this)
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
            android.support.v4.media.session.e_2.t("multiselect map contains key = ", position, LOG, null)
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
            android.support.v4.media.session.e_2.t("adding to multiselect map key = ", position, LOG, null)
            // multi selected notes
            selectedNoteGuids.put(position, noteListAdapter!!.getNoteGuid(position, 0))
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
                        showProgress(true)
                        ReminderAsyncTask(Evernote.getAppContext(), getAccount(), noteGuid, noteTitle,
                                ReminderResultCallback(this@NoteListFragment, timeMillis, false))
                                .addReminder(timeMillis, true, true, false)
                    } catch (e: Exception) {
                        showProgress(false)
                        ToastUtils.showTextRes(R.string.operation_failed, 1, 0)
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

        val accountInfo: AppAccountInfo = targetAccount2.getAccountInfo()
        // Business targets are labelled with the business name; all others with the email text.
        val label: String? = if (business) accountInfo.getBusinessName() else accountInfo.getEmailText()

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
        if (!isCooperationSpace()) {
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
            LOG.debugWithThrowable("refresh called -- " + value + " delayMillis = " + delayMillis + " " + CrashUtils.getStackTraceString(5), null)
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
                androidx.appcompat.graphics.drawable.a_2.o(mActivity, R.color.gray_ac, subtitle)
                androidx.appcompat.graphics.drawable.a_2.o(mActivity, R.color.new_evernote_green, content)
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
                        activityLauncher.addExtra("SOURCE_KEY", "NoteListFragment")
                        activityLauncher.launch(mActivity)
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

        if (visibility == View.VISIBLE && isCooperationSpace()) {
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
        return mActivity.getResources().getDrawable(if (Pref.mode.getValue()) alternateRes else normalRes)
    }

    internal fun updateScreenTitle2(title: String?) {
        ConstantUtils.logErrorDetail("%%%%%%% updateScreenTitle(): set Toolbar title to:", title, LOG, null)
        // Toolbar and collapsing titles are always cleared. The title appears only in the header
        // views, and an empty title leaves those unchanged.
        screenTitle = ""
        toolbar.setTitle("")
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
            headerSelectBar!!.setNoteBookName(title)
        }
    }

    private fun setLinkedIndicator(linked: Boolean) {
        val selectBar: HomeHeaderSelectBarView? = headerSelectBar
        if (selectBar != null) {
            selectBar.setLinked(linked)
        }
    }

    internal fun createNotebookParams(): NotebookInfoLoader.NotebookInfo {
        val info: NotebookInfoLoader.NotebookInfo = NotebookInfoLoader.NotebookInfo()
        info.linkedBusiness = isLinkedNotebook && hasNotes
        info.name = displayName
        info.label = headerLabel
        // Linked notebooks use notebookGuid; others use notebookGuid3.
        info.notebookGuid = if (isLinkedNotebook) notebookGuid else notebookGuid3
        // Falls back to the pending intent's ORIGINAL_NOTEBOOK_GUID extra only when notebookGuid2
        // is null.
        info.originalGuid = if (notebookGuid2 == null) pendingIntent.getStringExtra("ORIGINAL_NOTEBOOK_GUID") else notebookGuid2
        return info
    }

    @Nullable
    private fun getItemType(position: Int): ShortcutType? {
        // Position 2 is NOTEBOOK whatever the filter. Filter 1 counts as TAG only with a pending
        // intent lacking TAG_LIST. Filter 5 is STACK, and anything else gives null.
        return if (position == 2) {
            ShortcutType.NOTEBOOK
        } else {
            if (filterHelper!!.getFilterType() == 1 && getPendingIntent() != null && !getPendingIntent().hasExtra("TAG_LIST")) {
                ShortcutType.TAG
            } else {
                if (filterHelper!!.getFilterType() == 5) ShortcutType.STACK else null
            }
        }
    }

    private fun queryLinkedGuid(account: AbstractAccount, targetGuid: String?): String? {
        return account.getProviderCache().queryGuid(targetGuid, isLinkedNotebook).j0(vo.t_2.J()).d(null) as String?
    }

    companion object {
        protected val LOG: TaggedLogger = TaggedLogger.forClass(NoteListFragment::class.java)

        @JvmField
        val featureEnabled: Boolean = ServiceLocator.features().isEnabled()

        @JvmStatic
        var sDebugFlag: Boolean = false

        @JvmStatic
        internal fun buildComposeIntent(fragment: NoteListFragment, title: String?, linked: Boolean): Intent {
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
    }
}
