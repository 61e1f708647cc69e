package com.evernote.ui

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.UiThread
import com.evernote.Pref
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment
import com.evernote.help.HelpChecklistManager
import com.evernote.help.HelpChecklistManager.TutorialStep
import com.evernote.help.HelpChecklistManager.TutorialStepType
import com.evernote.help.HelpTask
import com.evernote.help.TutorialCards
import com.evernote.help.TutorialManager
import com.evernote.messages.InspirationalCards
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.MessageManager
import com.evernote.messages.NoteListMessages
import com.evernote.messages.NoteListMessages.MessageKey
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity
import com.evernote.publicinterface.ContentContract
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ViewOptionsDialogs.ViewOptionAdapter
import com.evernote.ui.helper.ViewOptionsDialogs.ViewOptionsSource
import com.evernote.ui.search.SearchListener
import com.evernote.ui.skittles.NoteButtonType
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SkittleUtils
import com.evernote.util.AnimationHelper
import com.evernote.util.ConnectionHelper
import com.evernote.util.ServiceLocator
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.eldaren.R
import com.obnevio.main.activity.MainActivity
import logformat.LogFormat
import logging.TaggedLogger
import prompt.DrawerCallbacks
import share.NoteType

open class NoteListFragment : EvernoteFragment(), ListSelectionHelper.ListSelectionListener,
    ConnectionHelper.ConnectionListener, MessageManager.MessageListener, HelpChecklistManager.HelpListener,
    SearchListener, ViewOptionsSource, ProgressAsyncTask.ProgressCallback, FreshmanChecker.FreshmanListener {
    protected var filterHelper: NoteCursorHelper? = null
    protected var filterName: String? = null
    protected var includeExtraKey = false
    protected var isEmpty = false
    protected var isLinkedNotebook = false
    protected var excludeLinked = false
    protected var expandedGroups: MutableMap<String, Boolean> =
        HashMap()
    protected var listView: ListView? = null
    protected var listAdapter: GroupedListAdapter? = null
    protected lateinit var emptyMessageView: TextView
    protected var selectionHelper: ViewOptionAdapter? = null
    protected var bottomContainer: ViewGroup? = null
    protected var containerView: ViewGroup? = null
    protected lateinit var contentView: View
    protected var selectedPosition2 = 0
    protected var noteListAdapter: NoteListAdapter2? = null
    protected var helpTask: HelpTask<Void>? = null
    protected lateinit var emptyStub2: ViewStub
    private var headerSelectBar: HomeHeaderSelectBarView? = null
    protected var bannerContainer: ViewGroup? = null
    protected var emptyImage: ImageView? = null
    /**
     * Bound to the main looper, so posted tutorial actions run on the UI thread.
     */
    var uiHandler: Handler = MessageHandler(this, Looper.getMainLooper())
    protected var skittles: SkittleController? = null
    private var allowSearchMenu = true
    private var pendingRunnable: Runnable? = null
    protected var actionModeController: DrawerCallbacks? = null
    protected var actionModeListener: SkittlePrompt? = null

    /** Shown while action mode is active  */
    protected var actionModeOverlay: View? = null

    protected var actionModeEnabled = false
    protected var emailMode = false
    protected var hasLoggedFle = false

    /** Selected list positions mapped to their note values  */
    protected var selectedLinkedNotes = HashMap<Int, String>()
    protected var allowSorting = false
    protected lateinit var frameLayouts: List<FrameLayout>
    protected var viewOptions = 0
    protected var showSelection = false
    protected var filterInitialized = false

    /**
     * Before the filter is initialized, the search state is worked out from the pending intent, or
     * from the activity intent when there is none. A missing FILTER_BY reads as -1, which matches
     * none of the search values.
     */
    override fun shouldShowSkittles(): Boolean {
        val isSearch: Boolean
        if (filterInitialized) {
            isSearch = includeExtraKey
        } else {
            var intent: Intent? = pendingIntent
            if (intent == null) {
                val activity = mActivity
                if (activity != null) {
                    intent = activity.intent
                }
            }
            if (intent != null) {
                val action = intent.action
                val extras = intent.extras
                var filterBy = -1
                if (extras != null) {
                    filterBy = extras.getInt("FILTER_BY", -1)
                }
                // FILTER_BY values 3 and 9 count as search in the same way as the three search
                // actions.
                isSearch = "com.obnevio.action.SEARCH_NOTES" == action || "android.intent.action.SEARCH" == action ||
                        "com.evernote.intent.action.VIEW" == action || filterBy == 3 || filterBy == 9
            } else {
                isSearch = false
            }
        }
        // Skittles are hidden in search, in selection mode, when SSO sign-in is required, and when
        // embedded.
        return !(isSearch || isSelectionActive() || isSsoSignInRequired() || isEmbedded())
    }

    /**
     * Sums children across all frame layouts. 0 means none of them holds a view.
     */
    protected fun getFrameChildCount(): Int {
        var count = 0
        for (i in frameLayouts.indices) {
            count += frameLayouts[i].childCount
        }
        return count
    }

    /** Toggles the selection of the item at [position] and updates the action mode title.  */
    protected fun toggleSelection(listType: Int, position: Int) {
        // Selection is not toggled for list types where isSecondaryAction is true.
        if (filterHelper != null && isSecondaryAction(
                filterHelper!!.getListType()
            )
        ) {
            return  // do nothing
        }
        if (selectedLinkedNotes.containsKey(position)) {
            selectedLinkedNotes.remove(position)
        } else {
            // The stored value is column 0 of the row at this position. Entries are keyed by list
            // position, so they refer to rows by index.
            selectedLinkedNotes[position] = noteListAdapter!!.getStringAt(position, 0)
        }
        // Deselecting the last item ends action mode. Otherwise the title shows the current count.
        if (selectedLinkedNotes.isEmpty()) {
            mActivity.dismissActionMode()
        } else {
            mActivity.setActionModeTitle(
                mActivity.getString(R.string.selected_n, selectedLinkedNotes.size)
            )
        }
        listAdapter!!.removeItems(selectedLinkedNotes.values)
        getAdapterCount()
    }

    override fun getListView(): View? {
        return listView
    }

    override fun getMenuResId(): Int {
        return if (isSelectionActive()) {
            // While selection is active and the list is empty, -1 is returned instead of a menu
            // resource.
            if (isEmpty) -1 else R.menu.notelist_inactive_activity
        } else if (isSelectionReady()) {
            R.menu.notebook_notelist_activity
        } else if (allowSearchMenu || mActivity !is MainActivity) R.menu.notelist_activity else R.menu.notelist_activity_show_search
    }

    override fun shouldShowMigrationBanner(): Boolean {
        return filterHelper == null || filterHelper!!.getListType() == 0
    }

    @Synchronized
    protected fun setActionModeStyle(enabled: Boolean, remindersActionMode: Boolean) {
        LOG.d(
            "setActionModeStyle - mActionModeEnabled = " + actionModeEnabled + "; enabled = " + enabled
                    + "; remindersActionMode = " + remindersActionMode, null
        )
        // Calls that would not change the state are ignored. This way the overlay is shown or
        // hidden only on a real transition, and actionModeEnabled is updated last.
        if (!actionModeEnabled && !enabled) {
            LOG.w(
                "setActionModeStyle - action mode is not enabled and we're trying to not enable it again", null
            )
            return
        } else if (actionModeEnabled && enabled) {
            LOG.w(
                "setActionModeStyle - action mode is already enabled and we're trying to enable it again", null
            )
            return
        }
        // Stored before the overlay is updated, so it is already in place when
        // updateActionModeOverlayPosition runs.
        excludeLinked = remindersActionMode
        if (actionModeOverlay != null) {
            if (enabled) {
                actionModeOverlay!!.visibility = View.VISIBLE
                updateActionModeOverlayPosition(true)
            } else {
                actionModeOverlay!!.visibility = View.GONE
                setListAdapterFlag(false)
            }
        }
        actionModeEnabled = enabled
    }

    override fun consumePendingFlag(key: String): Boolean {
        // One-shot flag: a key mapped to true returns true once and is removed. Keys mapped to
        // false stay in the map and return false.
        val value = expandedGroups[key]
        if (value != null && value) {
            expandedGroups.remove(key)
            return true
        }
        return false
    }

    override fun getProgressEndOffset(): Int {
        val actionBarHeight =
            mActivity.resources.getDimension(R.dimen.standard_toolbar_height).toInt()
        val tabHeight = getVisibleHeaderHeight()
        if (!isSelectionReady()) {
            return actionBarHeight + tabHeight
        }
        // Example with a tab height of 48: once the list is scrolled past its first item this
        // returns 72. Integer division rounds down, so a tab height of 47 gives 70.
        if (listView!!.firstVisiblePosition > 0) {
            return 3 * tabHeight / 2
        }
        val rect = Rect()
        contentView.getGlobalVisibleRect(rect)
        val headerHeight = rect.height()
        // Example: a visible header of 100 and a tab height of 48 give 124. A header no taller
        // than the tab falls back to 3/2 of the tab height.
        return if (headerHeight > tabHeight) {
            headerHeight + tabHeight / 2
        } else 3 * tabHeight / 2
    }

    protected val listUri: Uri
        /**
         * Linked notebooks read from the linked-notes URI, everything else from the notes URI.
         */
        protected get() = if (isLinkedNotebook) ContentContract.LinkedNotes.CONTENT_URI else ContentContract.Notes.CONTENT_URI

    /**
     * empty text when no notes
     */
    @UiThread
    protected fun setEmptyMode2(pIsEmpty: Boolean) {
        LogFormat.logFlag("setEmptyMode(): isEmpty:", pIsEmpty, LOG, null)
        isEmpty = pIsEmpty
        if (isEmpty) { // show empty state
            setFloatingHeaderVisibility(View.GONE)
            if (isSelectionActive()) {
                // Setup the empty state for the deleted notes screen
                if (bannerContainer == null) {
                    // A ViewStub can be inflated only once, so the deleted-notes layout is
                    // inflated only while bannerContainer is still null, and later calls reuse the
                    // inflated view.
                    emptyStub2.layoutResource = R.layout.empty_list_deleted_layout
                    bannerContainer = emptyStub2.inflate() as ViewGroup
                    emptyImage =
                        bannerContainer?.findViewById(R.id.empty_trash_image)
                    updateEmptyIconVisibility()
                }
                bannerContainer!!.visibility = View.VISIBLE
                // This early return skips the margin reset and the header bar update at the end of
                // the method, so in this mode those are left as they were.
                return
            } else {
                val i = pendingIntent
                val b = i?.extras
                // Reads only the pending intent, not the activity intent. Bundle.getInt without a
                // default returns 0 when FILTER_BY is absent, so a missing extra is never treated
                // as a tag filter.
                val isTag = if (b != null) b.getInt(
                    "FILTER_BY"
                ) == 1 else false
                if (filterName != null && filterName == "INFO_SCREEN_LINKEDNB") {
                    showEmptyState(
                        null,
                        null,
                        R.string.help_no_linked_notebook_selected_title,
                        mActivity
                            .getString(R.string.help_no_linked_notebook_selected_text)
                    )
                } else if (includeExtraKey) {
                    showEmptyState(
                        "s",
                        null,
                        R.string.help_no_notes_search_title,
                        mActivity.getString(R.string.help_no_notes_search_text)
                    )
                } else if (isTag) {
                    val tags = b!!.getString(
                        "NAME"
                    )
                    val tagsNames = StringBuilder()
                    var noTagsText: String? = null

                    if (!TextUtils.isEmpty(tags)) {
                        // Splits on ", " and drops trailing empty entries. For "a, b, c" the loop
                        // below builds "a, b" and the last tag "c" is passed separately. For "a"
                        // the single-tag text is used. If NAME is missing or empty, noTagsText
                        // stays null.
                        val tagsArray = tags!!.split(", ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (tagsArray.size == 1) {
                            noTagsText =
                                mActivity.getString(R.string.help_no_notes_tags_text_single, tagsArray[0])
                        } else if (tagsArray.size > 1) {
                            for (j in 0 until tagsArray.size - 1) {
                                tagsNames.append(tagsArray[j])
                                if (j < tagsArray.size - 2) {
                                    tagsNames.append(", ")
                                }
                            }

                            noTagsText = mActivity
                                .getString(
                                    R.string.help_no_notes_tags_text_multiple, tagsNames.toString(),
                                    tagsArray[tagsArray.size - 1]
                                )
                        }
                    }

                    showEmptyState(
                        null,
                        pickDrawable(
                            R.drawable.redesign_vd_empty_tags_image,
                            R.drawable.redesign_vd_empty_tags_image
                        ), R.string.help_no_notes_tags_title,
                        noTagsText
                    )
                } else if (filterHelper!!.hasNoteType(NoteType.SKITCH)) {
                    emptyMessageView.setText(R.string.skitch_no_notes)
                    emptyMessageView.visibility = View.VISIBLE
                    if (bannerContainer != null) {
                        bannerContainer!!.visibility = View.GONE
                    }
                } else {
                    when (filterHelper!!.getListType()) {
                        1 -> {
                            // Expects the pending intent to carry extras. Here the whole NAME
                            // value is used as one tag, without splitting.
                            val tagsString = b!!.getString(
                                "NAME"
                            )
                            // An empty string rather than null is passed when NAME is empty.
                            var noTagsText: String? = ""
                            if (!TextUtils.isEmpty(tagsString)) {
                                noTagsText =
                                    mActivity.getString(R.string.help_no_notes_tags_text_single, tagsString)
                            }
                            showEmptyState(
                                null, pickDrawable(
                                    R.drawable.redesign_vd_empty_tags_image,
                                    R.drawable.redesign_vd_empty_tags_image
                                ),
                                R.string.help_no_notes_tags_title,
                                noTagsText
                            )
                        }
                        2,
                        5 -> updateEmptyState()
                        else -> {
                            val icon = mActivity.resources
                                .getDrawable(R.drawable.ic_note_list_empty)
                            showEmptyState(
                                null, icon,
                                R.string.help_getting_started_title,
                                mActivity.getString(R.string.help_getting_started_text)
                            )
                            if (bottomContainer != null) {
                                bottomContainer!!.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        val tutorialManager = TutorialManager.INSTANCE
                                        val currentStep = tutorialManager.currentTutorialStepImpl
                                        val tutorial = tutorialManager.currentTutorial
                                        // A failed plus-click step is retried. Any other state
                                        // marks the plus feature as used and refreshes the skittle
                                        // tutorial.
                                        if (tutorial != null && currentStep != null && currentStep.getStepType() == TutorialStepType.SKITTLE_CLICK_PLUS && currentStep.getState() == TutorialStep.State.FAILURE) {
                                            tutorial.retryCurrentStep(this@NoteListFragment)
                                        } else {
                                            TutorialCards.updateFeatureUsed(
                                                mActivity, TutorialCards.Feature.NEW_NOTE_FROM_PLUS, false
                                            )
                                            updateSkittleTutorial(true, true)
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            }
            if (bannerContainer != null) { // show banner
                bannerContainer!!.visibility = View.VISIBLE
                val layoutParams = bannerContainer!!.layoutParams as RelativeLayout.LayoutParams
                // The chained assignments set all four margins to 0.
                layoutParams.bottomMargin = 0
                layoutParams.topMargin = layoutParams.bottomMargin
                layoutParams.rightMargin = layoutParams.topMargin
                layoutParams.leftMargin = layoutParams.rightMargin
            }
        } else { // hide empty state
            if (bannerContainer != null) {
                bannerContainer!!.visibility = View.GONE
                // Clears the click listener when the empty state is hidden.
                bannerContainer!!.setOnClickListener(null)
            }
            emptyMessageView.visibility = View.GONE
        }
        // The header select bar is shown only while the list has notes.
        headerSelectBar?.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    fun getNoteListModel(): NoteCursorHelper? {
        return filterHelper
    }

    protected fun setListAdapter(adapter: NoteListAdapter2?) {
        noteListAdapter = adapter
        if (noteListAdapter != null) {
            // Once an adapter is set, the waiting help task is completed and the pending runnable
            // runs. Neither is cleared here, so setting another adapter runs them again. A null
            // adapter only clears the field.
            if (helpTask != null) {
                helpTask!!.complete(null)
            }

            if (pendingRunnable != null) {
                pendingRunnable!!.run()
            }
        }
    }

    fun setFastScrollEnabled(fastScrollEnabled: Boolean) {
        val list = listView
        if (list != null) {
            list.isFastScrollEnabled = fastScrollEnabled
        }
    }

    protected val notebookGuid: String?
        protected get() = if (isSelectionReady()) filterHelper!!.getNotebookGuid() else null

    override fun loadTutorialStep(type: TutorialStepType, args: Bundle?): TutorialStep? {
        // No step is built without an activity, without a signed-in account, or while tutorials
        // are disabled.
        if (mActivity == null || !ServiceLocator.accountManager().isLoggedIn()) {
            return null
        } else if (TutorialManager.INSTANCE.isTutorialDisabled()) {
            if (TutorialManager.DEBUG) {
                LOG.w("loadTutorialStep - isTutorialDisabled() returned true; aborting", null)
            }
            return null
        }
        // Steps are cached per type, so each type is built once and later loads return the same
        // instance. SKITTLE_SUCCESS removes its own entry once it runs, so it can be built again.
        var tutorialStep = helpTutorialStates[type]
        if (tutorialStep != null) { // the tutorial has already been created; let's not do it again
            return tutorialStep
        }
        when (type) {
            TutorialStepType.SKITTLE_CLICK_TEXT_NOTE, TutorialStepType.SKITTLE_CLICK_CAMERA,
            TutorialStepType.SKITTLE_CLICK_REMINDER, TutorialStepType.SKITTLE_CLICK_HANDWRITING -> tutorialStep =
                if (type == TutorialStepType.SKITTLE_CLICK_REMINDER) {
                    HelpTipDismissCallback(
                        this,
                        type,
                        type
                    )
                } else {
                    SkittleTutorialListener(
                        this,
                        type,
                        type
                    )
                }
            TutorialStepType.SHOW_SKITTLES_DIALOG -> {
                tutorialStep = object : TutorialStep(type) {
                    override fun execute() {
                        if (skittles != null) {
                            betterShowDialog(2111)
                            finish()
                        }
                    }
                }
            }
            TutorialStepType.OPEN_SKITTLE -> tutorialStep = object : TutorialStep(type) {
                override fun execute() {
                    uiHandler.postDelayed({
                        // The fragment may have exited during the delay, so the posted block stops
                        // here without touching skittles or finishing the step.
                        if (mbIsExited) {
                            return@postDelayed
                        }
                        if (skittles != null) {
                            // Toggles the menu rather than forcing it open. finish() runs even
                            // when no skittle controller exists.
                            val newState = !skittles!!.isOpen()
                            skittles!!.setMenuOpen(newState)
                        } else {
                            LOG.w("loadTutorialStep couldn't get usable skittle", null)
                        }
                        finish()
                    }, 500)
                }
            }
            TutorialStepType.SHOW_NEW_TEXT_NOTE -> {
                if (SkittleUtils.findButtonIndex(NoteButtonType.TEXT) == -1) {
                    LOG.error(
                        "The skittle button for text note is not present", null
                    )
                    // Returns before anything is cached, so a later load checks for the button
                    // again.
                    return null
                }
                tutorialStep = object : TutorialStep(type) {
                    override fun execute() {
                        uiHandler.postDelayed({
                            if (mbIsExited) {
                                return@postDelayed
                            }
                            // When skittles is null the step is never finished.
                            if (skittles != null) {
                                betterShowDialog(2119)
                                finish()
                            }
                        }, 400)
                    }
                }
            }
            TutorialStepType.REMINDER_STEP_1_HIGHLIGHT_SKITTLE -> tutorialStep = createSkittleItem(
                type, NoteButtonType.REMINDER, 2129
            )
            TutorialStepType.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE -> tutorialStep = createSkittleItem(
                type,
                NoteButtonType.TEXT, 2128
            )
            TutorialStepType.SHOW_NEW_CAMERA_NOTE -> {
                if (SkittleUtils.findButtonIndex(NoteButtonType.CAMERA) == -1) {
                    LOG.error(
                        "The skittle button for camera is not present", null
                    )
                    return null
                }
                tutorialStep = object : TutorialStep(type) {
                    override fun execute() {
                        uiHandler.postDelayed({
                            if (mbIsExited) {
                                return@postDelayed
                            }
                            if (skittles != null) {
                                betterShowDialog(2120)
                                finish()
                            }
                        }, 400)
                    }
                }
            }
            TutorialStepType.SKITTLE_CLICK_PLUS -> tutorialStep = object : TutorialStep(type) {
                /**
                 * @param delayForActiveFragment delay in milliseconds before the prompt is shown; 0 shows it right away
                 */
                private fun showPrompt(delayForActiveFragment: Long) {
                    // A positive delay sets emailMode while the prompt is waiting, then reposts
                    // itself with 0. emailMode is cleared when the prompt actually runs.
                    if (delayForActiveFragment > 0) {
                        emailMode = true
                        uiHandler.postDelayed({ showPrompt(0) }, delayForActiveFragment)
                        return
                    }
                    emailMode = false
                    if (skittles != null && !mbIsExited) {
                        if (bottomContainer != null) {
                            AnimatorCompat.visibility(bottomContainer, View.GONE)
                        }
                        skittles!!.setMenuOpen(false) // close skittle menu
                        actionModeListener = SkittlePrompt()
                        val builder =
                            DrawerCallbacks.SkittlePromptBuilder(mActivity)
                        builder.setPromptListener(actionModeListener)
                        builder.setBackgroundColor(R.color.new_evernote_green)
                        builder.setTitleTextColor(R.color.yxcommon_day_ffffff)
                        builder.setMessageTextColor(R.color.yxcommon_day_ffffff)
                        builder.setTitle(R.string.skittle_tutorial_prompt_title_c)
                        builder.setMessage(R.string.skittle_tutorial_prompt_message)
                        builder.setCancelable(true)
                        builder.setHeaderViewCallback(actionModeListener)
                        actionModeController = builder.show()
                        trackLaunchEvent(MessageKey.SKITTLE_INTRODUCTION_SHOWN, false)
                    }
                }

                override fun execute() {
                    // A restarted step waits a fixed 150 ms instead of the configured prompt
                    // delay.
                    if (getState() == TutorialStep.State.RESTARTED) {
                        showPrompt(150)
                    } else {
                        showPrompt(NoteListMessages.getPromptDelay(true))
                    }
                }
            }
            TutorialStepType.SKITTLE_SUCCESS -> tutorialStep = object : TutorialStep(type) {
                override fun execute() {
                    if (skittles != null) {
                        skittles!!.setMenuOpen(false)
                    }
                    // The completion flag is set before the intro cards and the free-trial screen
                    // are launched.
                    Pref.SKITTLE_TUTORIAL_COMPLETED.setValue(true)
                    InspirationalCards.showIntroCards(getAccount())
                    if (FreeTrialPlacementWithBasicExperiment.showFreeTrialAfterFle()) {
                        val intent = InterstitialActivity
                            .createIntent(
                                mActivity, FreeTrialInterstitialActivity::class.java,
                                "ctxt_free_trial_modal",
                                null, null
                            )
                        mActivity.startActivity(intent)
                    }
                    AnimationHelper.showMessage(
                        containerView, R.string.skittle_tutorial_description_success, 0
                    )
                    finish()
                    // Removing the cached step means a later load creates a new SKITTLE_SUCCESS
                    // step instead of returning this finished one.
                    helpTutorialStates.remove(type)
                    trackLaunchEvent(MessageKey.COMPLETED, true)
                    // Cleared after COMPLETED is tracked.
                    hasLoggedFle = false
                    // The bottom container comes back only when none of the frame layouts hold a
                    // child.
                    if (bottomContainer != null && getFrameChildCount() <= 0) {
                        AnimatorCompat.visibility(bottomContainer, View.VISIBLE)
                    }
                }
            }
            else -> {
            }
        }
        // Unhandled types store null here, so the lookup above misses and the next call tries
        // again.
        helpTutorialStates[type] = tutorialStep
        return tutorialStep
    }

    companion object {
        protected val LOG =
            TaggedLogger.forClass(NoteListFragment::class.java)

        @JvmField
        var sDebugFlag = false
    }
}
