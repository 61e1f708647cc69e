package com.evernote.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import broadcast.Broadcaster
import callbacks.RequestCallback
import com.evernote.asynctask.DuplicateNotesAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.AbstractAccount
import com.evernote.client.EvernoteService
import com.evernote.client.SyncService
import com.evernote.client.gtm.tests.GtmCoreTests
import com.evernote.client.tracker.Tracker
import com.evernote.help.HelpChecklistManager
import com.evernote.messages.MessageManager
import com.evernote.ui.avatar.AvatarInfo
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteInfoUtils
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListener
import com.evernote.ui.skittles.SkittleController
import com.evernote.util.AnimationHelper
import com.evernote.util.ConnectionHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.TabletUtils
import com.evernote.util.TextHighlightUtils
import com.evernote.util.ToastUtils
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.velvitra.dbhelperwrapper.SpaceNoteDbHelper
import com.obnevio.velvitra.request.SpaceNoteRequest
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.eldaren.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.retrofit.error.BspErrors
import app.util.ConvertUtils
import functions.RxFallbacks
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.min
import logging.TaggedLogger
import mainthread.UiSchedulers
import eldaren.nav.EldarenIntents
import rxbus.RxBus
import app.rx.RxSchedulers
import app.session.SessionStore
import spacenote.SpaceNoteHelper
import tiers.NoteMetadata

open class NoteListFragment : EvernoteFragment(), ListSelectionHelper.ListSelectionListener, ConnectionHelper.ConnectionListener, MessageManager.MessageListener, HelpChecklistManager.HelpListener, SearchListener, ViewOptionsDialogs.ViewOptionsSource, ProgressAsyncTask.ProgressCallback, FreshmanChecker.FreshmanListener {
    protected lateinit var listView: ListView
    var listContainer: ViewGroup? = null
    private var headerTextView: TextView? = null
    private var headerSelectBar: HomeHeaderSelectBarView? = null
    private var footerView: NoteListFooterView? = null
    protected var noteListAdapter: NoteListAdapter2? = null
    private var pendingRunnable: Runnable? = null
    protected var disableDefaultBizNbPrompt = false
    protected var selectedNoteGuids = HashMap<Int, String>()
    /**
     * Volatile so that writes made on the main thread are visible to other threads reading the
     * state.
     */
    @Volatile
    protected var linkedNotebookState: NoteMetadata? = null
    protected var interceptTouch = false
    protected var isLinkedNotebook = false
    protected var reminderNoteGuid: String? = null
    protected var skittles: SkittleController? = null
    private var currentSpaceSelected = false
    private var ignoreScroll = false

    interface CountProvider {
        fun resolveIndex(adapter: NoteListAdapter2, requestIndex: Int, noteGuid: String): Int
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
        listView.onItemClickListener = object : ListHeaderOffsetItemClickListener(listView) {
        }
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
        if (!newAccount.isReadyToSync) {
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
        handleIntent(newIntent)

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
            && ServiceLocator.accountManager().getCurrentAccount() == account) {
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
                android.support.v4.media.session.e_2.t("onActivityResult - REQUEST_CODE_BEGIN_SHARE branch with resultCode = ", resultCode, LOG7, null)
                // Multi-select ends only after a successful share.
                if (resultCode == Activity.RESULT_OK) {
                    endMultiSelectMode(true)
                }
            }
            1 -> {
                android.support.v4.media.session.e_2.t("onActivityResult - REQUEST_CODE_ADD_TAG branch with resultCode ", resultCode, LOG7, null)
                // Multi-select ends for every result except 1001, so a cancel also leaves
                // selection mode.
                if (resultCode != 1001) {
                    endMultiSelectMode(true)
                }
            }
            6 -> {
                android.support.v4.media.session.e_2.t("onActivityResult - REQUEST_CODE_CHOOSE_NOTEBOOK branch with resultCode = ", resultCode, LOG7, null)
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
                                    .observeOn(UiSchedulers.mainThread())
                                    .onErrorReturnItem("")
                                    .subscribe(SpaceMoveCallback(this, noteGuid, velviTraId, velviTraNotebookId, notesMapKey, velviTraName, noteGuidAndIndexMap),
                                            RxFallbacks.ON_ERROR_MISSING, RxFallbacks.EMPTY_ACTION, RxFallbacks.emptyConsumer())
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
                            // Creates the shared request object on first use. The getInstance()
                            // result below is then asserted to be non-null.
                            if (SpaceNoteRequest.getInstance() == null) {
                                synchronized(SpaceNoteRequest::class.java) {
                                    SpaceNoteRequest.setInstance(SpaceNoteRequest())
                                }
                            }
                            val request = SpaceNoteRequest.getInstance()!!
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
                        0 -> setSortMode(NoteListAdapter2.SortOrder.BY_DATE_UPDATED_91)
                        1 -> setSortMode(NoteListAdapter2.SortOrder.BY_DATE_CREATED_91)
                        2 -> setSortMode(NoteListAdapter2.SortOrder.BY_TITLE_AZ)
                        3 -> setSortMode(NoteListAdapter2.SortOrder.BY_NOTEBOOK_AZ)
                        4 -> setSortMode(NoteListAdapter2.SortOrder.BY_NOTE_SIZE)
                    }
                }
            }
            8 -> {
                android.support.v4.media.session.e_2.t("onActivityResult - REQUEST_CODE_DUPLICATE_NOTE branch with resultCode = ", resultCode, LOG7, null)
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val notebookGuid = data.getStringExtra("EXTRA_NB_GUID")
                    val fromLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)
                    // A linked target notebook must allow writes before notes are duplicated into
                    // it. Either way, multi-select ends below.
                    if (fromLinked && !ConvertUtils.canWrite(NoteInfoUtils.queryNotebook(account, notebookGuid).getRestrictions() as NoteMetadata)) {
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
                        linkedNotebookState = ConvertUtils.fromPermissions(nbPermissions)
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
                val helpItem = helpItems.get(HelpChecklistManager.HelpType.SKITTLE_CLICK_REMINDER)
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

                        LOG7.infoWithThrowable("coop_space: 将guid为(" + currentNotebook().guid +
                                ")的笔记移入到id : (" + velviTraId +
                                ") 名称 : (" + velviTraNBDestName + ")的空间", null)

                        if (SpaceNoteRequest.getInstance() == null) {
                            synchronized(SpaceNoteRequest::class.java) {
                                SpaceNoteRequest.setInstance(SpaceNoteRequest())
                            }
                        }
                        val request = SpaceNoteRequest.getInstance()!!
                        request.createNotebook(velviTraId, currentNotebook().name, currentNotebook().guid, object :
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
                                        rxBusBean.intent = EldarenIntents.createFragment2100Intent(this@NoteListFragment.context)
                                        RxBus.getInstance().post(rxBusBean)
                                    } else {
                                        this@NoteListFragment.finishActivity()
                                    }
                                }

                                SyncService.requestSync(this@NoteListFragment.context, null, "update notebooks")
                            }

                            override fun onError(bspError: BspErrors.BspError) {
                                LOG7.infoWithThrowable("coop_space: 空间外笔记本移入空间失败 ${bspError.message}", null)
                                // 移入失败,提示失败
                                if (!ConvertUtils.isHandledErrorCode(bspError.getCode())) {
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
                android.support.v4.media.session.e_2.t("onActivityResult - REQUEST_CODE_CHOOSE_WORKSPACE branch with resultCode = ", resultCode, LOG7, null)
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getBooleanExtra("EXTRA_DID_CHANGE", true)) {
                        // Leaving all workspaces with a linked notebook is refused once the linked
                        // notebook count has reached the account limit. For example, a limit of
                        // 100 and a count of 100 shows dialog 2136. The linked extra defaults to
                        // true here.
                        if (TextHighlightUtils.isEmptyText(data.getStringExtra("EXTRA_WORK_SPACE_GUID")) && data
                                        .getBooleanExtra("EXTRA_IS_LINKED_NB", true) && account.providerCache.getLinkedNotebookCount() >= account.accountInfo.getLinkedNotebookLimit()) {
                            LOG7.debugWithThrowable("onActivityResult - result OK, exceeds number of allowed linked notebooks)", null)
                            betterShowDialog(2136)
                        } else {
                            val workspaceGuid = data.getStringExtra("EXTRA_WORK_SPACE_GUID")
                            val workspaceName = data.getStringExtra("EXTRA_WORK_SPACE_NAME")
                            val params = currentNotebook()
                            val serviceIntent = Intent("com.obnevio.action.SAVE_NOTEBOOK")
                            ServiceLocator.accountManager().putAccountExtra(serviceIntent, account)
                            serviceIntent.putExtra("guid", params.guid)
                            serviceIntent.putExtra("name", params.name)
                            // An empty workspace guid is sent as null, and the message then reads
                            // "removed from" instead of "moved to".
                            serviceIntent.putExtra("workspace", if (TextHighlightUtils.isEmptyText(workspaceGuid)) null else workspaceGuid)
                            serviceIntent.putExtra("stack", params.stack)
                            serviceIntent.putExtra("is_linked", params.isLinked)
                            serviceIntent.putExtra("is_business", params.isBusiness)
                            EvernoteService.startCommand(serviceIntent)
                            val tipsText = if (TextHighlightUtils.isEmptyText(workspaceGuid)) getString(R.string.notebook_removed_from, workspaceName) else getString(R.string.notebook_moved_to, workspaceName)
                            AnimationHelper.showMessage(listContainer, tipsText, null, null, 0)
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
        if (Broadcaster.isEnabled(mActivity) && TabletUtils.isTablet2() && isActionModeActive()) {
            launchEldarenFromTablet()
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

    companion object {
        protected val LOG7 = TaggedLogger.forClass(NoteListFragment::class.java)

        /**
         * Exposed to Java as a plain static field, shared by every instance.
         */
        @JvmField
        var sharedFlag = false
    }

    protected var contextMenuEnabled = true

    @Volatile
    protected var linkedNotebookGuid: String? = null
    protected var pendingNoteIndex = -1

    protected var actionModeEnabled = false

    var actionModeActive = false

    protected var contextMenuOpen = false

    protected var selectedLinkedNotes = HashMap<Int, String>()

    protected var reminderNotebookGuid: String? = null

    /*
     * Cleared when the reminder result is received.
     */
    protected var reminderCreationInProgress = false

    /**
     * ConcurrentHashMap rejects null values, so despite the nullable value type, putting null
     * throws.
     */
    protected var avatarCache: MutableMap<String, HashMap<Int, AvatarInfo>?> = ConcurrentHashMap<String, HashMap<Int, AvatarInfo>?>()

    @Volatile
    protected var executor: ExecutorService = Executors.newSingleThreadExecutor()

    protected var contentLayout: RelativeLayout? = null
    protected var isEmpty = false
    protected var filterName: String? = null
    protected var filterHelper: NoteCursorHelper? = null
    protected var filterRegistered = false
    protected var deferredIntent: Intent? = null

    protected var addShortcutMenuItem: MenuItem? = null
    protected var removeShortcutMenuItem: MenuItem? = null
    protected var countProvider: CountProvider? = null
    var gtmTestHelper: GtmCoreTests? = null

}
