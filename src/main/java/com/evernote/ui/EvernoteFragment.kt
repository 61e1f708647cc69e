/*
 * Base fragment for the app's screens. It builds the toolbar and its menu, runs pull-to-refresh
 * syncs with a progress bar, keeps a sync intent until storage permission is settled, and shows a
 * storage-migration or unsynced-notes banner. The host activity is stored in mActivity from
 * onAttach, onCreate and onActivityCreated, and most methods assume it is set. A refresh starts in
 * onRefresh or startPullToRefresh, which set refreshActive and syncPending and call
 * startRefreshTimer. refreshTimeoutTask and dismissPullToRefresh then end it after at least one
 * second and at most five. onStart registers the migration and preference listeners and onStop
 * removes them, so the two must stay paired.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.ContextMenu
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.InflateException
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.RelativeLayout
import androidx.annotation.CallSuper
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import broadcast.Broadcaster
import com.evernote.Evernote
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.client.AbstractAccount
import com.evernote.client.EvernoteService
import com.evernote.client.StorageMigrationJob
import com.evernote.client.SyncService
import com.evernote.help.HelpChecklistManager
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageManager
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.messaging.MessageThreadListFragment
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.cooperation.CooperationSpaceNotesFragment
import com.evernote.ui.helper.NoteListAdapter
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.search.RefineSearchFragment
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.TopStaticBannerView
import com.evernote.util.RootLayoutHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtils
import com.obnevio.eldaren.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.notebook.activity.NotebookActivity
import logging.TaggedLogger
import java.util.EnumMap

/**
 * Subclasses override the open hooks (getMenuResId, getTitleText, shouldShowMigrationBanner,
 * onPrepareMenu and others), and the lifecycle overrides below call those hooks at fixed points.
 */
abstract class EvernoteFragment : BetterFragment<EvernoteFragmentActivity>(), View.OnClickListener,
    ActionBarInterface, PullToRefreshSupport, Toolbar.OnMenuItemClickListener {
    /**
     * Set by initToolbar and returned by getToolbar; while it is null, setupToolbar returns at
     * once and isToolbarMenu is false.
     */
    @JvmField
    protected var toolbar: Toolbar? = null

    /**
     * Looked up in onCreate; onClick dereferences it with !!, so clicks must not arrive before
     * onCreate.
     */
    @JvmField
    protected var vibrator: Vibrator? = null

    /**
     * Set by setupRefreshLayout. When it is null, startPullToRefresh only starts a manual sync,
     * with no spinner.
     */
    @JvmField
    protected var refreshLayout: SwipeRefreshLayout? = null
    /**
     * Stamped by startRefreshTimer; dismissPullToRefresh measures the spinner's visible time from
     * it.
     */
    private var lastRefreshTime: Long = 0

    /**
     * Inflated lazily from a ViewStub by getOrInflateBanner and cleared in onDestroyView, because
     * it belongs to that view hierarchy.
     */
    @JvmField
    protected var migrationBanner: TopStaticBannerView? = null

    /** Set in the constructor by fragments that want onSoftKeyboardStateChanged calls. */
    @JvmField
    protected var mInterestedInKeyboardEvents = false

    /** Watches the soft keyboard once attached, for fragments with mInterestedInKeyboardEvents. */
    @JvmField
    protected var mKeyboardHelper: RootLayoutHelper? = null

    /**
     * Kept only when the bundle is non-empty, and consumed once in onStart to restore tutorial
     * state for HelpListener fragments.
     */
    private var savedState: Bundle? = null
    /**
     * True from the start of a pull until dismissal or failure; on phones it keeps the smooth
     * progress bar visible.
     */
    private var syncPending = false
    /**
     * The caller's progress request from setWindowFocusProgress; it is forced to false while the
     * window lacks focus.
     */
    private var progressRequested = false
    /**
     * Sync intent built by startSyncWithAccount or startSyncWithArray but not yet started. It
     * survives recreation under "SI_EXPORTED_RESOURCES" and starts once storage permission is
     * granted or explained.
     */
    private var exportedResources: Intent? = null

    // Ends the pull to refresh once the timeout has passed
    private val refreshTimeoutTask = Runnable {
        // Updates the bar only while a refresh is still active, then always tries to dismiss;
        // dismissPullToRefresh may post this same task again if less than a second has passed.
        if (refreshActive) {
            updateProgressBar()
        }
        dismissPullToRefresh()
    }

    // 0 = stopped, 1 = started or paused, 2 = resumed
    @JvmField
    var lifecycleState = 0

    /**
     * Request code to forward as an activity result, see [setActivityResult].
     */
    @JvmField
    protected var requestCode: Int = 0

    /**
     * See [requestCode].
     */
    @JvmField
    protected var activityResultIntent: Intent? = null

    /**
     * Set with [setPendingIntent]; returned by [getPendingIntent] in place of the activity's intent.
     */
    @JvmField
    protected var pendingIntent: Intent? = null

    /**
     * An EnumMap, so iteration follows the declaration order of TutorialStepType, and null keys
     * are rejected.
     */
    @JvmField
    protected val helpTutorialStates: MutableMap<HelpChecklistManager.TutorialStepType, HelpChecklistManager.TutorialStep> = EnumMap(HelpChecklistManager.TutorialStepType::class.java)

    /**
     * True while the spinner is showing; onRefresh ignores new pulls while it is set, and
     * dismissPullToRefresh only cancels the timeout when it is set.
     */
    @JvmField
    protected var refreshActive = false

    /**
     * Registered in onStart only for note-view fragments with a valid account, and unregistered in
     * onStop under the same condition. Callbacks that arrive while detached are dropped before the
     * hook runs.
     */
    private val preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener
            = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
            if (!isAttachedToActivity()) {
                return
            }

            onPreferenceChanged(preferences, key)
        }
    }

    /**
     * Zero means markRefreshTime was never called, and isLastRefreshStale is false in that case.
     */
    private var lastSyncTimestamp: Long = 0

    /**
     * Returned by the default getTitleText; setCustomTitle and updateTitle write it.
     */
    @JvmField
    protected var title: String? = null

    /**
     * Gets first chance at back presses in handleBackPressed; null means the activity is finished.
     */
    private var backPressHandler: BackPressHandler? = null

    /**
     * Added in onStart and removed in onStop. The banner touches views, so the refresh is moved
     * onto the UI thread through runOnUiThread.
     */
    @JvmField
    protected var migrationListener: StorageMigrationJob.MigrationListener = object : StorageMigrationJob.MigrationListener {
        override fun onMigrationStatusChanged(oldStatus: StorageMigrationJob.MigrationStatus?,
                                              newStatus: StorageMigrationJob.MigrationStatus) {
            LOG.debugWithThrowable("Memory State Preference Changed old: ${oldStatus?.name} new: ${newStatus.name}", null)
            mActivity.runOnUiThread(Runnable { refreshMigrationBanner() })
        }
    }

    /** The host activity; null before the fragment is attached. */
    val evernoteActivity: EvernoteFragmentActivity?
        get() = mActivity

    /**
     * False when there is no host activity, as well as when the host has not started action mode.
     */
    open fun isActionModeActive(): Boolean {
        return mActivity != null && (mActivity as EvernoteFragmentActivity).isActionModeStarted
    }

    /**
     * Compares the menu by identity with the toolbar's own menu. The options-menu callbacks use
     * this to act only on the toolbar menu and ignore other menus passed to them.
     */
    protected open fun isToolbarMenu(menu: Menu?): Boolean {
        return (menu != null) && (getToolbar() != null) && (getToolbar()!!.menu === menu)
    }

    /**
     * Supplies the controller to autoOpenSkittle; a null result counts as not ready yet and leads
     * to a retry.
     */
    interface SkittleProvider {
        fun getSkittle(): SkittleController?
    }

    /** Runs [runnable] only while [fragment] is still attached to its activity. */
    class FragmentRunnable(private val fragment: BetterFragment<*>, private val runnable: Runnable) : Runnable {
        /**
         * The attachment check runs when the task fires, not when it is posted, so a task that
         * fires after detach does nothing.
         */
        override fun run() {
            if (fragment.isAttachedToActivity()) runnable.run()
        }
    }

    /**
     * Called from onActivityCreated with the activity's shared sync filter before it is applied
     * back; the default adds no actions, and subclasses can use addSyncActions.
     */
    open fun registerSyncActions(filter: IntentFilter) { }

    /** The soft keyboard came up (true) or went away; true when handled. */
    open fun onSoftKeyboardStateChanged(softKeyboardVisible: Boolean): Boolean = false

    /**
     * Passes the intent filter to the host activity if this fragment is attached.
     *
     * @param filter     - an intent filter with all of the desired intent actions.
     */
    open fun applySyncFilter(filter: IntentFilter?) {
        // While detached the filter is simply dropped; onActivityCreated also passes null here
        // when the activity has no filter.
        if (isAttachedToActivity()) {
            mActivity.setSyncIntentFilter(filter)
        }
    }

    /**
     * && binds tighter than ||, so SYNC_DONE always matches, but SYNC_ERROR matches only with
     * source "SRC_HANDLE_SYNC_ERROR". For example, a SYNC_ERROR with no "source" extra returns
     * false.
     */
    protected open fun isSyncBroadcast(intent: Intent): Boolean {
        return "com.obnevio.action.SYNC_DONE" == intent.action || "com.obnevio.action.SYNC_ERROR" == intent.action && "SRC_HANDLE_SYNC_ERROR" == intent.getStringExtra("source")
    }

    /**
     * Hook with an empty default.
     */
    open fun onSyncVisibilityChanged(visible: Boolean) {}

    /** Whether the host's navigation drawer may open over this screen. */
    open fun isDrawerEnabled(): Boolean = true

    /** A sync broadcast that reports a failed sync. */
    protected open fun isSyncErrorIntent(intent: Intent): Boolean = "com.obnevio.action.SYNC_ERROR" == intent.action

    /** Shows the failed sync's message (the broadcast's "message" extra). */
    protected open fun showSyncError(message: String?) {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(message)
        }
    }

    /**
     * Shows [fragment] in place of this screen's main fragment, on the back stack; its result comes back to
     * [requester]'s onActivityResult under [requestCode].
     */
    open fun startFragmentForResult(requester: Fragment, fragment: Fragment, requestCode: Int, extras: Bundle?) {
        // Extras are merged into any existing arguments, and keys present in both take the value
        // from extras; a fresh Bundle is used when the fragment has no arguments.
        if (extras != null) {
            fragment.arguments = (fragment.arguments ?: Bundle()).apply { putAll(extras) }
        }
        // The target link is what routes the new fragment's result back to requester under
        // requestCode.
        @Suppress("DEPRECATION")
        fragment.setTargetFragment(requester, requestCode)
        // Replacing R.id.fragment_container and adding to the back stack lets Back pop straight
        // back to the previous fragment.
        mActivity.supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Maps the sort order to a row index for the picker. Both directions of a date sort share one
     * row: created maps to 1 and updated maps to 0. For example, BY_NOTE_SIZE gives 4, and any
     * order not listed falls to 0. The picker's answer returns through onActivityResult under
     * request code 9.
     */
    open fun showSortOptions(sortorder: NoteListAdapter.SortOrder, islinked: Boolean, isByNotebook: Boolean) {
        val intent = Intent(mActivity, SortOptionSelectActivity::class.java)
        val index: Int = when {
            NoteListAdapter.SortOrder.BY_TITLE_AZ === sortorder -> 2
            NoteListAdapter.SortOrder.BY_DATE_CREATED_19 === sortorder -> 1
            NoteListAdapter.SortOrder.BY_DATE_CREATED_91 === sortorder -> 1
            NoteListAdapter.SortOrder.BY_DATE_UPDATED_91 === sortorder -> 0
            NoteListAdapter.SortOrder.BY_DATE_UPDATED_19 === sortorder -> 0
            NoteListAdapter.SortOrder.BY_NOTEBOOK_AZ === sortorder -> 3
            NoteListAdapter.SortOrder.BY_NOTE_SIZE === sortorder -> 4
            else -> 0
        }

        intent.putExtra("SELECT_INDEX_EXTRA", index)
        intent.putExtra("SELECT_IS_LINKED", islinked)
        intent.putExtra("SELECT_IS_FILTER_BY_NOTEBOOK", isByNotebook)

        startActivityForResult(intent, 9)
    }

    /**
     * Does nothing until setupRefreshLayout has supplied a layout.
     */
    open fun setRefreshEnabled(enable: Boolean) {
        if (refreshLayout != null) {
            refreshLayout!!.isEnabled = !enable
        }
    }

    /**
     * The spinner is dismissed and the toast shown only when a pull was active. syncPending is
     * cleared and the bar recomputed in every case, so a menu-started sync also stops showing
     * progress.
     */
    protected open fun onRefreshFailed(message: String?) {
        if (refreshActive) {
            dismissPullToRefresh()

            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showText(message, 0)
            }
        }

        syncPending = false
        updateProgressBar()
    }

    /**
     * Default false; subclasses override it to allow back navigation.
     */
    open fun isBackAllowed(): Boolean {
        return false
    }

    /**
     * An installed handler that returns true consumes the press; with no handler, or when it
     * returns false, the host activity finishes.
     */
    open fun handleBackPressed() {
        val handler = backPressHandler
        if (handler == null || !handler.handleBack(this)) {
            mActivity.finish()
        }
    }

    /**
     * The reason string includes the concrete class name, so sync logs show which screen asked.
     */
    protected open fun triggerManualSync() {
        val syncOptions = SyncService.SyncOptions(false, SyncService.SyncMode.MANUAL)
        SyncService.startSync(mActivity, syncOptions,
            "manual sync via menu," + javaClass.name)
    }

    /**
     * Unlike triggerManualSync, this passes the fragment's account in the sync options.
     */
    protected open fun triggerPullToRefreshSync() {
        val syncOptions = SyncService.SyncOptions(account, false, SyncService.SyncMode.MANUAL,
            false)
        SyncService.startSync(mActivity, syncOptions,
            "manual sync via pull to refresh" + javaClass.name)
    }

    /**
     * Starts the sync, then arms the 5 s timeout that ends the spinner even if no sync broadcast
     * arrives.
     */
    open fun syncAndStartTimer() {
        triggerPullToRefreshSync()
        startRefreshTimer()
    }

    /**
     * syncPending is set first so the progress bar reflects the pull even when there is no layout.
     * Without a layout, syncPending stays set until onRefreshFailed or a dismissal clears it.
     */
    protected open fun startPullToRefresh() {
        syncPending = true

        val layout: SwipeRefreshLayout? = refreshLayout

        if (layout == null) {
            triggerManualSync()
            return
        }

        // The end offset is applied only when a subclass returns a positive value; 0 keeps the
        // layout's default spinner position.
        val offset = getProgressEndOffset()
        if (offset > 0) {
            layout.setProgressViewEndTarget(true, offset)
        }

        refreshActive = true
        // The spinner, the sync and the timer start inside a post to the layout's message queue
        // rather than inline.
        layout.post {
            refreshLayout!!.isRefreshing = true

            triggerManualSync()
            startRefreshTimer()
        }
    }

    /**
     * @see refreshToolbarWithMenu
     */
    open fun refreshToolbar() {
        refreshToolbarWithMenu(true)
    }

    /**
     * Helper for registerSyncActions overrides; it adds the two actions that isSyncBroadcast
     * recognises.
     */
    protected open fun addSyncActions(filter: IntentFilter) {
        filter.addAction("com.obnevio.action.SYNC_DONE")
        filter.addAction("com.obnevio.action.SYNC_ERROR")
    }

    /**
     * Refreshes the toolbar together with its menu.
     *
     * @param bForceRefreshForNewToolbar `true` to set the toolbar as the activity's support action bar
     */
    open fun refreshToolbarWithMenu(bForceRefreshForNewToolbar: Boolean) {
        setupToolbar(bForceRefreshForNewToolbar, false)
    }

    /**
     * The toolbar tag R.id.toolbar_options_menu caches the inflated menu id, so the menu is
     * cleared and re-inflated only when getMenuResId changes. A missing tag reads as 0. For
     * example, tag 0 with menu id 0 leaves the menu untouched.
     */
    @SuppressLint("RtlHardcoded")
    protected open fun setupToolbar(bOverlayMode: Boolean, bSkipOnMenuClickListener: Boolean) {
        val toolbar = getToolbar() ?: return
        val skittleMenu = getMenuResId()
        val currentMenu = toolbar.getTag(R.id.toolbar_options_menu) as Int? ?: 0

        // inflate the skittle menu (if different)
        if (skittleMenu != currentMenu) {
            if (toolbar.menu != null) {
                toolbar.menu.clear()
            }
            if (skittleMenu > 0) {
                toolbar.inflateMenu(skittleMenu)
            }
            toolbar.setTag(R.id.toolbar_options_menu, skittleMenu)
        }

        // Set an OnMenuItemClickListener to handle menu item clicks
        if (skittleMenu > 0) {
            onPrepareOptionsMenu(toolbar.menu)

            if (!bSkipOnMenuClickListener) {
                toolbar.setOnMenuItemClickListener(this)
            }
        }

        // User CAN override the title view, or CALL toolbar.setTitle() themselves
        val viewCustomTitle: View? = getCustomToolbarView()
        // A custom view is moved from any other parent into the toolbar once, and the title is
        // blanked so it does not show beside that view.
        if (viewCustomTitle != null) {
            if ( viewCustomTitle.parent !== toolbar ) {
                ViewUtils.detachFromParent(viewCustomTitle)
                toolbar.addView(viewCustomTitle)
            }
            toolbar.title = ""
        }
        else if(!TextUtils.equals(toolbar.title, getTitleText())) {
            toolbar.title = getTitleText()
        }

        // isMainActiviy starts true for any host that is not a MainActivity. It is forced false
        // for NotebookActivity, and in refine search it is true only while RefineSearchFragment is
        // current. It then decides whether the action bar shows the home icon.
        val actionbar = mActivity.supportActionBar
        var isMainActiviy = mActivity !is MainActivity
        if (mActivity is NotebookActivity) {
            isMainActiviy = false
        }
        if (mActivity is SearchActivity && (mActivity as SearchActivity).isRefineSearch) {
            isMainActiviy = (mActivity as SearchActivity).currentFragment is RefineSearchFragment
        }
        if (actionbar != null) {
            // On a tablet main activity the flag also needs the toolbar not suppressed for this
            // fragment. In a MainActivity it is false on tablets or extra-large screens in
            // landscape.
            if (TabletUtils.isTablet() && mActivity is TabletMainActivity) {
                val tabletActivity = mActivity as TabletMainActivity
                isMainActiviy = !tabletActivity.isToolbarSuppressed(this) && isMainActiviy
            } else if (mActivity is MainActivity) {
                isMainActiviy = !((TabletUtils.isTablet() || TabletUtils.isXLarge()) && Broadcaster.isLandscape(mActivity)) && isMainActiviy
            }

            // The extra view is added only when an action bar exists, using the right-aligned
            // params from createToolbarLayoutParams.
            val actionbarExtra = getToolbarExtraView()
            if (actionbarExtra != null && actionbarExtra.parent !== toolbar) {
                ViewUtils.detachFromParent(actionbarExtra)
                toolbar.addView(actionbarExtra, createToolbarLayoutParams())
            }
        }

        //set the Toolbar
        if (bOverlayMode) {
            LOG.debugWithThrowable("%%%%%%%% setAsSupportToolbarRoutine():${javaClass.simpleName} $isMainActiviy" , null)

            mActivity.setSupportActionBar(toolbar)
            // setSupportActionBar was just called with a non-null toolbar, which is why the !!
            // here holds.
            val supportActionBar = mActivity.supportActionBar!!
            supportActionBar.setDisplayShowHomeEnabled(isMainActiviy)

            supportActionBar.setDisplayHomeAsUpEnabled(!isMainActiviy)
            supportActionBar.setDisplayHomeAsUpEnabled(isMainActiviy)

            // On the tablet host, navigation clicks go to ActionBarHomeClickListener, and the
            // activity's actionToolbar is pointed at this toolbar if it is not already.
            if (mActivity is TabletMainActivity) {
                toolbar.setNavigationOnClickListener(ActionBarHomeClickListener(this))
                if ((mActivity as TabletMainActivity).actionToolbar !== toolbar) {
                    (mActivity as TabletMainActivity).actionToolbar = toolbar
                }
            }
        }
    }

    open fun getTitleText(): String? = title

    open fun getSubtitle(): String {
        return ""
    }

    @Deprecated("Deprecated in Java")
    open fun getToolbarExtraView(): View? {
        return null
    }

    /**
     * Only note-view fragments turn the shadow off.
     */
    @Deprecated("Deprecated in Java")
    override fun shouldToolbarCastShadow(): Boolean {
        return this !is NoteViewFragment
    }

    protected open fun isNoteView(): Boolean {
        return this is NoteViewFragment
    }

    open fun onSyncStateChanged(syncActive: Boolean) {}

    protected open fun setCustomTitle(customTitle: String) {
        title = customTitle
    }

    /**
     * Makes at most two attempts: this one 200 ms after the post, and if it fails, a last one 500
     * ms after that.
     */
    protected open fun postSkittleOpen(provider: SkittleProvider) {
        // attempt a fast retry
        mHandler.postDelayed(Runnable { autoOpenSkittle(true, provider) }, 200)
    }

    open fun refreshOnStart() {
        refreshToolbar()
    }

    /**
     * Stops once onDestroy has set mbIsExited, so a pending retry never touches a destroyed
     * fragment. A null controller or an exception from show counts as a failed attempt.
     */
    protected open fun autoOpenSkittle(fastRetry: Boolean, skittleProvider: SkittleProvider) {
        if (mbIsExited) {
            LOG.warnWithThrowable("autoOpenSkittle - mbIsExited is true; aborting", null)
            return
        }

        val skittle = skittleProvider.getSkittle()
        if (skittle != null) {
            try {
                LOG.debugWithThrowable("autoOpenSkittle - auto-opening skittle", null)
                skittle.show(true)
                return
            } catch (e: Exception) {
                LOG.errorWithThrowable("autoOpenSkittle - exception thrown: ", e)
            }
        }

        // Only the fast attempt schedules a retry, and that retry passes false, so the chain ends
        // after the second try.
        if (fastRetry) {
            mHandler.postDelayed(Runnable { autoOpenSkittle(false, skittleProvider) }, 500)
        } else {
            LOG.warnWithThrowable("autoOpenSkittle - unable to open skittle even after retrying", null)
        }
    }

    open fun isMessageThread(): Boolean {
        return this is MessageThreadListFragment
    }

    open fun onRefreshEnded() {
        //do nothing
    }

    /**
     * True when the last mark falls on an earlier calendar day. For example, marked yesterday at
     * 23:59, it is stale at 00:01 today; with no mark (0) it is false.
     */
    open val isLastRefreshStale: Boolean
        get() = lastSyncTimestamp != 0L && !DateUtils.isToday(lastSyncTimestamp)

    open fun markRefreshTime() {
        lastSyncTimestamp = System.currentTimeMillis()
    }

    /**
     * Return true to consume the press; false lets handleBackPressed finish the activity.
     */
    interface BackPressHandler {
        fun handleBack(fragment: EvernoteFragment): Boolean
    }

    open fun setBackPressHandler(handler: BackPressHandler?) {
        backPressHandler = handler
    }

    open val isCooperationSpace: Boolean
        get() = this is CooperationSpaceNotesFragment

    /**
     * Keeps the spinner up for at least one second after startRefreshTimer. For example, if it is
     * started at t and dismissed at t+300 ms, the timeout is reposted for 700 ms and runs this
     * again at t+1000, when it completes. If lastRefreshTime was never set, the interval is huge
     * and dismissal is immediate. The final step requires refreshLayout to be set.
     */
    protected open fun dismissPullToRefresh() {
        if (refreshActive) {
            mHandler.removeCallbacks(refreshTimeoutTask)
        }
        //minimumTimeout 1 s
        val minimumTimeout = 1000
        val time = System.currentTimeMillis()
        val interval = time - lastRefreshTime
        if (interval < minimumTimeout) {
            mHandler.postDelayed(refreshTimeoutTask, minimumTimeout - interval)
            LOG.debugWithThrowable("Delaying dismissal of pull to refresh. Elapsed: $interval", null)
            return
        }

        // Both flags are cleared before onRefreshEnded runs, so subclasses see the refresh as
        // finished.
        refreshActive = false
        syncPending = false

        refreshLayout!!.isRefreshing = false

        onRefreshEnded()
        updateProgressBar()
    }

    /**
     * When the activity window has no focus, the request is stored as false whatever the caller
     * asked.
     */
    open fun setWindowFocusProgress(enable: Boolean) {
        progressRequested = if (!mActivity.hasWindowFocus()) {
            false
        } else {
            enable
        }
        updateProgressBar()
    }

    /**
     * Only builds and stores the intent, with the single reason wrapped in an array; the
     * permission callbacks start it later.
     */
    protected open fun startSyncWithAccount(account: AbstractAccount, reason: String,
                                      notebook: String, linked: Boolean) {
        exportedResources = EvernoteService.createSyncIntent(account, arrayOf(reason),
            notebook, linked, null)
    }


    /**
     * Stores a request code and an intent to forward as an activity result.
     *
     * @param requestCode     - the request code to pass onActivityResult()
     * @param activityResultIntent - the Intent to forward again
     */
    protected open fun setActivityResult(requestCode: Int, activityResultIntent: Intent?) {
        // These values are read back through getRequestCode and getActivityResultIntent.
        this.requestCode = requestCode
        this.activityResultIntent = activityResultIntent
    }

    /**
     * Like startSyncWithAccount, it only stores the intent for the permission flow and starts
     * nothing.
     */
    open fun startSyncWithArray(account: AbstractAccount, reason: Array<String>,
                                         notebook: String, linked: Boolean, values: IntArray?) {
        exportedResources = EvernoteService.createSyncIntent(account, reason, notebook,
            linked, values)
    }

    /**
     * Reached only through preferenceListener, and only while attached.
     */
    protected open fun onPreferenceChanged(preferences: SharedPreferences, key: String?) {
        //do nothing
    }

    /**
     * Picks the tablet or phone page-indicator style over the host activity.
     */
    protected open fun createThemedContext(): Context {
        return if (TabletUtils.isTablet()) ContextThemeWrapper(mActivity, R.style.PageIndicatorDefaults_Tablet) else
         ContextThemeWrapper(mActivity, R.style.PageIndicatorDefaults)
    }

    /**
     * An intent set through setPendingIntent takes precedence over the host activity's own intent;
     * with neither, the result is null.
     */
    open fun getPendingIntent(): Intent? {
        if (pendingIntent != null) {
            return pendingIntent
        }
        return if (getHostActivity() != null) {
            getHostActivity().intent
        } else null
    }

    open fun onSkittleChanged(skittleController: SkittleController) {
        // by default, ignore
    }

    /**
     * darkmode is true unless the toolbar's tag text contains "color-black", and only then is the
     * green overflow icon set. For example, a null tag gives darkmode true. The back navigation
     * icon is set in every case.
     */
    protected open fun initToolbar(toolbar: Toolbar) {
        this.toolbar = toolbar
        LOG.debugWithThrowable("%%%%%%% setToolbar(): Toolbar initialized", null)

        toolbar.setTitleTextColor(this.resources.getColor(R.color.yxcommon_day_ff333333_1))
        toolbar.title = this.getTitleText()

        val darkmode = ! (toolbar.getTag() !== null && toolbar.tag.toString().contains("color-black"))
        if (darkmode) {
            toolbar.overflowIcon = resources.getDrawable(R.drawable.ic_more_green, null)
        }
        toolbar.setNavigationIcon(R.mipmap.icon_back_black)
    }

    /**
     * Right gravity places the toolbar extra view on the right side of the toolbar.
     */
    protected open fun createToolbarLayoutParams(): Toolbar.LayoutParams {
        return Toolbar.LayoutParams(Gravity.RIGHT)
    }

    /**
     * Does not finish directly; it sends "ACTION_FRAGMENT_FINISHED" to the host's
     * handleFragmentAction, which decides what happens.
     */
    override fun finishActivity() {
        mActivity.handleFragmentAction(this, Intent("ACTION_FRAGMENT_FINISHED"))
    }

    /** Gives the host activity this result, then finishes as finishActivity does. */
    protected fun setResultAndFinish(resultCode: Int, data: Intent?) {
        mActivity.setResult(resultCode, data)
        finishActivity()
    }

    /**
     * @return the Toolbar used by this fragment or null
     */
    override fun getToolbar(): Toolbar? {
        return toolbar
    }

    open fun getRequestCode(): Int {
        return requestCode
    }

    /**
     * Removing earlier callbacks first keeps at most one timeout pending, and restarting it also
     * resets the one-second minimum.
     */
    protected open fun startRefreshTimer() {
        lastRefreshTime = System.currentTimeMillis()
        mHandler.removeCallbacks(refreshTimeoutTask)
        mHandler.postDelayed(refreshTimeoutTask, 5000)
    }

    open fun getActivityResultIntent(): Intent? {
        return activityResultIntent
    }

    /**
     * Evaluates as progressRequested || (syncPending && !tablet). For example, on a tablet with
     * syncPending true and progressRequested false, the bar is hidden.
     */
    protected open fun updateProgressBar() {
        mActivity.setSmoothProgressBarVisibility(progressRequested || syncPending && !TabletUtils.isTablet())
    }

    protected open fun onPrepareMenu(menu: Menu) { }

    /**
     * Only the toolbar's own menu is inflated here. A missing menu resource is swallowed when safe
     * inflate is enabled, and rethrown as InflateException otherwise.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Creates the XML and populates the menu
        if (isToolbarMenu(menu)) {
            val menuResource: Int = getMenuResId()
            if (menuResource > 0) {
                try {
                    inflater.inflate(menuResource, menu)
                } catch (e: Resources.NotFoundException) {
                    if (!ServiceLocator.features().isSafeInflateEnabled) {
                        throw InflateException("Error inflating option menu", e)
                    }
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * 0 means no menu; setupToolbar and onCreateOptionsMenu skip values that are not positive.
     */
    @MenuRes
    open fun getMenuResId(): Int {
        return 0
    }

    /**
     * Final, so subclasses customise preparation through onPrepareMenu, which sees only the
     * toolbar's menu.
     */
    final override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        if (isToolbarMenu(menu)) {
            onPrepareMenu(menu)
        }
    }

    /**
     * Routes toolbar item clicks into onOptionsItemSelected, so both paths share one handler.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return onOptionsItemSelected(item)
    }

    /**
     * Records this fragment as the one showing the context menu; onDestroy clears that record if
     * it still points here.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        mActivity.showingContextMenu(this)
        super.onCreateContextMenu(menu, v, menuInfo)
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * mActivity is reassigned here, as in onAttach and onActivityCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mActivity = getHostActivity() as EvernoteFragmentActivity?

        if (savedInstanceState != null) {

            // An empty bundle is not kept, so onStart skips the tutorial restore.
            if (!savedInstanceState.isEmpty) {
                savedState = savedInstanceState
            }

            exportedResources = savedInstanceState.getParcelable("SI_EXPORTED_RESOURCES")
        }


        vibrator = mActivity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        LOG.debugWithThrowable("" + this.javaClass.simpleName + ".onCreateView()", null)
        mbIsExited = false
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * registerSyncActions receives the activity's shared filter while attached, so subclasses can
     * add actions before it is applied back.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The shared filter is taken only while attached; with no filter, registerSyncActions is
        // skipped and null is applied.
        super.onActivityCreated(savedInstanceState)

        mActivity = getHostActivity() as EvernoteFragmentActivity?
        var filter: IntentFilter? = null
        if (isAttachedToActivity()) {
            filter = mActivity.mSyncIntent
        }

        filter?.let { registerSyncActions(it) }
        applySyncFilter(filter)
        // The keyboard helper is attached only if mInterestedInKeyboardEvents was set before this
        // callback.
        if (mInterestedInKeyboardEvents && mActivity != null) {
            mKeyboardHelper = RootLayoutHelper(mActivity).also { it.attach { visible -> onSoftKeyboardStateChanged(visible) } }
        }

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    /**
     * Request code 8290 is handled here, and every other code goes to super. The pending sync
     * starts only with a stored intent, resultCode -1 and a storage explanation type; data is
     * dereferenced with !!, so it must not be null there.
     */
    override fun onActivityResult(request: Int, resultCode: Int, data: Intent?) {
        if (request != 8290) {
            super.onActivityResult(request, resultCode, data)
        } else if (mActivity != null && exportedResources != null && resultCode == -1) {
            val explanation = data!!.getSerializableExtra("EXTRA_EXPLANATION") as PermissionExplanationActivity.ExplanationType?
            if (explanation == PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED
                || explanation == PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED) {
                EvernoteService.start(exportedResources)
            }
        }
    }

    /**
     * A 10 ms vibration, only for views with haptic feedback enabled.
     */
    override fun onClick(view: View) {
        if (view.isHapticFeedbackEnabled) {
            vibrator!!.vibrate(10)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = getHostActivity() as EvernoteFragmentActivity?
    }

    /**
     * The banner view dies with the hierarchy, so the next getOrInflateBanner inflates a fresh one
     * from the new view's stub.
     */
    override fun onDestroyView() {
        if (refreshLayout != null) {
            refreshLayout!!.isEnabled = false
        }

        super.onDestroyView()
        migrationBanner = null
    }

    /**
     * Subclasses must call super here, since mbIsExited is reset at this step.
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mbIsExited = false
    }

    /**
     * Setting mbIsExited first stops any queued autoOpenSkittle retry from acting.
     */
    override fun onDestroy() {
        mbIsExited = true

        if (mActivity != null && (mActivity as EvernoteFragmentActivity).mContextMenuFragment === this) {
            (mActivity as EvernoteFragmentActivity).mContextMenuFragment = null
        }
        super.onDestroy()
    }

    /**
     * The banner is rechecked on every resume, since migration state can change while the fragment
     * is paused.
     */
    override fun onResume() {
        super.onResume()
        lifecycleState = 2
        refreshMigrationBanner()
    }

    override fun onPause() {
        super.onPause()
        lifecycleState = 1
    }

    /**
     * A pull while a refresh is active is ignored; otherwise both flags are set before the sync
     * starts.
     */
    override fun onRefresh() {
        if (refreshActive) {
            return
        }
        syncPending = true
        refreshActive = true
        syncAndStartTimer()
        startRefreshTimer()
    }

    /**
     * Acts only when a sync intent is waiting; the request code itself is not checked. EXPLAIN and
     * DENIED open the explanation screen, whose answer comes back through onActivityResult. super
     * is called in every case.
     */
    override fun onRequestPermissionsResult(request: Int, permissions: Array<String>, grantResults: IntArray) {
        if (mActivity != null && exportedResources != null) {
            when (PermissionManager.getInstance().getResult(Permission.STORAGE, permissions, grantResults)) {
                PermissionManager.PermissionState.GRANTED -> EvernoteService.start(exportedResources)
                PermissionManager.PermissionState.EXPLAIN -> PermissionExplanationActivity.show(this,
                    PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED)
                PermissionManager.PermissionState.DENIED -> PermissionExplanationActivity.show(this,
                    PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED)
                else -> {}
            }
        }
        super.onRequestPermissionsResult(request, permissions, grantResults)
    }

    /**
     * @param data - sourcePage intent data
     * @return true if a fragment should intercept this intent - otherwise
     * false if superclass should handle the command
     */
    open fun onFragmentIntent(context: Context, data: Intent): Boolean {
        return false
    }

    /**
     * A null intent is saved as well, and onCreate restores it under the same key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (this is HelpChecklistManager.HelpListener) {
            TutorialManager.saveInstanceIfNeeded(this as HelpChecklistManager.HelpListener, outState)
        }
        outState.putParcelable("SI_EXPORTED_RESOURCES", exportedResources)
        super.onSaveInstanceState(outState)
    }

    /**
     * The tutorial restore runs once, since savedState is cleared after use. refreshOnStart, which
     * by default refreshes the toolbar, runs before the listeners are added, and the toolbar is
     * refreshed again at the end.
     */
    override fun onStart() {
        super.onStart()
        lifecycleState = 1

        if (this is HelpChecklistManager.HelpListener) {
            if (savedState != null) {
                TutorialManager.restoreSavedInstanceIfNeeded(account, this, savedState!!)
                savedState = null
            }
            TutorialManager.tutorialHandlerStarted(this)
        } else if (TutorialManager.DEBUG) {
            LOG.warnWithThrowable("onStart - EvernoteFragment is not instance of TutorialHandler", null)
        }
        refreshOnStart()

        StorageMigrationJob.addMigrationListener(migrationListener)

        if (isNoteView() && account.isValid()) {
            account.info().registerPrefListener(preferenceListener)
        }

        refreshToolbar()
    }

    /**
     * Mirrors onStart, removing the same listeners under the same conditions.
     */
    override fun onStop() {
        super.onStop()
        lifecycleState = 0

        if (this is HelpChecklistManager.HelpListener) {
            TutorialManager.tutorialHandlerStopped(this)
        }

        StorageMigrationJob.removeMigrationListener(migrationListener)

        if (isNoteView() && account.isValid()) {
            account.info().unregisterPrefListener(preferenceListener)
        }
    }

    /**
     * Forwards to onAccountChangedHook, which has an empty default.
     */
    override fun onActiveAccountChanged(account: AbstractAccount) {
        onAccountChangedHook()
    }

    open fun onAccountChangedHook() {}

    open fun openNewNote() {
        val newNote = Intent()
        newNote.setClass(mActivity, NewNoteActivity::class.java)
        startActivity(newNote)
    }

    /**
     * Shortcut method to start a fragment action with no result needed.
     *
     * @param intent - intent with the action to handle
     */
    open fun startFragmentAction(intent: Intent?) {
        // Passes -1 as the request code, with no extras.
        startFragmentActionForResult(intent, -1)
    }

    /**
     * See startFragmentAction
     */
    open fun startFragmentActionForResult(intent: Intent?, extraIndex: Int) {
        // extraIndex is passed on as the request code, and the extras are null.
        dispatchFragmentAction(this, intent, extraIndex, null)
    }

    /**
     * Passes the fragment's command to the host activity.
     *
     * @param intent - standard intent with an Action and optional extras
     */
    open fun dispatchFragmentAction(fragment: Fragment, intent: Intent?, requestCode: Int, extras: Bundle?) {
        mActivity.handleFragmentAction(fragment, intent, requestCode, extras)
    }

    /**
     * Stores the intent and posts a banner refresh to the handler; it returns false in every case.
     */
    open fun setPendingIntent(pendingIntent: Intent): Boolean {
        this.pendingIntent = pendingIntent

        mHandler.post(Runnable { refreshMigrationBanner() })
        return false
    }

    open fun openNewNoteOrSearchFallback() = Unit

    /**
     * Opens SearchActivity with CLEAR_TOP, search context -1 and a null query.
     */
    protected open fun openSearch() {
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.setClass(mActivity, SearchActivity::class.java)
        intent.putExtra("SEARCH_CONTEXT", -1)
        intent.putExtra("SEARCH_CONTEXT_QUERY", null as String?)
        startActivity(intent)
    }

    protected open fun hideSmoothProgressBar() {
        mActivity.setSmoothProgressBarVisibility(false)
    }

    /**
     * Uses the application context, so it also works while detached.
     */
    protected open fun getStringRes(@StringRes stringRes: Int): String? {
        return Evernote.getAppContext().getString(stringRes)
    }

    /**
     * Shows or hides a mask over this screen's content.
     */
    open fun setMaskVisibility(visible: Boolean) {}

    /**
     * 0 leaves the spinner's end position unchanged in startPullToRefresh.
     */
    open fun getProgressEndOffset(): Int {
        return 0
    }

    @Deprecated("Deprecated in Java")
    open fun getCustomToolbarView(): View? {
        return null
    }

    /**
     * Asks the host activity to refresh the toolbar after storing the new title.
     */
    open fun updateTitle(newTitle: String) {
        this.title = newTitle
        mActivity.refreshToolbar()
    }

    /**
     * When shouldShowMigrationBanner is false, the banner is hidden without being inflated.
     * Otherwise the migration banner is tried first, the unsynced-notes banner only if that
     * returns false, and the banner is hidden when neither shows.
     */
    protected open fun refreshMigrationBanner() {
        if (!shouldShowMigrationBanner()) {
            hideBanner()
        } else {
            if (!showMigrationBanner() && !showUnsyncedNotesBanner()) {
                hideBanner()
            }
        }
    }

    /**
     * The default false means a fragment shows no banner unless it overrides this.
     */
    protected open fun shouldShowMigrationBanner(): Boolean {
        return false
    }

    /**
     * Returns false for a null status, for a missing view or stub, and for any status without a
     * branch, which lets refreshMigrationBanner try the unsynced-notes banner.
     */
    protected open fun showMigrationBanner(): Boolean {
        val migrationStatus: StorageMigrationJob.MigrationStatus? = StorageMigrationJob.getStatus()
        if (migrationStatus == null) {
            LOG.errorWithThrowable("MigrationStatus is null!", null)
            return false
        }
        val banner = getOrInflateBanner(true) ?: return false

        // Captured once for the check-again button callbacks.
        val accountLocal = ServiceLocator.defaultAccount()
        when (migrationStatus) {
            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_RECHECKING -> {
                banner.reset()
                banner.setBackgroundColor(mActivity.resources.getColor(R.color.top_banner_black_color))
                banner.setMessage(R.string.calculating)
                banner.findViewById<View>(R.id.progress_spinner).visibility = View.VISIBLE
                banner.findViewById<View>(R.id.right_side).visibility = View.VISIBLE
                StorageMigrationJob.logBannerEvent("banner_calculating")
            }

            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED -> {
                banner.reset()
                banner.setBackgroundColor(mActivity.resources.getColor(R.color.top_banner_black_color))
                banner.setMessage(R.string.free_up_internal_memory)
                banner.setNegativeButton(R.string.learn_more) { startActivity(WebActivity.createUrlIntent(mActivity, StorageMigrationJob.getLearnMoreUrl())) }
                banner.setPositiveButton(R.string.check_again) { StorageMigrationJob.checkAgain(accountLocal, true) }
                StorageMigrationJob.logBannerEvent("banner_rejected")
            }

            // These states hide the banner but still return true, so refreshMigrationBanner does
            // not fall through to the unsynced-notes banner.
            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY,
            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_UNREJECTED_NOTIFY,
            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY -> {
                MessageManager.getInstance()
                getAccount()
                hideBanner()
            }

            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS -> {
                banner.reset()
                banner.setMessage(R.string.update_complete)
                // compareAndSetStatus moves MANUAL_SUCCESS to DONE only if the status has not
                // changed since the banner was built; the banner is hidden in either case.
                banner.setLargeButton(R.string.ok) {
                    StorageMigrationJob.compareAndSetStatus(migrationStatus,
                            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_DONE)
                    banner.setHidden(true)
                }
                StorageMigrationJob.logBannerEvent("banner_success")
            }

            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS -> {
                banner.reset()
                banner.setMessage(R.string.failed_move_trying_to_resync)
                // Each time this state is shown, resyncNotes is also called.
                StorageMigrationJob.resyncNotes()
                StorageMigrationJob.logBannerEvent("banner_resyncing")
            }

            StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY -> {
                banner.reset()
                banner.setBackgroundColor(mActivity.resources.getColor(R.color.top_banner_black_color))
                banner.setMessage(R.string.sync_dirty_notes_to_enable_move)
                banner.setNegativeButton(R.string.learn_more) { startActivity(WebActivity.createUrlIntent(mActivity, StorageMigrationJob.getLearnMoreUrl())) }
                banner.setPositiveButton(R.string.check_again) { StorageMigrationJob.checkAgain(accountLocal, true) }
                StorageMigrationJob.logBannerEvent("banner_dirty")
            }

            else -> {
                return false
            }
        }
        return true
    }

    /**
     * Inflates the stub at most once per view, since later calls return the cached field. A call
     * with false never inflates, so hideBanner does not create a banner just to hide it. Inside
     * NewNoteFragment, the banner gets a 20 dp bottom margin.
     */
    protected open fun getOrInflateBanner(inflateIfNeeded: Boolean): TopStaticBannerView? {
        if (migrationBanner == null && inflateIfNeeded) {
            val rootView = view ?: return null
            val viewStub: View = rootView.findViewById(R.id.top_banner) ?: return null
            migrationBanner = (viewStub as ViewStub).inflate() as TopStaticBannerView?
            if (migrationBanner != null && this is NewNoteFragment<*>) {
                val params: RelativeLayout.LayoutParams
                        = migrationBanner!!.getLayoutParams() as RelativeLayout.LayoutParams
                params.bottomMargin = ScreenUtils.dpToPx(20f)
                migrationBanner!!.setLayoutParams(params)
            }
        }

        return migrationBanner
    }

    protected open fun showUnsyncedNotesBanner(): Boolean {
        val banner: TopStaticBannerView? = getOrInflateBanner(true)
        // Shown only when unsynced notes exist and their count is exactly 1. For example, a count
        // of 3 returns false.
        if (banner != null && account.accountInfo.getUnsyncedInfo().hasUnsyncedNotes() && account.accountInfo.getUnsyncedInfo().getUnsyncedCount() == 1) {
            banner.reset()
            banner.setBackgroundColor(mActivity.resources.getColor(R.color.top_banner_pink_color))
            banner.setMessage(R.string.banner_unsynced_notes)
            banner.setTextColor(mActivity.resources.getColor(R.color.top_banner_pinktext_color))
            banner.findViewById<View>(R.id.left_icon).visibility = View.VISIBLE
            banner.setNormalButton(R.string.learn_more) { startActivity(WebActivity.createUrlIntent(mActivity, SyncService.getSyncUrl())) }
            return true
        }
        return false
    }

    protected open fun hideBanner() {
        val banner: TopStaticBannerView? = getOrInflateBanner(false)
        banner?.setHidden(true)
    }

    /**
     * Initializes a SwipeRefreshLayout
     */
    protected open fun setupRefreshLayout(swipeRefreshLayout: SwipeRefreshLayout?,
                                              listener: SwipeRefreshLayout.OnRefreshListener) {
        // Passing null clears the field, which sends later pulls to the no-spinner path in
        // startPullToRefresh.
        refreshLayout = swipeRefreshLayout

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(listener)
            refreshLayout!!.setColorSchemeResources(R.color.pull_to_refresh)
        }
    }

    protected open fun onPreRefresh() {
        // do nothing
    }

    /**
     * @return true if the key event was handled, false otherwise
     */
    open fun onKeyPressed(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * Default false, so touch events are not intercepted.
     */
    open fun onTouchIntercepted(event: MotionEvent?): Boolean {
        return false
    }

    companion object {
        /**
         * Shared logger for all subclasses, tagged with EvernoteFragment rather than the subclass.
         */
        @JvmField
        val LOG: TaggedLogger = TaggedLogger.forClass(EvernoteFragment::class.java)
    }

    /** Posted to bring the fragment's migration banner up to date with the storage migration. */
    class MigrationCheckTask(private val fragment: EvernoteFragment) : Runnable {
        override fun run() {
            fragment.refreshMigrationBanner()
        }
    }
}
