package com.evernote.ui

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import broadcast.Broadcaster
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.gtm.tests.GtmCoreTests
import com.evernote.client.gtm.tests.GtmTestSettings
import com.evernote.help.HelpChecklistManager
import com.evernote.help.HelpTask
import com.evernote.help.SpotlightView
import com.evernote.help.TutorialDialog
import com.evernote.messages.CardActions
import com.evernote.messages.CardDialog
import com.evernote.messages.CardMessage
import com.evernote.messages.InspirationalCards
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.ListSelectionHelper
import com.evernote.ui.helper.NoteListAdapter2
import com.evernote.ui.helper.ViewOptionsDialogs
import com.evernote.ui.notebook.NotebookController
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.ui.search.SearchListener
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SkittleManager
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.util.ConnectionHelper
import com.evernote.util.DialogUtils
import com.evernote.util.TabletUtils
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeHeaderSelectBarView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.EldarenMainActivity
import engine.AccountEngine
import logging.TaggedLogger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.Volatile

class NoteListFragment : EvernoteFragment(), ListSelectionHelper.ListSelectionListener, ConnectionHelper.ConnectionListener, MessageManager.MessageListener, HelpChecklistManager.HelpListener, SearchListener, ViewOptionsDialogs.ViewOptionsSource, ProgressAsyncTask.ProgressCallback, FreshmanChecker.FreshmanListener {

    companion object {
        protected val LOG7 = TaggedLogger.forClass(NoteListFragment::class.java)
        var sDebugFlag = false
    }

    var gtmTests: GtmTestSettings? = null
    protected var helpTask: HelpTask<Void>? = null
    private lateinit var notebookController: NotebookController
    protected var skittles: SkittleController? = null
    private var headerSelectBar: HomeHeaderSelectBarView? = null

    protected var noteListAdapter: NoteListAdapter2? = null
    protected var contentLoaded = false
    lateinit var listContainer: ViewGroup
    protected var listView: ListView? = null
    protected var selectionHelper: ViewOptionsDialogs.ViewOptionAdapter? = null
    protected var actionModeEnabled = false
    protected var offlineSwitch: SwitchCompatFix? = null
    protected var skittleManager: SkittleManager? = null
    private var syncReceiver: BroadcastReceiver? = null
    protected var bannerContainer: ViewGroup? = null
    private var notebookRenamedReceiver: BroadcastReceiver? = null
    private var pendingRunnable: Runnable? = null
    var gtmTestHelper: GtmCoreTests? = null

    protected var listAdapter: GroupedListAdapter? = null
    protected val lock = Any()
    protected var exited = false
    protected var selectedPosition2 = 0
    protected var listPosition = 0
    protected var scrollOffset = 0

    protected var selectedNoteGuids = HashMap<Int,String>()

    /**
     * Bound to the main looper, so its messages are handled on the UI thread whatever thread posts
     * them.
     */
    var uiHandler: Handler = MessageHandler(this, Looper.getMainLooper())
    /**
     * Volatile so threads other than the one that shuts it down see the current reference.
     */
    @Volatile
    protected var executor: ExecutorService? = Executors.newSingleThreadExecutor()

    /**
     * Each id builds a fresh dialog. Dismiss handlers call removeDialog/betterRemoveDialog so the
     * next request for the same id builds a new one instead of reusing a cached one.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        when (id) {
            2134 -> {

                return notebookController.createNotebookDialog(false, createNotebookParams(), null)
            }
            2114 -> {
                val dialog = TutorialDialog(mActivity)
                dialog.addSpotlight(SpotlightView.SpotlightOptions(mActivity, R.id.note_list_share))
                dialog.setDismissOnOutsideTouch(false)
                dialog.setTitle(R.string.fd_share_notebook_dlg_title)
                dialog.setMessageRes(R.string.fd_share_notebook_dlg_txt)
                dialog.setDialogListener(object : TutorialDialog.HelpDialogClickListener {
                    override fun onDismiss(dialog: DialogInterface) {
                        LOG7.debugWithThrowable("onDismiss", null)
                        // Dropping the cached dialog on dismiss means the spotlight is rebuilt,
                        // not reused, if id 2114 is requested again.
                        removeDialog(2114)
                    }
                })
                return dialog
            }
            2133 -> return getAccount().getDialogFactory().createDialog(mActivity, "rglr_notebook_dialog_after_creation", gtmTestHelper, gtmTests)
            2136 -> return DialogUtils.createPaddedAlertDialogBuilder(mActivity).setTitle(R.string.max_notebooks_title).setMessage(R.string.max_notebooks_msg).setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, which -> betterRemoveDialog(id) }).create()
            2108 -> return DialogUtils.createPaddedAlertDialogBuilder(mActivity).setTitle(R.string.shortcuts_too_many_title).setMessage(R.string.shortcuts_too_many_description).setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, which -> betterRemoveDialog(id) }).create()
            // Both ids build the same card. Only 2127 also opens EldarenMainActivity when OK is
            // pressed.
            2117, 2127 -> {
                val openEldaren = id == 2127
                val cardImage = if (TabletUtils.isTablet2()) R.raw.explore_evernote_tablet else R.raw.explore_evernote_phone
                val noteCard = CardMessage(mActivity, getAccount(),
                        R.string.card_explore_evernote_for_more_title,
                        R.string.card_explore_evernote_for_more_body,
                        cardImage,
                        R.color.card_inspire_menu_bg)
                val cardDialog = CardDialog(mActivity, getAccount().getAccountInfo(), noteCard)
                // The card has no close control, so it is left through the single OK action or by
                // cancelling the dialog.
                noteCard.setCloseable(false)

                noteCard.setActions(object : CardActions.CardAction {
                    override fun onAction(action: Int): Boolean {
                        if (action == 0) {
                            if (openEldaren) {
                                val intent = Intent()
                                intent.setClass(mActivity, EldarenMainActivity::class.java)
                                intent.putExtra("FRAGMENT_ID", 3750)
                                mActivity.startActivity(intent)
                            }
                            InspirationalCards.completeExploreEvernoteDialog(mActivity)
                            cardDialog.dismiss()
                            if (!openEldaren) {
                                MessageManager.getInstance()
                                getAccount()
                            }
                        }
                        // Returns false for every action, including OK. The dialog is closed here
                        // through cardDialog.dismiss().
                        return false
                    }

                    override fun getLabel(action: Int): String? {
                        when (action) {
                            0 -> return mActivity.getString(R.string.ok)
                            else -> return null
                        }
                    }

                    // Must match the actions getLabel answers. Only action 0 has a label.
                    override fun size(): Int {
                        return 1
                    }
                })

                // Cancelling counts the same as OK, so the explore dialog is marked complete
                // either way. Cancelling never opens Eldaren.
                cardDialog.setOnCancelListener(DialogInterface.OnCancelListener { dialogInterface ->
                    InspirationalCards.completeExploreEvernoteDialog(mActivity)
                    cardDialog.dismiss()
                    MessageManager.getInstance()
                    getAccount()
                })

                return cardDialog
            }
            2118 -> {
                val cardImage = if (TabletUtils.isTablet2()) R.raw.explore_evernote_tablet else R.raw.explore_evernote_phone
                val noteCard = CardMessage(mActivity, getAccount(),
                        R.string.card_explore_evernote_later_title,
                        R.string.card_explore_evernote_for_more_body,
                        cardImage,
                        R.color.card_inspire_menu_bg)
                val cardDialog = CardDialog(mActivity, getAccount().getAccountInfo(), noteCard)
                noteCard.setCloseable(false)

                noteCard.setActions(object : CardActions.CardAction {
                    override fun onAction(action: Int): Boolean {
                        when (action) {
                            0 -> {

                                InspirationalCards.completeExploreEvernoteDialog(mActivity)
                                cardDialog.dismiss()
                                // Unlike 2117/2127, this variant also dismisses every
                                // InspirationalCards card for the account.
                                MessageManager.getInstance().dismissCards(getAccount(), InspirationalCards::class.java)
                                MessageManager.getInstance()
                                getAccount()
                            }
                        }
                        return false
                    }

                    override fun getLabel(action: Int): String? {
                        when (action) {
                            0 -> return mActivity.getString(R.string.ok)
                            else -> return null
                        }
                    }

                    override fun size(): Int {
                        return 1
                    }
                })

                cardDialog.setOnCancelListener(DialogInterface.OnCancelListener { dialogInterface ->
                    InspirationalCards.completeExploreEvernoteDialog(mActivity)
                    cardDialog.dismiss()
                    MessageManager.getInstance().dismissCards(getAccount(), InspirationalCards::class.java)
                    MessageManager.getInstance()
                    getAccount()
                })

                return cardDialog
            }
            2135 -> return AlertDialog.Builder(mActivity)
                    .setTitle(R.string.notebook_open_error)
                    .setMessage(R.string.notebook_not_found_helpful)
                    .setPositiveButton(R.string.ok,NoteListConfirmListener(this))
                    .setOnCancelListener(NoteListCancelListener(this))
                    .create()

            2132 -> return ENAlertDialogBuilder(mActivity).setMessage(R.string.you_tried_to_access_this_download_next_time).setPositiveButton(R.string.download, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    offlineSwitch?.setChecked(true)
                    betterRemoveDialog(id)
                }
            }).setNegativeButton(R.string.no_thanks, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    betterRemoveDialog(id)
                }
            }).create()


            2137 -> {
                // The builder's layout is replaced below by a separately inflated copy. The click
                // listener is attached to that copy, which is the view actually shown.
                val dialog = AlertDialog.Builder(mActivity).setView(R.layout.note_feeds_dialog).create()
                // A transparent window background lets the custom layout's own shape show instead
                // of the default dialog frame.
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                val dialogParentLayout = LayoutInflater.from(context)
                        .inflate(R.layout.note_feeds_dialog, null, false)
                val logo: ImageView = dialogParentLayout.findViewById(R.id.logo)
                dialogParentLayout.setOnClickListener(OpenEldarenClickListener(this@NoteListFragment,dialog))
                dialog.setView(dialogParentLayout)
                return dialog
            }
            2103 -> return createDeleteNotesDialog()

        }
        return super.onCreateDialog(id)
    }

    /**
     * Returns null if the adapter is gone or if building the dialog throws. Callers get no dialog
     * in either case.
     */
    private fun createDeleteNotesDialog(): AlertDialog? {
        val helper = noteListAdapter
        if (helper == null) {
            LOG7.errorWithThrowable("createDeleteNotesDialog - mEntityHelper is null; aborting", null)
            return null
        }
        try {
            val builder = ENAlertDialogBuilder(mActivity)
            var message: String? = null
            var title: String? = null
            // The title names the note only when exactly one note is selected. Any other count,
            // including zero, uses the plural text with that count.
            if (selectedNoteGuids.size == 1) {
                // With one entry, the map's only key is the value passed to helper.getTitle.
                val selectedNoteData = selectedNoteGuids.entries.iterator().next()
                val noteItem = helper.getTitle(selectedNoteData.key)
                title = mActivity.getResources().getString(R.string.delete_note,
                        noteItem);
                message = mActivity.getResources().getString(
                        R.string.delete_note_confirmation)
            } else {
                title = mActivity.getResources().getString(
                        R.string.delete_multiple_note, selectedNoteGuids.size)
                message = mActivity.getResources().getString(
                        R.string.delete_notes_confirmation)
            }
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(R.string.ok, NoteListDeleteListener(this))
            builder.setNegativeButton(R.string.cancel, DeleteNotesCancelListener(this))

            return builder.create()
        } catch (e: Exception) {
            LOG7.errorWithThrowable("createDeleteNotesDialog - couldn't show Note List Delete Confirm Dialog: ", e)
            return null
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = createView(inflater, container, savedInstanceState, TabletUtils.isTablet2())
        addHeaderLayouts()
        setupListView()

        // The free-trial task runs only if it was never shown and the app is offline. post()
        // defers it until listContainer is attached and laid out.
        if (!Pref.freeTrialShown.value()) {
            if (Evernote.isOffline()) {
                listContainer.post(NoteListFreeTrialTask(this@NoteListFragment))
            }
        }

        // Without a FILTER_BY extra, or without a pending intent, the filter defaults to 4.
        val filterBy = if (pendingIntent != null && pendingIntent!!.hasExtra("FILTER_BY"))
            pendingIntent!!.getIntExtra("FILTER_BY", 4)
        else
            4

        // Skittles are set up only inside DrawerNoteListActivity and only for a non-secondary
        // filter. Otherwise the skittles field is left unchanged.
        if (mActivity is DrawerNoteListActivity && !isSecondaryAction(filterBy)) {
            val manager = skittleManager
            if (manager != null && manager.getController(this) != null) {
                skittles = manager.getController(this)
                skittles!!.setClickListener(skittleClickListener)
                // Restores state from savedInstanceState, which is null on a first creation.
                skittles!!.restoreState(savedInstanceState)
            }
        }

        return v
    }



    override fun onDestroy() {
        // Each receiver is unregistered at most once and then nulled. A failure is logged so the
        // teardown below still runs.
        try {
            if (mActivity != null && syncReceiver != null) {
                (mActivity as EvernoteFragmentActivity).unregisterReceiver(syncReceiver)
                syncReceiver = null
            }
            if (mActivity != null && notebookRenamedReceiver != null) {
                (mActivity as EvernoteFragmentActivity).unregisterReceiver(notebookRenamedReceiver)
                notebookRenamedReceiver = null
            }
        } catch (e: Exception) {
            LOG7.errorWithThrowable(e, e)
        }

        // Teardown runs under the same lock as other users of these fields. Setting exited here
        // means code that checks it under the lock sees the fragment as gone before the adapters
        // are released.
        synchronized(lock) {
            // Drops pending messages 100 and 5 so none are handled after the adapters are cleared.
            uiHandler.removeMessages(100)
            uiHandler.removeMessages(5)
            exited = true
            if (listAdapter != null) {
                listAdapter!!.clear()
                listAdapter = null
            }
            if (noteListAdapter != null) {
                noteListAdapter!!.close()
                setListAdapter(null)
            }
            if (listView != null) {
                listView!!.adapter = null
            }
            if (executor != null) {
                scrollOffset = 0
                // shutdownNow interrupts a running task and discards queued ones. The executor
                // reference is kept, so it must not be given new work after this.
                executor!!.shutdownNow()
            }
            super.onDestroy()
        }

        // The help task is cancelled outside the lock, after super.onDestroy.
        if (helpTask != null) {
            helpTask!!.cancel()
            helpTask = null
        }

        // Releases the AccountEngine instance as the last step of destruction.
        AccountEngine.getInstance().release()
    }

    override fun onDestroyView() {
        // Reset so content is loaded again when the view is recreated.
        contentLoaded = false
        // The view-bound references are cleared so they do not outlive the destroyed view.
        bannerContainer = null
        pendingRunnable = null
        headerSelectBar = null

        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        if (mActivity != null) {
            // Tells listeners the fragment has detached. It is sent only while mActivity is still
            // set.
            Broadcaster.send(mActivity, Intent("NOTE_LIST_FRAGMENT_DETACHED"))
        }
    }


}
