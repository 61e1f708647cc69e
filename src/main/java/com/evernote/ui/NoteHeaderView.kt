/*
 * Builds the header of a note screen: it inflates a phone or tablet layout and wires up the title
 * field, the notebook or workspace label, the tag controls, the sharing state, a portrait fragment
 * for collaborators and a reminder popup. refreshSharing reads the shared count and co-space id
 * from VelviTraDbHelper. A non-empty id goes to VelviTraRequestManager, and an empty one queues a
 * note sync through NoteMessageQueue. A main-thread Single then re-applies the tag views, the
 * controls and the header. isDeleted, permissions and moveState together decide which controls are
 * enabled. setReminderMenuItemClickListener must run before updateReminderMenu or
 * dismissReminderMenu.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.FragmentActivity
import com.evernote.android.ce.event.UserInfo
import com.evernote.client.AbstractAccount
import com.evernote.client.MessageSyncService
import com.evernote.help.ClickThrottle
import com.evernote.note.Reminder
import com.evernote.Pref.ABTestSettings
import com.evernote.ui.helper.NoteListAdapter
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.note.NoteRtePortraitFragment
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.widget.EvernoteEditText
import com.evernote.ui.widget.EvernoteTextView
import com.evernote.util.HandlerUtils
import com.evernote.util.LocaleUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils.isEmptyText
import com.evernote.util.TabletUtils
import com.evernote.util.TimeUtils
import com.google.android.exoplayer2.util.MixedUtils
import com.obnevio.velvitra.dbhelperwrapper.VelviTraDbHelper
import com.obnevio.velvitra.request.VelviTraRequestManager
import com.obnevio.eldaren.R
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.rxbus.RxBusSubscribe
import controls.ViewGroupController
import bus.RxBus
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.single.SingleCreate
import java.text.SimpleDateFormat
import logging.TaggedLogger
import msgqueue.NoteMessageQueue
import tiers.NoteMetadata
import share.NoteType
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.plugins.RxJavaPlugins
import app.rx.RxSchedulers
import messagestore.MessageAttachment as SyncItem
import messagestore.ContextType as SyncItemType
import space.SpaceNoteHelper
import velvitra.VelviTraRepository

@SuppressLint("ViewConstructor")
open class NoteHeaderView(
    activity: Activity,
    fragment: EvernoteFragment?,
    account: AbstractAccount,
    listener: View.OnClickListener
) : NoteMetaView(activity, fragment, account) {

    /**
     * Set through setIsDeletedNote. When true it disables both controllers, blocks the tag views
     * and stops refreshSharing before its main-thread refresh step.
     */
    private var isDeleted = false
    /**
     * Written by SharedCountConsumer and fetchValidSharedPrivilegeList, which both clamp it to
     * zero or more and call fragment.refreshOnStart only when the value changes.
     */
    private var sharedMemberCount = 0

    /**
     * Read by updateControls, where a non-null value can disable the notebook controller; the
     * refresh callback in refreshSharing resets it to null.
     */
    private var moveState: NoteMetadata? = null

    /**
     * SharedNoteConsumer sets this to false when the note has no co-space id.
     */
    var refreshPending = false

    /** Set by VelviTraNoteCheckCallback from the note's co-space state. */
    @JvmField
    var velviTraNote = false
    var velviTraNoteStatus = 0
    /**
     * Chooses between the smart tag view and the plain tag button whenever updateTagViews shows
     * the tags.
     */
    private var smartTagMode = false
    /**
     * Holds only the most recent refresh subscription; refreshSharing disposes it before
     * subscribing again, so an older callback cannot run after a newer request.
     */
    private var mCompositeDisposable: Disposable? = null

    /**
     * Stays null until setFetchValidSharedCallBack runs; while it is null, privilege-list events
     * skip the delayed fragment refresh.
     */
    private var mCallBack: FetchCallback? = null

    /**
     * Stays null until setReminderMenuItemClickListener builds it; updateReminderMenu and
     * dismissReminderMenu dereference it with !!.
     */
    private var mReminderMenu: PopupMenu? = null

    init {
        SimpleDateFormat("MMM dd\nyyyy", LocaleUtils.getCurrentLocale())
        SimpleDateFormat("MMM\ndd", LocaleUtils.getCurrentLocale())
        SimpleDateFormat("MMM dd yyyy", LocaleUtils.getCurrentLocale())
        SimpleDateFormat("MMM dd", LocaleUtils.getCurrentLocale())
    }

    /**
     * One throttle is shared by the graph, link and tag click wrappers, so an accepted click on
     * any of them can drop a click on another inside the same window.
     */
    private val throttle = ClickThrottle(1000L)
    /**
     * Stays true until a privilege list with at least one membership names a different sharer.
     */
    private var sharedByCurrentUser = true

    // Only logs on subscription; errors are forwarded to the subscriber.
    private val mRefreshObservable: Single<RefreshSignal> =
        RxJavaPlugins.onAssembly(SingleCreate(SingleOnSubscribe { e: SingleEmitter<RefreshSignal> ->
            try {
                logger.debugWithThrowable("mRefreshObservable.call()", null)
                e.onSuccess(RefreshSignal())
            } catch (t: Exception) {
                e.tryOnError(t)
            }
        }))
            .subscribeOn(RxSchedulers.computationScheduler())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Assigned in the init block at the end of the class, which Kotlin runs after every property
     * initializer above it.
     */
    private val titleEdit: EvernoteEditText
    private val alignmentStub: View?
    private val vocabularyCard: LinearLayout
    private val portraitFrame: FrameLayout
    private var portraitFragment: NoteRtePortraitFragment? = null

    private val locationThumbnail: ImageView
    private val businessName: TextView
    private val businessViews: Array<View?>
    private val tagButton: EvernoteTextView
    private val smartTag: FrameLayout
    private val tagCount: TextView
    protected val notebookInfo: View?
    private val sharedNoteLabel: TextView?
    private val graphEnterLabel: TextView
    private val linkEnterLabel: TextView
    private val notebookInfoController: ViewGroupController
    private val tagController: ViewGroupController
    /**
     * Returns true only for a co-space note the user cannot edit. A missing lookup result counts
     * as false. It caches a looked-up velviTraId in the field. The blockingFirst() calls block the
     * calling thread until each lookup yields.
     */
    private fun shouldShowSharing(): Boolean {
        var hasShared = SpaceNoteHelper().isSpaceNote(noteGuid).blockingFirst(false)
        if (!TextUtils.isEmpty(velviTraId) || hasShared) {
            if (TextUtils.isEmpty(velviTraId)) {
                velviTraId = SpaceNoteHelper().getSpaceId(noteGuid).blockingFirst() as String?
            }
            hasShared = VelviTraRepository().observeCanEdit(velviTraId).blockingFirst(false)
            return !hasShared
        } else {
            return false
        }
    }

    private fun isPermissionBlocked(permissions: NotePermissions?): Boolean {
        // A null permissions object counts as blocked here. For example, a live, undeleted note
        // whose permissions are still null returns true.
        val blocked = noteCursor == null || isDeleted || permissions == null || permissions.cannotEditTags || permissions.cannotEdit
        return blocked
    }

    private fun updateControls() {
        val permissions = permissions
        val moveState = moveState
        // Unlike isPermissionBlocked, a null permissions object does not disable anything here:
        // move is refused only for a deleted note, a missing notebookInfo view, an explicit
        // cannotMove flag or a move state that forbids it.
        notebookInfoController.setEnabled(
            !(isDeleted || notebookInfo == null || permissions != null && permissions.cannotMove
                    || moveState != null && moveState.isNoCanMoveNote())
        )
        // Tags are enabled when the note is not deleted and no permissions are set, or when the
        // permissions allow tag edits.
        tagController.setEnabled(!isDeleted && (permissions == null || !permissions.cannotEditTags))
    }

    protected fun throttleClick(): Boolean {
        // The return value is inverted: true means drop the click. A dropped click does not call
        // markClicked.
        if (!throttle.canClick()) {
            return true
        }
        throttle.markClicked()
        return false
    }

    fun isInteractive(): Boolean {
        // Reads isPublicSharedNote from NoteMetaView.
        return isPublicSharedNote
    }

    val isSharedByCurrentUser: Boolean
        get() = sharedByCurrentUser

    fun refreshSharing() {
        val dbHelper = VelviTraDbHelper.INSTANCE
        // This runs even when noteGuid is null or the note is deleted. Only the co-space id lookup
        // below checks for an empty guid.
        dbHelper.getSharedCount(noteGuid)
            .subscribe(SharedCountConsumer(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())

        if (!TextUtils.isEmpty(noteGuid)) {
            dbHelper.getVelviTraId(noteGuid)
                .subscribe(SharedNoteConsumer(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        }

        // The two database reads above have already started. Only the main-thread refresh is
        // skipped here.
        if (isDeleted || noteGuid == null) {
            return
        }
        if (mCompositeDisposable != null) {
            mCompositeDisposable!!.dispose()
        }
        // Because mRefreshObservable subscribes on the computation scheduler and observes on the
        // main thread, this lambda updates views on the main thread once the signal arrives.
        mCompositeDisposable = mRefreshObservable.subscribe { shouldRefresh: RefreshSignal?, t: Throwable? ->
            if (t != null) {
                logger.errorWithThrowable(
                    "mRefreshObservable.onErrorResumeNext() Failed to refresh sharing",
                    t
                )
                return@subscribe
            }
            logger.debugWithThrowable("mRefreshObservable.apply(): shouldRefresh:false", null)
            // Tags are hidden when the note is blocked, but they are not made visible here when it
            // is not blocked. onTagsUpdated does that.
            if (isPermissionBlocked(permissions)) {
                updateTagViews(GONE)
            }
            // Clearing the move state before updateControls means the notebook controller is
            // decided only by the deleted flag, the view and the permissions.
            moveState = null
            updateControls()
            refreshVelviTraHeader()
            invalidate()
            if (fragment != null) {
                fragment!!.refreshOnStart()
            }
        }
    }

    /**
     * handle the display of the tag controller based on the given visibility flag
     *
     * @param visibility
     */
    protected fun updateTagViews(visibility: Int) {
        // The controller's visibility covers the tag button, the count and the smart tag. The
        // lines below then pick which of the button and the smart tag shows.
        tagController.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            // When the tags are visible, exactly one of smartTag and tagButton shows. For example,
            // with smartTagMode true the smart tag is VISIBLE and the button is GONE.
            smartTag.setVisibility(if (smartTagMode) View.VISIBLE else View.GONE)
            tagButton.setVisibility(if (smartTagMode) View.GONE else View.VISIBLE)
        } else {
            // When hiding, only smartTag is forced GONE. tagButton keeps its own visibility behind
            // the hidden controller.
            smartTag.setVisibility(View.GONE)
        }
    }

    //判断是否可以显示共享相关的图标
    fun canShowSharing(permissions: NotePermissions?): Boolean {
        // A blocked note returns true without any lookup. Otherwise the result is whatever
        // shouldShowSharing gives, which blocks the calling thread.
        return if (isPermissionBlocked(permissions)) {
            true
        } else shouldShowSharing()
    }

    fun updateReminderMenu(reminder: Reminder) {
        // Throws if setReminderMenuItemClickListener has not been called yet.
        val menu = mReminderMenu!!.menu
        // Mark as done and clear are offered only for a pending reminder. The set-date item's
        // title switches to change_date once a date exists.
        menu.findItem(R.id.mark_as_done).isVisible = reminder.isPending()
        menu.findItem(R.id.clear_reminder).isVisible = reminder.isPending()
        menu.findItem(R.id.set_date).setTitle(
            if (reminder.hasDate()) R.string.change_date else R.string.set_date
        )
        mReminderMenu!!.show()
    }

    /**
     * Set notebook info and refresh the header.
     *
     * @param newNotebookName
     */
    fun setNoteInfo(
        account: AbstractAccount?, newNotebookGuid: String?, newNotebookName: String?,
        newWorkspaceName: String?, isLinked: Boolean, layoutFlag: Int
    ) {
        // A null guid keeps the previous notebookGuid. The name and workspace fields are
        // overwritten even with null, and an empty name hides the notebook row in
        // refreshVelviTraHeader.
        if (newNotebookGuid != null) {
            notebookGuid = newNotebookGuid
        }
        notebookName = newNotebookName
        workspaceName = newWorkspaceName
        isLinkedNotebook = isLinked
        this.account = account
        // refreshVelviTraHeader reads this flag: any non-zero value picks the redesign notebook
        // icon.
        this.unusedLayoutFlag = layoutFlag
        refreshVelviTraHeader()
    }

    @SuppressLint("SetTextI18n")
    override fun onTagsUpdated() {
        // Leaves the views unchanged when tagList is null.
        val tags = tagList ?: return
        if (isPermissionBlocked(permissions)) {
            updateTagViews(GONE)
            return
        }
        updateTagViews(VISIBLE)
        val numTags = tags.size
        val textResId: Int
        // For example, with 3 tags the button is selected, shows puck_tag_new_edited and the count
        // badge reads "3". With 0 tags the badge is cleared and hidden.
        if (numTags > 0) {
            tagButton.setSelected(true)
            textResId = R.string.puck_tag_new_edited
            tagCount.setText("" + numTags)
            tagCount.setVisibility(VISIBLE)
            tagCount.setSelected(true)
        } else {
            tagButton.setSelected(false)
            textResId = R.string.puck_tag_new
            tagCount.setText("")
            tagCount.setVisibility(GONE)
            tagCount.setSelected(false)
        }

        if (context != null) {
            tagButton.setText(context.getString(textResId))
        }

        // This repeats the co-space check from shouldShowSharing after the tags have been shown. A
        // co-space note the user cannot edit ends with the tags GONE. Each blockingFirst call
        // blocks the calling thread.
        var hasShared = SpaceNoteHelper().isSpaceNote(noteGuid).blockingFirst(false)
        if (!TextUtils.isEmpty(velviTraId) || hasShared) {
            if (TextUtils.isEmpty(velviTraId)) {
                velviTraId = SpaceNoteHelper().getSpaceId(noteGuid).blockingFirst() as String?
            }
            hasShared = VelviTraRepository().observeCanEdit(velviTraId).blockingFirst(false)
            if (!hasShared) {
                updateTagViews(GONE)
                return
            }
        }
    }

    /**
     * Carries no data. Its arrival alone tells the refreshSharing subscriber to re-apply the view
     * state.
     */
    private class RefreshSignal

    /**
     * Has no members. fetchValidSharedPrivilegeList casts the stored callback to
     * NewNoteHeaderListener before using it.
     */
    interface FetchCallback

    @RxBusSubscribe
    @Keep
    fun fetchValidSharedPrivilegeList(bean: FetchValidSharedPrivilegeList) {
        // Only a code equal to 200 with non-null data is processed. Any other event is ignored.
        if (bean.getCode() == 200) {
            bean.getData()
                ?.let {
                    val newSize = it.memberships
                        .size
                    if (it.memberships
                            .isEmpty()
                    ) {
                        // An empty membership list counts as shared by the current user. Otherwise
                        // the first membership's sharerUserId is compared with the current
                        // account's userId turned into a string.
                        sharedByCurrentUser = true
                    } else {
                        sharedByCurrentUser = TextUtils.equals(
                            it.memberships[0]
                                .sharerUserId,
                            ServiceLocator.accountManager().getAccount()
                                .userId
                                .toString()
                        )
                    }
                    if (mCallBack != null) {
                        logger.debugWithThrowable(
                            "###### fetchValidSharedPrivilegeList newSize = $newSize",
                            null
                        )
                        // mCallBack must be a NewNoteHeaderListener, or this cast throws
                        // ClassCastException. The shared count is refreshed on that fragment's
                        // handler 1000 ms later, not at once.
                        val newNoteFragment = (mCallBack as NewNoteHeaderListener).noteFragment
                        NewNoteFragment.LOGGER.debug(
                            "##### setFetchValidSharedCallBack sharedCount ==== $newSize"
                        )
                        newNoteFragment.mHandler.postDelayed(SharedCountRefreshTask(newNoteFragment), 1000L)
                    }
                    // For example, a stored count of 1 and 3 memberships sets the count to 3 and
                    // refreshes the fragment. An equal size does nothing.
                    if (newSize != sharedMemberCount) {
                        sharedMemberCount = if (newSize > 0) newSize else 0
                        fragment?.refreshOnStart()
                    }
                }
        }
    }

    override fun applyTags(tags: ArrayList<String>?) {
        // Stores the list first so that onTagsUpdated renders the new tags.
        tagList = tags
        onTagsUpdated()
    }

    override fun onDataLoaded() {
        val noteCursor = noteCursor
        val permissions = permissions
        // shouldShowSharing comes last in the || chain, so its blocking lookups run only when
        // every earlier check is false. When the whole condition is false, the labels keep their
        // current visibility.
        if (noteCursor == null || permissions == null || permissions.cannotEditTags
            || permissions.cannotEdit || !MixedUtils.isKnowledgeGraphEnabled()
            || NoteType.EXCLUDED_PRIMARY.key == sourceData.key || NoteType.EXCLUDED_SECONDARY.key == sourceData.key || shouldShowSharing()
        ) {
            if (!MixedUtils.isKnowledgeGraphEnabled()) { //如果功能没有开启，则隐藏入口
                graphEnterLabel.visibility = GONE
                linkEnterLabel.visibility = GONE
            } else {
                graphEnterLabel.visibility = GONE
                linkEnterLabel.visibility = GONE
            }
        }
    }

    /** Hides the co-space icon and badge of a note that is in no co-space. */
    fun hideVelviTraView() {
        velviTraIcon?.visibility = GONE
        velviTraBadge?.visibility = GONE
    }

    override fun refreshVelviTraHeader() {
        // Both flags treat empty text as absent. isEmptyText decides what counts as empty.
        val showNotebook = !isEmptyText(notebookName)
        val showWorkSpace = !isEmptyText(workspaceName)
        if (showNotebook) {
            val notebookDrawable = R.drawable.vd_and_nav_spaces
            // The workspace name and the spaces icon are used only when a workspace name exists
            // and the notebook helper reports this notebook as a workspace notebook. Otherwise the
            // notebook name is shown.
            if (showWorkSpace && account
                    .getNotebookHelper()
                    .isWorkspaceNotebook(notebookGuid, isLinkedNotebook)
            ) {
                locationThumbnail.setImageResource(notebookDrawable)
                notebookNameView.setText(workspaceName)
            } else {
                locationThumbnail.setImageResource(if (unusedLayoutFlag != 0) R.drawable.redesign_vd_notebook else notebookDrawable)
                notebookNameView.setText(notebookName)
            }
            locationThumbnail.visibility = VISIBLE
            notebookNameView.visibility = VISIBLE
        } else {
            locationThumbnail.visibility = GONE
            notebookNameView.visibility = GONE
        }
        // The shared-note label shows exactly when there is no notebook name to show.
        sharedNoteLabel?.visibility = if (showNotebook) GONE else VISIBLE
        // && binds tighter than ||, so the stub shows when the account is invalid and there is no
        // workspace, or when the shared label is showing. For example, an empty notebook name
        // makes the label VISIBLE, and then the stub is VISIBLE too.
        alignmentStub?.visibility =
            if (account.isInvalid
                && !showWorkSpace || sharedNoteLabel!!.visibility != GONE
            ) VISIBLE else GONE
        // The business name and its divider show only for a notebook without a workspace on an
        // account whose isInvalid is true. The name text is set only in that case.
        val businessButtonVisibility =
            if (showNotebook && !showWorkSpace && account.isInvalid) VISIBLE else GONE
        if (businessButtonVisibility == VISIBLE) {
            businessName.text = account.accountInfo.getBusinessName()
        }
        for (v in businessViews) {
            v?.visibility = businessButtonVisibility
        }
    }

    fun showCollaborators(portraitList: List<UserInfo>, noteGuid: String) {
        // portraitFragment is created only when the context was a FragmentActivity during init.
        // Otherwise this call only logs.
        if (portraitFragment != null) {
            portraitFragment!!.updatePortraits(portraitList, noteGuid)
        } else {
            logger.errorWithThrowable(
                "!!!!NoteHeaderView showCollaborators fragment maybe is null or is not added",
                null
            )
        }
    }

    fun setSmartTagMode(inEnable: Boolean) {
        smartTagMode = inEnable
        // Re-applies the tag layout, using the tag button's current visibility as the requested
        // visibility.
        updateTagViews(tagButton.getVisibility())
    }

    fun setFetchValidSharedCallBack(callback: FetchCallback?) {
        mCallBack = callback
    }

    /**
     * Set if this note is deleted.
     *
     * @param inIsDeleted True if this is a note that's in the Trash
     */
    fun setIsDeletedNote(inIsDeleted: Boolean) {
        isDeleted = inIsDeleted
        // Updates the controls at once on the calling thread, while setPermissions posts its
        // update.
        updateControls()
    }

    fun setJalnoLixClickListener(listener: View.OnClickListener) {
        // The throttle is checked on every click. A click inside the throttle window never reaches
        // the given listener.
        graphEnterLabel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!throttleClick()) {
                    listener.onClick(v)
                }
            }
        })
    }

    fun setNoteLinkClickListener(listener: View.OnClickListener) {
        linkEnterLabel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!throttleClick()) {
                    listener.onClick(v)
                }
            }
        })
    }

    fun setPermissions(permissions: NotePermissions?) {
        // The field changes at once, but updateControls runs later through HandlerUtils.post.
        this.permissions = permissions
        HandlerUtils.post(Runnable { updateControls() })
    }

    fun setReminderMenuItemClickListener(clickListener: PopupMenu.OnMenuItemClickListener?) {
        // Each call builds a new popup anchored to the notebook name view, which replaces any
        // earlier menu and its listener.
        mReminderMenu = PopupMenu(activity, notebookNameView)
        mReminderMenu!!.inflate(R.menu.note_info_reminder_menu)
        mReminderMenu!!.setOnMenuItemClickListener(clickListener)
    }

    fun setTagButtonClickListeners() {
        tagController.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!throttleClick()) {
                    // tagClickListener comes from NoteMetaView. It goes through the same shared
                    // throttle as the other click wrappers.
                    tagClickListener.onClick(v)
                }
            }
        })
    }

    fun dismissReminderMenu() {
        mReminderMenu!!.dismiss()
    }

    fun getSharedMemberCount(): Int {
        // Returns the same value as memberCount.
        return sharedMemberCount
    }

    val memberCount: Int
        get() = sharedMemberCount

    /** Whether the note reaches recipients other than the user, alone or through its notebook. */
    val isSharedWithOthers: Boolean
        get() = shareRecipientFlags.isNotEmpty()

    /** Shows the note of helper, with the permissions and workspace name that arguments carry. */
    fun bind(helper: NoteListAdapter?, arguments: Intent?, result: Intent?) {
        loadFromIntent(helper, arguments, result)
    }

    /** The message item of the note guid titled title, which knows the shard of the note's notebook. */
    fun resolveNotebook(account: AbstractAccount, guid: String?, title: String?): SyncItem {
        val message: SyncItem = MessageSyncService.SyncAttachment()
        message.setGuid(guid)
        message.setTitle(title)
        message.setType(SyncItemType.NOTE)
        // The message is queued under the note guid before it is returned. queueNoteSync then
        // reads its shard id.
        account.getMessageUtil().queue(message, guid)
        return message
    }

    fun getTitleText(): String? {
        val titleEditable = titleEdit.text
        // A null or empty title falls back to untitled_note. Whitespace-only text is returned as
        // it is.
        if (titleEditable == null) {
            return context.getString(R.string.untitled_note)
        } else if (TextUtils.isEmpty(titleEditable.toString())) {
            return context.getString(R.string.untitled_note)
        }
        return titleEditable.toString()
    }

    fun getTitleEdit(): EvernoteEditText {
        return titleEdit
    }

    val notebookNameLabel: TextView
        get() = notebookNameView

    fun getPortraitFrame(): FrameLayout {
        return portraitFrame
    }

    fun getGraphEnterId(): Int {
        return graphEnterLabel.id
    }

    fun getVocabularyCard(): LinearLayout {
        return vocabularyCard
    }

    /** Takes the note's shared member count; the fragment refreshes when it changed. */
    internal class SharedCountConsumer(val view: NoteHeaderView) : Consumer<Int> {
        override fun accept(count: Int) {
            if (count != view.sharedMemberCount) {
                // Negative counts are stored as 0. The refresh runs only when the incoming count
                // differs from the stored one.
                view.sharedMemberCount = if (count > 0) count else 0
                view.fragment?.refreshOnStart()
            }
        }
    }

    internal class SharedNoteConsumer(val view: NoteHeaderView) :
        Consumer<String?> {
        @Throws(Exception::class)
        override fun accept(s: String?) {
            // A non-empty co-space id hands the note to VelviTraRequestManager, which is created on
            // first use. An empty one clears refreshPending and queues a sync instead.
            if (!TextUtils.isEmpty(s)) {
                if (VelviTraRequestManager.getInstance() == null) {
                    synchronized(VelviTraRequestManager::class.java) {
                        VelviTraRequestManager.setInstance(VelviTraRequestManager())
                    }
                }
                VelviTraRequestManager.getInstance()!!.checkNote(s,
                    VelviTraNoteCheckCallback(this
                    )
                )
                return
            }

            view.refreshPending = false
            queueNoteSync(view)
        }
    }

    companion object {
        protected val logger = TaggedLogger.forName("NoteHeaderView")

        /** queue sync to message server
         */
        @JvmStatic
        internal fun queueNoteSync(view: NoteHeaderView) {
            // Creates the queue singleton on first use, then takes it with !!.
            if (NoteMessageQueue.getInstance() == null) {
                synchronized(NoteMessageQueue::class.java) {
                    NoteMessageQueue.setInstance(NoteMessageQueue())
                }
            }
            val queue = NoteMessageQueue.getInstance()!!
            // guid and fromGuid both come from view.noteGuid. The enqueue pairs that guid with the
            // shard id of the message that resolveNotebook builds and queues.
            val guid = view.noteGuid
            val account = ServiceLocator.accountManager().getAccount()
            val fromGuid = view.noteGuid
            val title = view.noteTitle
            val message = view.resolveNotebook(account, fromGuid, title)
            queue.enqueue(guid, message.getShardId())
        }
    }

    init {
        val timeFormatFlag = TimeUtils.TIME_FORMAT_FLAG
        if ("24" == Settings.System.getString(activity.contentResolver, Settings.System.TIME_12_24)) {
            SimpleDateFormat("HH:mm", LocaleUtils.getCurrentLocale())
        } else if (TabletUtils.isTablet()) {
            SimpleDateFormat("h:mm a", LocaleUtils.getCurrentLocale())
        } else {
            SimpleDateFormat("h:mm\na", LocaleUtils.getCurrentLocale())
        }
        val tablet = TabletUtils.isTablet()
        val inflater = this.activity.layoutInflater
        // inflate with a non-null root attaches the layout to this view and returns the root, so
        // headerView is this view itself.
        val headerView = if (tablet) {
            inflater.inflate(R.layout.note_header_layout_tablet, this)
        } else {
            inflater.inflate(R.layout.note_header_layout, this)
        }
        notebookNameView = headerView.findViewById(R.id.notebook_name)
        titleEdit = headerView.findViewById(R.id.title)
        vocabularyCard = headerView.findViewById(R.id.go_vocabulary_card)
        portraitFrame = headerView.findViewById(R.id.portraitFrame)
        // The portrait fragment is added only when the context is a FragmentActivity. It learns
        // that it shows a history note when the hosting fragment is a VersionDetailFragment.
        // commitAllowingStateLoss lets the transaction commit even after the activity has saved
        // its state.
        if (context is FragmentActivity) {
            val isHistoryNote = this.fragment is VersionDetailFragment
            val newPortraitFragment = NoteRtePortraitFragment()
            val argument = Bundle()
            argument.putBoolean("EXTRA_IS_HISTORY_NOTE", isHistoryNote)
            newPortraitFragment.setArguments(argument)
            portraitFragment = newPortraitFragment
            (context as FragmentActivity).supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.portraitFrame,
                    newPortraitFragment
                )
                .commitAllowingStateLoss()
        }
        val titleFontOffset = ABTestSettings.TITLE_FONT_OFFSET
        // A positive offset sets the title size to offset + 10 sp. For example, an offset of 6
        // gives 16 sp, and 0 or less keeps the size from the layout.
        if (titleFontOffset.value() > 0) {
            titleEdit.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                (titleFontOffset.value() + 10).toFloat()
            )
        }
        // alignmentStub, sharedNoteLabel and the graph and link labels are looked up on this view.
        // The stub and the shared label are nullable, and refreshVelviTraHeader null-checks them.
        alignmentStub = findViewById(R.id.alignment_stub)
        val notebookFontOffset = ABTestSettings.NOTEBOOK_FONT_OFFSET
        // The same offset + 10 sp rule as the title applies to the notebook name.
        if (notebookFontOffset.value() > 0) {
            notebookNameView
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    (notebookFontOffset.value() + 10).toFloat()
                )
        }
        locationThumbnail = headerView.findViewById(R.id.note_location_thumbnail)
        businessName = headerView.findViewById(R.id.business_name)
        // refreshVelviTraHeader shows or hides these two views together.
        businessViews = arrayOf<View?>(
            businessName,
            headerView.findViewById(R.id.business_name_divider)
        )
        tagButton = headerView.findViewById(R.id.tag_button)
        smartTag = headerView.findViewById(R.id.smart_tag)
        tagCount = headerView.findViewById(R.id.tag_count)
        notebookInfo = headerView.findViewById(R.id.notebook_info)
        notebookInfoController = ViewGroupController()
        notebookInfoController.attach(notebookInfo)
        notebookInfoController.setIconView(locationThumbnail)
        tagController = ViewGroupController()
        // The tag controller groups the button, the count and the smart tag, with the button as
        // its icon. The notebook controller wraps notebookInfo with the location thumbnail as its
        // icon.
        tagController.attachAll(tagButton, tagCount, smartTag)
        tagController.setIconView(tagButton)
        sharedNoteLabel = findViewById(R.id.shared_note)
        graphEnterLabel = findViewById(R.id.note_graph_enter)
        linkEnterLabel = findViewById(R.id.note_link_enter)
        titleEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Deletes run from the end so the indices still to be checked never shift. For
            // "a\n\nb", deleting index 2 and then index 1 leaves "ab"; a forward pass would step
            // past the second newline after the first delete shifted it down. Each delete fires
            // this watcher again, and that pass may remove the remaining newlines, so indices past
            // the shortened text are skipped.
            override fun afterTextChanged(s: Editable) {
                //remove every \n from the title.
                //do this from the end, or everything else will show up wrong.
                var i = s.length - 1
                while (i >= 0) {
                    if (i < s.length && s[i] == '\n') {
                        s.delete(i, i + 1)
                    }
                    i--
                }
            }
        })
        // Turning off horizontal scrolling with a very high line limit lets a long title wrap
        // across many lines, even though the watcher strips typed newlines.
        titleEdit.setHorizontallyScrolling(false)
        titleEdit.setMaxLines(10000)
        // The listener is attached now, but the controller stays disabled until updateControls
        // enables it.
        notebookInfoController.setOnClickListener(listener)
        notebookInfoController.setEnabled(false)
        // Registration comes after every field is assigned, so an event delivered to
        // fetchValidSharedPrivilegeList never finds them unset.
        RxBus.getDefault().register(this)
    }
}
