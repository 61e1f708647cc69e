package com.evernote.ui

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.PreferenceHelper
import com.evernote.android.experiment.firebase.FirebaseExperiments
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.tracker.Tracker
import com.evernote.help.HelpChecklistManager
import com.evernote.help.HelpTask
import com.evernote.messages.MessageBannerHelper
import com.evernote.messages.MessageManager
import com.evernote.ui.avatar.AvatarInfo
import com.evernote.ui.datetimepicker.DateTimePickerActivity
import com.evernote.ui.helper.ListActionState
import com.evernote.ui.helper.ListItemHelper
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListener
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.util.ConnectionHelper
import com.evernote.util.ViewUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.velvitra.dbhelperwrapper.VelviTraDbHelperWrapper
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.eldaren.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.notebook.activity.NotebookActivity
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import logging.TaggedLogger
import observer.SimpleObserver

/**
 * Displays a list of notes.
 *
 * Clients can override this class to provide custom note lists.
 */
open class NoteListFragment : EvernoteFragment(), ListSelectionHelper.ListSelectionListener, ConnectionHelper.ConnectionListener, MessageManager.MessageListener, HelpChecklistManager.HelpListener, SearchListener, ViewOptionsDialogs.ViewOptionsSource, ProgressAsyncTask.ProgressCallback, FreshmanChecker.FreshmanListener {
    protected var emptyMessageView: TextView? = null
    internal var disableSwipeRefresh = false
    internal var experimentManager: FirebaseExperiments? = null
    protected var emptyStub: ViewStub? = null
    protected var disableDefaultBizNbPrompt = false
    protected var messageBannerHelper: MessageBannerHelper? = null
    protected var helpTask: HelpTask<Void>? = null
    protected lateinit var contentContainer: ViewGroup
    protected var floatingHeader: ViewGroup? = null
    protected var listHeaderTitle: TextView? = null
    private var headerSelectBar: HomeHeaderSelectBarView? = null
    protected var noteListAdapter: NoteListAdapter2? = null
    protected var reminderCreationInProgress = false
    protected var frameLayouts: MutableList<FrameLayout>? = null
    protected var hasLoggedFle: Boolean = false
    private var currentSpaceSelected = false
    private var ignoreScroll = false
    protected var infoTextView: TextView? = null
    var listContainer: ViewGroup? = null
    protected var viewOptions = 0
    protected var listView: ListView? = null
    protected var selectionHelper: ViewOptionsDialogs.OptionsAdapter? = null
    protected var collapsingToolbar: CollapsingToolbarLayout? = null
    protected var toolbar2: Toolbar? = null
    private var headerTextView: TextView? = null
    protected var containerView: ViewGroup? = null
    protected var contentLayout: RelativeLayout? = null
    protected var actionModeOverlay: View? = null
    protected var contentView: View? = null
    protected var dataHelper: ListItemHelper? = null
    private var footerView: NoteListFooterView? = null
    protected var notebookShareInfo: TextView? = null
    protected var reminderNoteGuid: String? = null
    protected var emptyView2: View? = null
    protected var reminderNotebookGuid: String? = null
    protected var iconView: ImageView? = null
    protected var selectedGuid: String? = null
    protected var offlineSwitch: SwitchCompatFix? = null
    protected var dateView: TextView? = null
    protected var emptyStub2: ViewStub? = null
    protected var actionState: ListActionState? = null
    protected var emptyViewStub: ViewStub? = null
    protected var isEmpty = false
    protected var avatarCache: MutableMap<String, HashMap<Int, AvatarInfo>> = ConcurrentHashMap()
    protected var displayMode = 1
    protected var flagMap: HashMap<String, Boolean> = HashMap()
    protected var notebookOffline = false
    protected var isLinkedNotebook = false
    protected var dragInProgress = false
    protected var hidePrompt = false
    protected var hideHeader = false
    protected var showGroupHeaders = true
    protected var contextMenuEnabled = true
    protected var selectedPosition2 = 0
    protected var listPosition = 0
    /**
     * The sort order is loaded under the "NoteListFragment" key and defaults to
     * BY_DATE_UPDATED_91.
     */
    protected var sortOrder: NoteListAdapter2.SortOrder = NoteListAdapter2.SortOrder.load("NoteListFragment",
            NoteListAdapter2.SortOrder.BY_DATE_UPDATED_91)
    protected var showSelection = false
    protected var needsSortRefresh = true
    protected var scrollOffset = 0
    protected var selectedNoteGuids: HashMap<Int, String>? = HashMap()
    protected var selectedLinkedNotes: HashMap<Int, String>? = HashMap()

    /**
     * Inflates the note list layout, wires up the toolbar, list headers and notebook cover,
     * and restores the saved state.
     */
    protected fun createView(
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
                headerSelectBar = HomeHeaderSelectBarView(context)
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
            // Unlike the note map above, this map is replaced even when the saved value is absent.
            selectedLinkedNotes = savedInstanceState.getSerializable("SI_MULTISELECT_REMINDERS_MAP") as HashMap<Int, String>?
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

    override fun removeNoteSelection(itemId: String) {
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
            vo.t_2.N0(VelviTraDbHelperWrapper.getVelviTraInfo(ArrayList<String>(selectedNoteGuids!!.values)),
                    VelviTraDbHelperWrapper.isAccountSwitchDisabled(ArrayList<String>(selectedNoteGuids!!.values)),
                    zo.c_2<Any?, Any?, Any?> { pair, switchDisabled ->
                        val result = pair as kp.j_2<*, *>?
                        val disabled = switchDisabled as Boolean?
                        ignoreScroll = disabled ?: false
                        result
                    })
                    .a(object : SimpleObserver<Any?>() {
                        override fun onComplete() {
                            // The picker is launched only on completion, so every extra that
                            // onNext adds is already on the intent.
                            dispatchFragmentAction(this@NoteListFragment, intent, 6, null)
                        }

                        override fun onNext(o2: Any?) {
                            val pair = o2 as kp.j_2<*, *>?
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
        disableDefaultBizNbPrompt = account.hasBusinessAccount() && TextUtils.isEmpty(account.info().getDefaultBusinessNotebookGuid())
    }

    /**
     * Starts the action mode for changing or clearing the selected reminders.
     */
    fun startReminderActionMode() {
        val state = this.actionState
        // Reminder action mode starts only when no secondary list action is running and no action
        // mode is already active.
        if ((state == null || !isSecondaryAction(state.getActionType())) && !isActionModeActive) {
            val swipeLayout = this.refreshLayout
            // Pull-to-refresh is turned off while reminder action mode is shown.
            swipeLayout?.isEnabled = false
            dismissSkittles()
            // The selection starts empty for each new reminder action mode.
            selectedLinkedNotes!!.clear()
            mHostActivity.startActionMode(object : ActionMode.Callback {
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

    protected val isNoteListDragging: Boolean
        get() {
            // This is false when the list is missing or is not a DragSortListView.
            val obj = listView
            return obj != null && obj is DragSortListView && obj.t()
        }

    companion object {

        @JvmField
        protected val LOG7 = TaggedLogger.forClass(NoteListFragment::class.java)

        @JvmField
        internal var sDebugFlag = false
    }
}
