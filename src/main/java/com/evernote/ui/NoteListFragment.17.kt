package com.evernote.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Nullable
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.asynctask.MultiNoteAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.help.HelpChecklistManager
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageBannerHelper
import com.evernote.messages.MessageManager
import com.evernote.messaging.MessageNotificationBadge
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteCursorHelper
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.ui.password.SetPasswordDialogFragment
import com.evernote.ui.search.SearchListener
import com.evernote.ui.skittles.SkittleController
import com.evernote.util.ConnectionHelper
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.obnevio.common.views.NoteListFooterView
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.eldaren.R
import bus.EventBus
import app.session.SessionStore
import eldaren.nav.EldarenIntents
import subscription.FilterMode
import logging.TaggedLogger
import broadcast.Broadcaster
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Fragment for presenting notes, with various options to specify the data set.
 */
open class NoteListFragment : EvernoteFragment(), ListSelectionHelper.ListSelectionListener,
    ConnectionHelper.ConnectionListener, MessageManager.MessageListener, HelpChecklistManager.HelpListener,
    SearchListener, ViewOptionsDialogs.ViewOptionsSource, ProgressAsyncTask.ProgressCallback,
    FreshmanChecker.FreshmanListener {

    private var appContext: Context = Evernote.getAppContext()
    private var messageBadge: MessageNotificationBadge? = null
    protected var messageBannerHelper: MessageBannerHelper? = null
    var listContainer: ViewGroup? = null
    protected var contentContainer: ViewGroup? = null
    protected var skittles: SkittleController? = null
    protected var bannerShown = false

    @Nullable
    protected var noteListAdapter: NoteListAdapter2? = null

    protected var notebookGuid: String? = null
    protected var notebookGuid3: String? = null
    protected var actionModeListener: SkittlePrompt? = null

    protected var listAdapter: GroupedListAdapter? = null

    protected var selectionHelper: ViewOptionsDialogs.ViewOptionAdapter? = null

    protected var addShortcutMenuItem: MenuItem? = null
    protected var removeShortcutMenuItem: MenuItem? = null
    private var footerView: NoteListFooterView? = null

    protected var hasFooterSpace = false
    protected var fastScrollEnabled = false

    protected var emptyView: View? = null

    protected var accountChanged = true

    /**
     * A single thread, so submitted tasks run one at a time in submission order.
     */
    @Volatile
    protected var executor: ExecutorService = Executors.newSingleThreadExecutor()

    protected var hasRegisteredReceiver: Boolean = false
    protected var filterRegistered = false

    protected var syncPaused: Boolean = false
    internal var pluralsFormatter: PluralFormatter? = null
    protected var emptyViewStub: ViewStub? = null

    protected var exited = false

    /**
     * Starts at 0, so a first sync broadcast carrying usn 0 does not refresh.
     */
    protected var lastUsn: Int = 0

    protected var filterHelper: NoteCursorHelper? = null

    protected var expandedGroups: MutableMap<String, Boolean> = HashMap()

    protected var footerCount = 0
    /**
     * Bound to the main looper, so messages are handled on the UI thread whichever thread sends
     * them.
     */
    var uiHandler: Handler = MessageHandler(this, Looper.getMainLooper())

    protected var viewOptions: Int = 0
    protected var listPosition: Int = 0
    protected var pendingNoteIndex = -1
    protected var accountFilter: String? = null
    private var headerTextView: TextView? = null
    protected var subscriptionType = FilterMode.NONE

    @Volatile
    protected var linkedNotebookGuid: String? = null

    fun isFilterModeSet(): Boolean {
        val filterMode =
            if (filterHelper == null && pendingIntent != null) pendingIntent!!.getIntExtra("FILTER_BY", 0)
            else filterHelper?.getFilterBy() ?: 0
        // True only for filter mode 2.
        return if (filterMode == 2) true else false
    }

    fun showAsyncTaskBar(factory: MultiNoteAsyncTask.SnackbarFactory) {
        val snackbar = factory.showSnackbar(mActivity, listContainer)
        snackbar?.let { it ->
            if (skittles != null) {
                // The callback is attached only when skittles exist. bannerShown is set even when
                // the factory returns no snackbar.
                it.addCallback(SnackbarCallback(this))
            }
        }
        bannerShown = true
    }

    protected fun hideMenuItems() {
        if (addShortcutMenuItem != null) {
            addShortcutMenuItem!!.setVisible(false)
        }
        if (removeShortcutMenuItem != null) {
            removeShortcutMenuItem!!.setVisible(false)
        }
    }

    protected fun showMessageCard() {
        if (emptyView != null) {
            emptyView!!.visibility = View.VISIBLE
        } else if (messageBannerHelper != null) {
            // the card is wrapped in a frame with a shadow background
            emptyView =
                messageBannerHelper!!.createMessageCard(mActivity, account.info(), contentContainer)
            val container = FrameLayout(mActivity)
            container.setBackgroundResource(R.drawable.bg_gray_shadow)
            // Reached only when messageBannerHelper exists, and contentContainer must already be
            // set by then.
            contentContainer!!.addView(container)
            container.addView(emptyView)
            val margin = appContext.resources.getDimension(R.dimen.message_card_margin_sides).toInt()
            // The cast holds only because the card was first added to the FrameLayout, which gives
            // it FrameLayout params. Keep the addView call above this line.
            val layoutParams = emptyView!!.layoutParams as FrameLayout.LayoutParams
            layoutParams.setMargins(margin, margin, margin, margin)
            // From here on emptyView is the shadow frame, so later calls only toggle the frame and
            // the card is never built twice.
            emptyView = container
        }
    }

    /**
     * Reacts to sync and note broadcasts.
     */
    override fun onFragmentIntent(outerContext: Context, intent: Intent): Boolean {
        LOG.debugWithThrowable("handleSyncEvent()::start::mbExited=" + exited + " action=" + intent.action, null)

        // Every later branch relies on listAdapter being non-null, and nothing is handled once the
        // fragment has exited.
        if (exited || listAdapter == null) {
            return false
        }

        // The title is cleared for every broadcast that gets past the checks above.
        updateScreenTitle("")

        val action = intent.action
        if ("com.obnevio.action.NOTEBOOK_UPDATED" == action) {
            if (isSelectionReady() && (notebookGuid3 != null || notebookGuid != null)) {
                onAccountChangedHook()
            }
            return true
        } else if ("com.obnevio.action.SAVE_NOTE_DONE" == action && account.info().isPasswordPromptEnabled()
            && noteListAdapter!!.count == 4 && !TutorialManager.isInTutorial()
        ) {
            // Mode 1 when the account already has a password, otherwise mode 2.
            val mode = if (account.info().hasPassword()) 1 else 2
            val bundle = Bundle()
            bundle.putInt("mode", mode)
            val f = SetPasswordDialogFragment()
            f.arguments = bundle
            mActivity.showDialogFragment(f)
        }
        var skipSmartFilter = false
        when (action) {
            "com.obnevio.action.THUMBNAIL_DONE", "com.obnevio.action.SAVE_NOTE_DONE" -> {
                val noteGuid: String? = intent.getStringExtra("note_guid")

                // A missing or empty guid falls back to a full refresh.
                if (TextUtils.isEmpty(noteGuid)) {
                    onAccountChangedHook()
                    return true
                }

                // Don't handle notes of expanded groups
                if (expandedGroups[noteGuid!!] != null) {
                    return true
                }

                // The adapter's result decides whether the refresh below is replaced by the
                // delayed update.
                skipSmartFilter = listAdapter!!.handleIntent(noteGuid, intent)
            }
            "com.obnevio.action.NOTEBOOK_LOCAL_UPDATED" -> {
                val guid = intent.getStringExtra("guid")
                if (mActivity != null) {
                    val accountGuid = account.info().getDefaultNotebookGuid()
                    if (accountGuid != null && accountGuid == guid) {
                        accountFilter = intent.getStringExtra("name")
                        mActivity.runOnUiThread {
                            // The runnable may run after the fragment has detached, so it must
                            // check attachment before touching the adapter.
                            if (!isAttachedToActivity) return@runOnUiThread
                            listAdapter!!.notifyDataSetChanged()
                            updateHeaderView()
                            val view = footerView
                        }
                    }
                }
                return true
            }
            "com.obnevio.action.CHUNK_DONE" -> {
                accountChanged = true

                if (shouldShowLinkedSync() && null != mActivity) {
                    linkedNotebookGuid = account.info().getLinkedNotebookGuid()
                }

                // Refresh now only when lifecycleState is 2. Otherwise set filterRegistered so the
                // refresh happens later.
                if (lifecycleState == 2) {
                    onAccountChangedHook()
                } else {
                    filterRegistered = true
                }
                return true
            }
            "com.obnevio.action.CONTENT_DONE", "com.obnevio.action.ACTION_SNIPPET_UPDATED" -> {
                val taskGroupGuid = intent.getStringExtra("guid")
                skipSmartFilter = listAdapter!!.handleIntent(taskGroupGuid, intent)
            }
            "com.obnevio.action.NOTE_UPLOADED" -> {
                onAccountChangedHook()
                return true
            }
            "com.obnevio.action.LOGOUT_DONE.V2" -> {
                // After logout the screen is reset to FILTER_BY 8 through a new pending intent.
                accountFilter = null

                val final: Intent = Intent()
                final.setClass(mActivity.applicationContext, NoteListFragment::class.java)
                final.putExtra("FILTER_BY", 8)
                setPendingIntent(final)
                return true
            }
            "com.obnevio.action.NOTEBOOK_UPLOADED" -> {
                LOG.infoWithThrowable("tttttttt handleSyncEvent(): call onGuidUpdated", null)
                onGuidUpdated2(
                    intent.getStringExtra("old_notebook_guid"),
                    intent.getStringExtra("notebook_guid")
                )
                return true
            }
            "com.obnevio.action.NOTEBOOK_LOCAL_DELETED" -> {
                if (isSelectionReady()) {
                    val extras = intent.extras
                    if (extras != null) {
                        var list: ArrayList<String?>? = null
                        // Accepts either a list of guids or a single guid. When the deleted set
                        // holds the notebook this screen filters on, a navigation event is posted
                        // and handling stops.
                        if (extras.containsKey("notebook_guids")) {
                            list = extras.getStringArrayList("notebook_guids")
                        } else if (extras.containsKey("notebook_guid")) {
                            list = ArrayList()
                            list.add(extras.getString("notebook_guid"))
                        }

                        if (null != list) {
                            if (list.contains(filterHelper!!.getNotebookGuid())) {
                                SessionStore.setAuthToken("")
                                val homeRxBusBean = HomeRxBusBean()
                                homeRxBusBean.setIntent(EldarenIntents.createFragment2100Intent(context))
                                EventBus.getInstance().post(homeRxBusBean)
                                return true
                            }
                        }
                    }
                }
            }
            "com.obnevio.action.SHORTCUTS_UPDATED" -> {
                // Posted through the main-looper handler so the shortcut update runs on the UI
                // thread.
                uiHandler.sendEmptyMessage(7)
                return true
            }
            "com.obnevio.action.SUBSCRIPTIONS_UPDATED" -> {
                if (notebookGuid != null) {
                    var subscriptionType: FilterMode?
                    subscriptionType = null

                    val noSubscriptionGuids = intent.getStringArrayListExtra("no_subscription_guids")
                    // Precedence is: no subscription, then notification, then email and
                    // notification. A notebook absent from all three lists keeps its current
                    // subscriptionType.
                    if (noSubscriptionGuids != null && noSubscriptionGuids.contains(notebookGuid)) {
                        subscriptionType = FilterMode.NONE
                    } else {
                        val notificationGuids = intent.getStringArrayListExtra("subscription_guids")
                        if (notificationGuids != null && notificationGuids.contains(notebookGuid)) {
                            subscriptionType = FilterMode.NOTIFICATION
                        } else {
                            val notificationAndEmailGuids =
                                intent.getStringArrayListExtra("email_subscription_guids")
                            if (notificationAndEmailGuids != null && notificationAndEmailGuids.contains(notebookGuid)) {
                                subscriptionType = FilterMode.EMAIL_AND_NOTIFICATION
                            }
                        }
                    }

                    if (subscriptionType != null) {
                        // The local of the same name shadows the property, so the write needs
                        // this.
                        this.subscriptionType = subscriptionType
                    }

                    hideEmptyView()
                }
            }
            "com.obnevio.action.MESSAGE_SYNC_DONE", "com.obnevio.action.THREAD_STATE_UPDATED" ->
                if (messageBadge != null) {
                    messageBadge!!.refresh()
                }
            "com.obnevio.action.SYNC_DONE" ->
                onRefreshFailed(intent.getStringExtra("message"))
            "com.obnevio.action.ACTION_TAG_RENAME_DONE" -> if (filterHelper != null && filterHelper!!.matchesGuid(
                    intent.getStringExtra("guid")
                )
            ) {
                // Read the old name before updateScreenTitle replaces it, because updateName needs
                // both names.
                val tagOldName = screenTitle
                val tagNewName = intent.getStringExtra("EXTRA_TAG_NAME")
                updateScreenTitle(tagNewName)
                // Store the new name in the pending intent so a rebuilt screen shows it.
                pendingIntent!!.putExtra("NAME", tagNewName)
                if (ViewOptionsChecker.isTagView(viewOptions)) {
                    listAdapter!!.updateName(tagOldName, tagNewName)
                    updateHeaderView()
                }
            }
            "com.obnevio.action.TAG_DELETED" -> if (filterHelper!!.matchesGuid(intent.getStringExtra("guid"))) {
                finishActivity()
            }
            "com.obnevio.action.NOTE_UPDATED_INTERNAL" -> {
                val noteGuid = intent.getStringExtra("guid")
                skipSmartFilter =
                    listAdapter != null && listAdapter!!.handleIntent(noteGuid, intent)
            }
        }

        if (isSyncBroadcast(intent)) {
            if (intent.hasExtra("EXTRA_EMPTY_TRASH_COUNT")) {
                val trashSize = intent.getIntExtra("EXTRA_EMPTY_TRASH_COUNT", -1)
                // The default of -1 and a count of 0 both show no toast.
                if (trashSize > 0) {
                    ToastUtils.showText(
                        pluralsFormatter!!.format(
                            R.string.plural_notes_expunged, "N",
                            trashSize.toString()
                        ),
                        Toast.LENGTH_SHORT
                    )
                    if (isSpecialViewType() && Broadcaster.isAvailable(mActivity) && TabletUtils.isTablet()) {
                        val fragment = mActivity.mainFragment
                        if (fragment is SingleNoteFragment) {
                            fragment.closeNote(null, true)
                        }
                    }
                }
            }

            // Refresh unless the USN is known to be unchanged
            var currentUsn = -1
            if (intent.hasExtra("usn")) {
                currentUsn = intent.getIntExtra("usn", -1)
                // An explicit -1 or any USN other than the last one seen forces a refresh. Only a
                // repeat of lastUsn skips it. With lastUsn 12, a broadcast with usn 12 does
                // nothing, and usn 13 refreshes and stores 13. Broadcasts without a usn always
                // refresh.
                if (currentUsn == -1 || currentUsn != lastUsn) {
                    onAccountChangedHook()
                }
                lastUsn = currentUsn
            } else {
                onAccountChangedHook()
            }

            val message = intent.getStringExtra("message")
            onRefreshFailed(message)
        }

        if ("com.obnevio.action.ACTION_EMPTY_TRASH" == action) {
            onAccountChangedHook()
            return true
        }

        // With footer space, only the flag is set. Otherwise any pending message 100 is dropped
        // before a new one is queued 500 ms later, so a burst of updates collapses into one.
        if (skipSmartFilter) {
            if (hasFooterSpace) {
                fastScrollEnabled = true
            } else {
                fastScrollEnabled = false
                uiHandler.removeMessages(100)
                uiHandler.sendEmptyMessageDelayed(100, 500L)
            }

            // SAVE_NOTE_DONE continues to the refresh check below; every other skipped event stops
            // here.
            if ("com.obnevio.action.SAVE_NOTE_DONE" != action) {
                return false
            }
        }

        // Only chunks of the linked notebook shown here count
        var handleLinkedNotebook = false
        if ("com.obnevio.action.CHUNK_DONE" == action) {
            var guid: String? = null
            if (pendingIntent != null) {
                guid = pendingIntent!!.getStringExtra("LINKED_NB")
            }

            val innerGuid = intent.extras!!.getString("linked_notebook_guid")
            if (guid == null && innerGuid == null) {
                handleLinkedNotebook = true
            } else if (guid != null) {
                handleLinkedNotebook = guid.equals(innerGuid)
            }
        }

        // Search results only count for the query shown here
        if ("com.obnevio.action.SEARCH_RESULT_RECEIVED" == action) {
            val query = intent.getStringExtra("SEARCH_QUERY")
            var key: String? = null
            if (pendingIntent != null) {
                key = pendingIntent!!.getStringExtra("KEY")
            } else {
                key = mActivity.intent.getStringExtra("KEY")
            }
            // Search results count only when the query and the KEY of this screen are both
            // non-empty and equal. KEY comes from the pending intent if there is one, otherwise
            // from the activity intent.
            if (TextUtils.isEmpty(query) || TextUtils.isEmpty(key) || !query.equals(key)) {
                return false
            }
        }

        // && binds tighter than ||, so each condition applies only to the action next to it.
        if ("com.obnevio.action.SEARCH_RESULT_RECEIVED" == action || "com.obnevio.action.CHUNK_DONE" == action && handleLinkedNotebook
            || "com.obnevio.action.SAVE_NOTE_DONE" == action || "com.obnevio.action.NOTE_UPLOADED" == action
            && intent.getIntExtra("note_type", 2) == 1
        ) {
            // With footer space, the refresh is only flagged. Otherwise pending message 5 is
            // dropped before the refresh is scheduled.
            if (hasFooterSpace) {
                filterRegistered = true
            } else {
                filterRegistered = false

                LOG.infoWithThrowable("refresh()", null)

                uiHandler.removeMessages(5)
                scheduleRefresh(0, 500L, false)
            }
        }
        return false
    }

    companion object {
        protected val LOG: TaggedLogger = TaggedLogger.forClass(NoteListFragment::class.java)

        internal var sdDebugFlag: Boolean = false
    }
}
