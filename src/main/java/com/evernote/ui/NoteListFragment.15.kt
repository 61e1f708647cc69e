package com.evernote.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.core.graphics.drawable.DrawableCompat
import bus.RxBus
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.android.experiment.firebase.FirebaseExperiments
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.tracker.Tracker
import com.evernote.engine.comm.CommEngineEmbeddedView
import com.evernote.engine.oem.OEMEngine
import com.evernote.help.HelpTask
import com.evernote.help.Tutorial
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageType
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.search.SearchListener
import com.evernote.ui.skittles.NoteButtonType
import com.evernote.ui.skittles.SkittleManager
import com.evernote.ui.skittles.SkittleUtils
import com.evernote.util.ActionBarUtils
import com.evernote.util.ActivityUtils
import com.evernote.util.ConnectionHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtils
import com.mobeta.android.dslv.DragSortListView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.eldaren.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.main.bean.MainRxBean
import com.obnevio.rxbus.RxBusSubscribe
import engine.AccountEngine
import engine.AccountEngineListener
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import logging.TaggedLogger
import model.NotebookPermissions
import placement.Placement
import placement.PlacementOptions
import app.session.SessionStore
import app.util.ConvertUtils

open class NoteListFragment : EvernoteFragment(),
    ListSelectionHelper.ListSelectionListener,
    ConnectionHelper.ConnectionListener,
    MessageManager.MessageListener,
    Tutorial.HelpListener,
    SearchListener,
    ViewOptionsDialogs.ViewOptionsSource,
    ProgressAsyncTask.ProgressCallback,
    FreshmanChecker.FreshmanListener {

    var actionModeActive = false
    lateinit var experimentManager: FirebaseExperiments
    protected var disableDefaultBizNbPrompt = false
    @Volatile
    protected var linkedNotebookGuid: String? = null
    protected var helpTask: HelpTask<Void>? = null
    @Volatile
    protected var askedToSetDefaultBizNb = false
    protected var floatingHeader: ViewGroup? = null
    @Volatile
    protected var linkedNotebookState: NotebookPermissions? = null
    private var noteStoreUrl: String? = null
    protected var noteListAdapter: NoteListAdapter2? = null
    protected var loaded = false
    protected var reminderCreationInProgress = false
    protected var frameLayouts: List<FrameLayout>? = null
    protected var businessNotebook: NotebookPermissions? = null
    private var listEventHandler: ListEventHandler? = null
    protected var isBusiness = false
    protected var emptyListShown = false
    protected var embeddedView: CommEngineEmbeddedView? = null
    protected var listView: ListView? = null
    protected var viewOptions: ViewOptionsDialogs.Options? = null
    protected var refreshing = false
    private var headerTextView: TextView? = null
    protected var menuItem: MenuItem? = null
    protected var contentLayout: RelativeLayout? = null
    protected var contentView: View? = null
    protected var selectedGuid: String? = null
    protected var skittleManager: SkittleManager? = null
    protected var bannerContainer: ViewGroup? = null
    protected var filterHelper: NoteCursorHelper? = null
    protected var bottomContainer: ViewGroup? = null
    protected var isEmpty = false
    private var appContext: Context = Evernote.getAppContext()
    protected var flagMap = HashMap<String, Boolean>()
    protected var listAdapter: NoteListAdapter? = null
    protected var isLinkedNotebook = false
    protected var createShortcutMode = false
    protected var selectedPosition2 = 0
    protected var listPosition = 0
    protected var showSelection = false
    protected var selectedPosition = 0
    /**
     * Bound to the main looper, so its messages always run on the UI thread.
     */
    var uiHandler: Handler = NoteListHandler(this, Looper.getMainLooper())
    @Volatile
    protected var executorService: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onStart() {
        super.onStart()
        experimentManager.refresh(false).x()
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
            val lifecycleHandle = synchronized(oemEngine) { oemEngine.refreshMessages(mActivity, "NoteListFragment", false) }
            lifecycleHandle.x()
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
                    if (!isInFirstLaunchTutorial()) {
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
        ActionBarUtils.refreshToolbarShadow2(mActivity, this)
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
    override fun getFlag(flag: String): Boolean? {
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
        val accountChanged = actionModeActive != getAccount().isBusinessEnabled()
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
        if (getAccount().info().hasBusinessDefaultNotebook()) {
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
        val isTutorial = isInFirstLaunchTutorial()
        // Cards are chosen only outside the tutorial or at its SKITTLE_SUCCESS step.
        if (!isTutorial || TutorialManager.INSTANCE.currentTutorialStep == Tutorial.TutorialStepType.SKITTLE_SUCCESS) {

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
                        splitCommaList(extras.getString("NAME"))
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
        ServiceLocator.accountManager().putAccountInIntent(intent, getAccount())
        if (intent == null) {
            return
        }
        // Only a reminder created after loading waits for a result (request code 10). loaded is
        // cleared so a second tap starts a plain activity instead.
        if (mode == NoteButtonType.REMINDER && loaded) {
            reminderCreationInProgress = true
            startActivityForResult(intent, 10)
            loaded = false
        } else {
            ActivityUtils.startActivityWithTransition(activity, intent, view)
        }
    }

    companion object {
        protected val LOG = TaggedLogger.forClass(
            NoteListFragment::class.java
        )
        var sDebugFlag = false
    }
}
