/*
 * Runs the note editor screen for rich-text notes on top of CeNoteFragment, and drives the editor
 * through its command dispatcher, which getCeBridge returns. createNoteView wires a block-insert
 * sheet, a comment sheet, the formatting bar and a tip bar that offers converting a classic note.
 * The comment sheet follows CommentViewModel LiveData, and the formatting bar shows or hides with
 * the keyboard and the selection. Attachments are matched by hex hash, first in the loaded draft
 * and then in the resource database, and the results go back to the editor through
 * updateResources. Some state is shared across calls: selectedBlockIndex and mInSmartTable link
 * enterSmartTable, the menu and onExitSmartTable, and pendingRefresh links a payment result to
 * onEditorResumed.
 */
package com.obnevio.supernote.note

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.blocktype.BlockType
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.Evernote
import com.evernote.android.ce.event.ApplyRteDoneEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.evernote.android.ce.event.Font
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.evernote.android.edam.EDAMUtil
import com.evernote.client.tracker.Tracker
import com.evernote.database.type.Resource
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.ui.NewNoteFragment
import com.evernote.note.composer.richtext.FormatController
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.evernote.payment.PaymentResultEvent
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NoteAttachmentDialog
import com.evernote.ui.helper.NoteAccessHelper
import com.evernote.ui.helper.NoteListAdapter
import com.evernote.ui.helper.ResourceQueryHelper
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryEvent
import com.evernote.util.AlertDialogs
import com.evernote.util.JsonBuilder
import com.evernote.util.KeyboardStateHelper
import com.evernote.util.MimeTypes
import com.evernote.util.ToastUtils
import com.evernote.util.awaitKeyboardHidden
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.util.LoadingDialogHelper
import com.obnevio.eldaren.R
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.membership.model.MembershipType
import com.obnevio.mindmap.EditorMode
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.supernote.CloudFontViewModel
import com.obnevio.supernote.activity.SuperNoteWebActivity
import com.obnevio.supernote.comment.data.entity.DeepLinkMentionInfo
import com.obnevio.supernote.comment.dialog.ShareToMentionMembersDialog
import com.obnevio.supernote.comment.dialog.SingleThreadDialog
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan
import com.obnevio.supernote.comment.view.CommentInputView
import com.obnevio.supernote.comment.view.adapter.CommentAdapter
import com.obnevio.supernote.comment.viewmodel.CommentViewModel
import com.obnevio.supernote.note.dialogs.AddCommentMenuItem
import com.obnevio.supernote.note.dialogs.BlockMenuDialog
import com.obnevio.supernote.note.dialogs.DialogOption
import com.obnevio.supernote.note.dialogs.DeleteOption
import com.obnevio.supernote.note.dialogs.PasteOption
import com.obnevio.supernote.note.dialogs.CommentViewDialog
import com.obnevio.supernote.outline.bean.MindMapBlockAttachment
import com.obnevio.supernote.paywall.view.SuperNotePaywallActivity
import com.obnevio.supernote.views.FormattingBarView
import com.obnevio.supernote.views.SmartTableFormatDialog
import com.obnevio.supernote.views.SmartTableMaskView
import app.config.ConfigManager as ConfigurationManager
import contentclass.ContentClass
import conversion.IntConversions
import font.FontDownloadManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import java.util.LinkedList
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import launcher.MindMapLauncher
import launcher.VipCallback
import linkpreview.LinkPreviewLoader
import logging.Logger2 as GlobalLogger
import logging.Logger2 as Logger
import membership.MembershipChangeListener
import membership.MembershipNotifier
import editor.insert.InsertBlockBinder
import notedata.DraftNote
import org.json.JSONObject
import org.koin.android.ext.android.inject
import tracking.AnalyticsKey
import sharing.NoteShareRepository
import sharing.SpaceMemberRepository
import sharing.ShareRole as SpaceRole
import theme.ThemeUtils
import version.VersionInfo
import query.CursorConverter

/**
 * Super Note 详情页
 */
open class SuperNoteFragment : CeNoteFragment() {

    /**
     * Logger for recovery, resource-status and apply-result messages; each call checks isLoggable
     * before building its text.
     */
    private val logger: Logger = GlobalLogger.forTag("javaClass")
    /**
     * Request code for the paywall activity that showPaywall starts; onActivityResult and
     * isOwnRequestCode both match against it.
     */
    private val launchCode = 1002
    /**
     * Built on first access by CommentViewModelProvider with this fragment, so guid is read when
     * the model is first used, not when the fragment is constructed.
     */
    private val commentViewModel: CommentViewModel by lazy(CommentViewModelProvider(this, null) {
        com.davemorrissey.labs.subscaleview.EldarenUtil.parametersOf(guid)
    })
    /**
     * Behavior of the block-insert sheet; it starts hidden, and its state changes resize the
     * scroller and decide whether the keyboard comes back.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>? = null
    /**
     * Behavior of the comment sheet; whenever it reaches STATE_HIDDEN, the view model's current
     * thread is cleared.
     */
    internal var commentBottomSheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    /**
     * Injected through Koin; its only use is parsing the mention extra in onCESetUpDone.
     */
    private val gson: Gson by inject()
    internal var commentBottomBar: ViewGroup? = null
    private var bottomSheetLayout: RelativeLayout? = null
    private var bottomSheetScroller: NestedScrollView? = null
    internal var formattingBar: FormattingBarView? = null
    private var smartTableMask: SmartTableMaskView? = null
    /**
     * Block index of the selected smart table, or -1 when none is selected; enterSmartTable sets
     * it, and the more, statistics and exit actions pass it to the editor.
     */
    private var selectedBlockIndex = -1
    /** Set on entering a smart table and cleared on leaving it; picks the smart-table menu. */
    private var mInSmartTable = false
    /**
     * Created in createNoteView for the attached activity and released in onDestroy; showModules
     * waits on it until the keyboard is down.
     */
    internal var sheetHelper: KeyboardStateHelper? = null
    /**
     * True after a task or handwritten block is inserted from the sheet; the next hidden state of
     * the sheet clears it instead of restoring the keyboard.
     */
    private var isTaskInsert = false
    /**
     * True after a handwritten block insert; the next checkSelection keeps the formatting bar
     * hidden once and then clears it.
     */
    private var isHandwrittenInsert = false
    /**
     * Set by a successful paywall result or payment event, and consumed in onEditorResumed.
     */
    private var pendingRefresh = false

    /**
     * Tip bar that offers converting the note; updateActionBar decides its visibility on every
     * call.
     */
    private var convertRteBar: ViewGroup? = null

    /**
     * Guards downloadResource so that only one reload runs at a time while a missing resource is
     * looked for.
     */
    private var isFetchingLocalNote = false

    /** Whether the keyboard was up when the comment sheet opened, so going back restores the bar. */
    internal var pendingSelection = false

    /**
     * Views of the comment sheet, looked up in createNoteView; the internal ones are visible to
     * other classes in the same module.
     */
    internal var commentLayout: View? = null
    internal var commentInputView: CommentInputView? = null
    private var commentResolveButton: View? = null
    private var commentResolvedView: View? = null
    private var commentReopenButton: View? = null
    internal var commentBottomMask: View? = null
    internal var commentGroupText: TextView? = null
    /**
     * Assigned in createNoteView before the currentThread observer, which calls
     * displayCommentThread, is registered.
     */
    private lateinit var commentAdapter: CommentAdapter

    /** The note and the user that the editor's tracking events are sent with. */
    val trackingParams: Map<AnalyticsKey, String?>
        get() = mapOf(AnalyticsKey.NOTE_ID to noteGuid.orEmpty(), AnalyticsKey.USER_ID to account.info().userId.toString())

    /**
     * True for one second during ignoreActiveThreadForaWhile; while it holds, showCommentThreads
     * and openCommentThreads drop their requests.
     */
    private var isIgnoringActiveThread = false
    private var isCommentInputActive = false
    /** Set once the convert-to-RTE tip bar is closed; the bar then stays hidden. */
    private var mRteTipClosed = false

    /**
     * Callbacks the comment view model uses for feedback: the loading dialogs are shown only while
     * an activity is attached, and errors appear as toasts. The companion's
     * getCommentViewModelCallback hands this object out.
     */
    private val commentStateCallback = object : CommentViewModel.CommentViewModelEvents {
        override fun showCheckMembersLoading() {
            // With no attached activity, no dialog is shown; dismissCheckMembersLoading still
            // calls LoadingDialogHelper.dismiss.
            val activity = attachedActivity
            if (activity != null) {
                LoadingDialogHelper.show(activity, R.string.comment_checking_members, true, false, null)
            }
        }

        override fun showAuthenticationError() {
            ToastUtils.show(R.string.comment_authentication_error)
        }

        override fun showCommentLimitReached() {
            ToastUtils.show(R.string.comment_comment_limit_size)
        }

        override fun showVersionNotSupportError() {
            ToastUtils.show(R.string.comment_version_not_support)
        }

        // Both loading pairs, members check and sending, go through the same LoadingDialogHelper.
        override fun dismissCheckMembersLoading() {
            LoadingDialogHelper.dismiss()
        }

        override fun showThreadLimitError() {
            ToastUtils.show(R.string.comment_thread_limit_size)
        }

        override fun showThreadNotPrepareError() {
            ToastUtils.show(R.string.comment_new_error_not_prepared)
        }

        override fun quoteNotFoundError() {
            ToastUtils.show(R.string.comment_error_deleted)
        }

        // Load and commit failures both show the generic error message.
        override fun showLoadError() {
            ToastUtils.show(R.string.error_message_generic)
        }

        override fun showCommitError() {
            ToastUtils.show(R.string.error_message_generic)
        }

        override fun showSending() {
            val activity = attachedActivity
            if (activity != null) {
                LoadingDialogHelper.show(activity, R.string.loading, true, false, null)
            }
        }

        override fun hideSending() {
            LoadingDialogHelper.dismiss()
        }
    }

    /**
     * Scoped to the activity through ViewModelProviders.of(requireActivity()), so other fragments
     * of that activity see the same font lists; it is set in onCreate, before any view exists.
     */
    private lateinit var cloudFontViewModel: CloudFontViewModel

    /**
     * Taken from the intent extra "type" in onCreate; the value "fonts" makes onEditorReady open
     * the cloud font dialog.
     */
    private var currentNoteTitle = ""
    /**
     * Attachment recorded by setPendingAttachment; receiveMindMapBlockClickEvent reports it as
     * replaced and clears it.
     */
    private var pendingResource: Attachment? = null
    /**
     * Holds the link-preview loads from openWebPage; onDestroy clears them so that no result
     * reaches a destroyed fragment.
     */
    private val linkPreviewDisposables = CompositeDisposable()

    /**
     * Registered with MembershipNotifier in createNoteView and unregistered in onDestroyView.
     */
    private val membershipListener = object : MembershipChangeListener {}

    /**
     * Extends the base note view in a fixed order: the title and tip bar, then the block sheet,
     * the comment sheet and its LiveData observers, then the formatting bar and the insert
     * buttons. The formatting bar must be found before the composer's binder attaches to it, and
     * bottom_sheet must exist, because both are read with !!.
     */
    override fun createNoteView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ViewGroup {
        val rootView = super.createNoteView(inflater, container, savedInstanceState)
        // The hint text comes from getTitleHint.
        titleField?.hint = getTitleHint()

        // Looked up in mContainerView, the same container initConvertRteBar reads its controls
        // from.
        convertRteBar = mContainerView.findViewById(R.id.cl_convert_rte)
        initConvertRteBar()

        // A title passed in the launching activity's intent replaces the title field text; when
        // the extra is absent, the loaded title stays.
        val titleFromRealTime = requireActivity().intent.getStringExtra("EXTRA_TITLE_FROM_REAL_TIME")
        if (titleFromRealTime != null) {
            titleField.setText(titleFromRealTime)
        }
        sheetHelper = KeyboardStateHelper(attachedActivity)

        bottomSheetLayout = rootView.findViewById(R.id.bottom_sheet)
        bottomSheetScroller = rootView.findViewById(R.id.bottom_sheet_scroller_list)
        smartTableMask = rootView.findViewById(R.id.mask)

        // The video and math buttons hide the sheet before delegating to their listeners; the note
        // button's listener is attached without hiding the sheet here.
        bottomSheetLayout?.run {
            findViewById<ImageView>(R.id.note).setOnClickListener(RelateNotesClickListener(this@SuperNoteFragment))
            findViewById<ImageView>(R.id.video).setOnClickListener {
                hideModulesSheet()
                VideoBlockClickListener(this@SuperNoteFragment).onClick(it)
            }
            findViewById<ImageView>(R.id.math_latex).setOnClickListener {
                hideModulesSheet()
                MathBlockClickListener(this@SuperNoteFragment).onClick(it)
            }
        }

        commentBottomBar = rootView.findViewById(R.id.comment_bottom_bar)
        // The comment sheet starts hidden and can be hidden again by dragging, the mask or the
        // exit button, and each of these paths clears the current thread.
        commentBottomSheetBehavior = BottomSheetBehavior.from(rootView.findViewById<LinearLayout>(R.id.comment_bottom_sheet)).apply {
            isHideable = true
            state = BottomSheetBehavior.STATE_HIDDEN
            setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        commentViewModel.clearCurrentThread()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
        // The more-button callback takes a (comment, thread) pair; thread!! throws if the adapter
        // reports no thread.
        commentAdapter = CommentAdapter(onMoreClick = { (comment, thread) ->
            CommentMenuHandler(this)(comment to thread!!)
        })
        // The recycler view is optional in the layout; without it, comments are never listed and
        // the adapter still exists.
        rootView.findViewById<RecyclerView>(R.id.listview)?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.adapter = commentAdapter
        }
        commentGroupText = rootView.findViewById(R.id.comment_group_tv)
        // The arrows step through the note's threads in the view model; the threadPosition
        // observer below then writes "current/total", for example "2/5".
        rootView.findViewById<ImageView>(R.id.comment_pre_btn).setOnClickListener {
            commentViewModel.selectPreviousThread()
        }
        rootView.findViewById<ImageView>(R.id.comment_next_btn).setOnClickListener {
            commentViewModel.selectNextThread()
        }
        // Touching the mask hides the comment sheet and returns true, so the touch is consumed and
        // doesn't reach the editor underneath.
        commentBottomMask = rootView.findViewById<View>(R.id.comment_bottom_mask)?.apply {
            setOnTouchListener { _, _ ->
                commentBottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                true
            }
        }
        rootView.findViewById<View>(R.id.comment_exit)?.setOnClickListener {
            commentBottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        commentLayout = rootView.findViewById(R.id.comment_layout)
        // Tapping the bar's edit area opens SingleThreadDialog on the current thread.
        rootView.findViewById<View>(R.id.comment_bottom_bar_edit).setOnClickListener {
            openSingleThreadDialog()
        }

        commentReopenButton = rootView.findViewById<View>(R.id.comment_bottom_bar_reopen).apply {
            setOnClickListener {
                commentViewModel.replyToCurrentThread() // as the thread dialog's Reopen: the sheet shows the reloaded thread
            }
        }
        commentResolveButton = rootView.findViewById<View>(R.id.comment_resolve).apply {
            setOnClickListener {
                commentViewModel.resolveCurrentThread()
            }
        }
        commentResolvedView = rootView.findViewById(R.id.comment_resolved)
        // The input view's callbacks: exiting clears the draft thread, each text change is stored
        // in the model, and send commits the thread.
        commentInputView = rootView.findViewById<CommentInputView>(R.id.comment_input_view).apply {
            this.setExitEditCallBack {
                commentViewModel.clearNewThreadState()
            }
            this.setAddAttentionCallBack(MentionDialogAction(this@SuperNoteFragment))
            this.setSendCommentCallBack {
                // Committed in lifecycleScope, so the commit is cancelled with the fragment;
                // members who lack access to the note come back in the lambda and go to
                // requestMentionMembers.
                lifecycleScope.launch { commentViewModel.commitNewThread { requestMentionMembers(it) } }
            }
            this.setTextChangeListener {
                commentViewModel.setNewThreadText(it)
            }
            this.setDeleteMentionCallBack(MemberSelectedHandler(this@SuperNoteFragment))
        }

        // The same model instance is shared by the three coroutines and the observers registered
        // below.
        val model = commentViewModel
        // The view model's editor actions and events are handled for the fragment lifecycle.
        lifecycleScope.launchWhenCreated { richTextInsertCoroutine(model, this@SuperNoteFragment) }
        // launchWhenCreated suspends these coroutines whenever the lifecycle falls below CREATED.
        lifecycleScope.launchWhenCreated { listenerNotifyCoroutine(model, this@SuperNoteFragment) }
        lifecycleScope.launchWhenCreated { refreshCoroutine(model, this@SuperNoteFragment) }
        // The observers use the fragment as lifecycle owner; a null thread leaves the list as it
        // was (see displayCommentThread).
        model.currentThread.observe(this, Observer<CommentThread?> { displayCommentThread(it) })
        model.threadPosition.observe(this, Observer<Pair<Int, Int>> {
            commentGroupText?.text = "${it.first}/${it.second}"
        })
        // currentThreadValid drives two observers: CommentVisibilityObserver, and the one below
        // that shows the comment bar only while a valid thread is current.
        model.currentThreadValid.observe(this, CommentVisibilityObserver(this, model))
        model.currentThreadValid.observe(this, Observer<Boolean> {
            commentBottomBar?.visibility = if (it) View.VISIBLE else View.GONE
        })
        // The editor's selection info is handled by SelectionObserver.
        model.selectionInfo.observe(this, SelectionObserver(this))
        // Members mentioned in the draft thread are pushed into the input view as mentions.
        model.newThreadMembers.observe(this, Observer<MutableList<AttentionJalsaVan>?> {
            commentInputView?.setAtMentions(it)
        })

        // bottomSheetLayout!! throws if the layout has no bottom_sheet view.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout!!)
        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Expanded makes the scroller fill the sheet, collapsed and half-expanded pin it
                // to the peek height, and hidden restores the keyboard. After a task or
                // handwritten insert, hidden instead only consumes isTaskInsert, once.
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED ->
                        expandScroller()

                    BottomSheetBehavior.STATE_COLLAPSED ->
                        fixScrollerHeight()

                    BottomSheetBehavior.STATE_HIDDEN ->
                        if (isTaskInsert) {
                            isTaskInsert = false
                        } else {
                            restoreKeyboard()
                        }

                    BottomSheetBehavior.STATE_HALF_EXPANDED ->
                        fixScrollerHeight()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        // The sheet must be hideable before being set to STATE_HIDDEN; BottomSheetBehavior refuses
        // the hidden state otherwise.
        bottomSheetBehavior?.isHideable = true
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN

        formattingBar = rootView.findViewById(R.id.bar)
        // The command dispatcher is handed to the bar only when the composer already has a bridge
        // when this view is built.
        if (getCeBridge() != null) {
            formattingBar?.setCeCommandDispatcher(FormattingCommandHandler(this))
        }

        formattingBar?.let { bar ->
            bar.setModulesBlock {
                // showModules suspends until the keyboard is down, so it runs in lifecycleScope
                // rather than inline.
                lifecycleScope.launch { showModules() }
            }
            bar.setCommentNewBlock {
                // "keyboarad_selection" is the entrance value sent with the event, kept exactly as
                // the event data expects it.
                trackAddComment("keyboarad_selection")
                startNewComment()
            }
            bar.setCommentHistoryBlock {
                openCommentHistory()
            }
            // Three tracking callbacks, in order: block selection, editor action and font library;
            // the first two send to the "supernote" category with this note's tracking parameters.
            bar.setTrackDataCallback(
                    { trackValue ->
                        Tracker.trackEvent("supernote", "block_selection", trackValue, trackingParams)
                    },
                    { trackValue ->
                        Tracker.trackEvent("supernote", "note_editor_action", trackValue, trackingParams)
                    },
                    { trackFontLibrary(it) }
            )
            // The bar starts hidden; checkSelection and onSoftKeyboardStateChanged show it later.
            bar.visibility = View.GONE
            bar.setShowKeyBoardBlock {
                restoreKeyboard()
            }
        }

        // Each insert button first hides the sheet and then runs the attachment action when there
        // is one. The tracking callback sets the insert flags: "insert_block_handwritten" sets
        // both, "insert_block_task" sets only isTaskInsert, and any other value clears both.
        InsertBlockBinder.bindInsertButtons(rootView, getCeBridge(), { action ->
            hideModulesSheet()
            if (action != null) {
                onAttachmentActionSelected(action)
            }
        }, { trackValue ->
            isTaskInsert = trackValue == "insert_block_task" || trackValue == "insert_block_handwritten"
            isHandwrittenInsert = trackValue == "insert_block_handwritten"
            Tracker.trackEvent("supernote", "block_selection", trackValue, trackingParams)
        })

        // Tracked as "add" in the font library before the cloud font dialog opens.
        rootView.findViewById<ImageView>(R.id.cloud_font_icon).setOnClickListener {
            trackFontLibrary("add")
            showCloudFonts()
        }

        rootView.findViewById<ImageView>(R.id.mindMap_icon).setOnClickListener {
            Tracker.trackEvent("supernote_mindmap", "block_selection", "click_add_mindmap", trackingParams)
            // Opens the mind-map editor for this note in MIND mode; mActivity must be of the cast
            // activity type, or a ClassCastException is thrown.
            MindMapLauncher.open(
                mActivity as EvernoteFragmentActivity,
                EditorMode.MIND,
                true,
                noteGuid = noteGuid)
        }

        rootView.findViewById<ImageView>(R.id.outline_icon).setOnClickListener {
            Tracker.trackEvent("supernote_outline", "block_selection", "click_add_outline", trackingParams)
            // The outline editor gets a VipCallback: a denial opens the paywall with code
            // "outline", and granting needs no further step here.
            MindMapLauncher.open(
                mActivity as EvernoteFragmentActivity,
                EditorMode.OUTLINE,
                true,
                noteGuid = noteGuid,
                callback = object : VipCallback {
                    override fun onDenied() {
                        showPaywall("outline")
                    }

                    override fun onGranted() {
                    }
                })
        }

        // Binding the composer's formatting state to the bar; formattingBar!! throws if the layout
        // has no bar.
        val composer = mEditTextContent
        if (composer is RichTextComposerCe) {
            composer.formattingBarBinder.attach(formattingBar!!)
        }

        // The "new" badge on the font icon follows the remote config flag
        // cloudfont_enter_upgrade_tag_enabled, which defaults to false.
        val cloudFontIconNew = rootView.findViewById<ImageView>(R.id.cloud_font_icon_new)
        val isShowCloudFontIconNew = ConfigurationManager.getInstance().get("cloudfont_enter_upgrade_tag_enabled", false)
        cloudFontIconNew.visibility = if (isShowCloudFontIconNew) View.VISIBLE else View.GONE

        // Registered for MATERIAL_VIP changes and unregistered in onDestroyView, which keeps
        // registration tied to the view's life.
        MembershipNotifier.getInstance().register(MembershipType.MATERIAL_VIP, membershipListener)
        return rootView
    }

    /**
     * Setting STATE_HIDDEN triggers the sheet callback, which restores the keyboard unless an
     * insert flag is pending.
     */
    internal fun hideModulesSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /** Puts the formatting bar back in the state it had before a dialog or sheet covered it. */
    internal fun restoreFormattingBar() {
        formattingBar?.restoreState()
    }

    /** Takes the character formatting out of the editor's selection (sent on the editor's copy event). */
    fun resetFormatting() {
        getCeBridge()?.removeFormat()
    }

    /** Puts the editor's paragraph back to plain text, no heading (sent on the editor's cut event). */
    fun resetParagraphFormatting() {
        // Paragraph formatting read as the heading level, the dispatcher's paragraph-level style.
        getCeBridge()?.clearHeading()
    }

    /** The editor's last "special" flag of the super note draft; null until it sends one. */
    var specialDraft: Boolean? = null
        private set

    /**
     * Stores the flag the editor reports; the setter of specialDraft is private, so this is its
     * only way in.
     */
    fun setDraftFlag(special: Boolean?) {
        specialDraft = special
    }

    /** Comment mode is on while a valid comment thread is shown (the state the comment bar follows). */
    internal fun isCommentModeOn(): Boolean = commentViewModel.currentThreadValid.value == true

    /**
     * fix scroller height to constraint height
     */
    private fun fixScrollerHeight() {
        // Sizes the scroller to the sheet's peek height with content wrapping, so the list scrolls
        // inside the visible part. After showModules, on a 2400 px tall screen the peek is 1200
        // px, and so is the scroller. The !! throws if the behavior is null.
        bottomSheetScroller?.layoutParams?.height = bottomSheetBehavior?.peekHeight!!
        bottomSheetScroller?.getChildAt(0)?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        bottomSheetLayout?.requestLayout()
        bottomSheetScroller?.isNestedScrollingEnabled = true
    }

    /**
     * 展开时滚动区域撑满整个 bottom sheet
     */
    private fun expandScroller() {
        // Both the scroller and its first child take the sheet's measured height, and the list
        // jumps back to the top; !! throws if the sheet is null.
        bottomSheetScroller?.layoutParams?.height = bottomSheetLayout?.measuredHeight!!
        bottomSheetScroller?.getChildAt(0)?.layoutParams?.height = bottomSheetLayout?.measuredHeight!!
        bottomSheetScroller?.smoothScrollTo(0, 0)
        bottomSheetLayout?.requestLayout()
        bottomSheetScroller?.isNestedScrollingEnabled = true
    }

    /**
     * Only editable notes get focus, the keyboard and the formatting bar back; the comment bar is
     * hidden in every case.
     */
    private fun restoreKeyboard() {
        if (canEdit()) {
            val composer = mEditTextContent
            composer?.requestFocus()
            composer?.showSoftKeyboard()
            formattingBar?.visibility = View.VISIBLE
        }
        commentBottomBar?.visibility = View.GONE
    }

    /**
     * A null thread is ignored, so the sheet keeps its last list. Resolved threads show the
     * resolved label and the reopen button, open ones show the resolve button, and read-only notes
     * show none of the three. The adapter is then refreshed in full.
     */
    private fun displayCommentThread(thread: CommentThread?) {
        if (thread == null) {
            return
        }
        if (thread.isResolved) {
            commentResolvedView?.visibility = View.VISIBLE
            commentResolveButton?.visibility = View.GONE
            commentReopenButton?.visibility = View.VISIBLE
        } else {
            commentResolvedView?.visibility = View.GONE
            commentResolveButton?.visibility = View.VISIBLE
            commentReopenButton?.visibility = View.GONE
        }
        if (!canEdit()) {
            commentResolvedView?.visibility = View.GONE
            commentResolveButton?.visibility = View.GONE
            commentReopenButton?.visibility = View.GONE
        }
        commentAdapter.comments = thread.comments
        commentAdapter.thread = thread
        commentAdapter.notifyDataSetChanged()
    }

    /**
     * Tracked as a click on the unresolved input box; the dialog receives the note guid, notebook
     * guid and velviTraId as its space id.
     */
    internal fun openSingleThreadDialog() {
        Tracker.trackEvent("supernote_commentatt", "unresolved_inbox", "click_inputbox", trackingParams)
        val dialog = SingleThreadDialog()
        dialog.arguments = bundleOf(
            "note_guid" to noteGuid,
            "notebook_guid" to notebookGuid,
            "space_id" to velviTraId
        )
        dialog.show(childFragmentManager, "SingleThreadDialog")
    }

    /**
     * Repeats commit, grant and commit: when the members dialog is confirmed, the thread is
     * committed again, and if still more members lack access this method runs once more; declining
     * leaves the thread uncommitted.
     */
    internal fun requestMentionMembers(members: List<AttentionJalsaVan>) {
        lifecycleScope.launch {
            // Once the members are granted access, the new thread is committed again.
            if (showShareToMentionMembersDialog(members)) {
                commentViewModel.commitNewThread { requestMentionMembers(it) }
            }
        }
    }

    /**
     * Tracked as a keyboard-bar entrance before the all-thread dialog is shown.
     */
    private fun openCommentHistory() {
        trackCheckComment("keyboarad_selection")
        lifecycleScope.launch {
            // The all-thread dialog loads the note's threads itself.
            ShowAllThreadDialogCoroutine(this@SuperNoteFragment).showAllThreadDialog()
        }
    }

    /**
     * Posted to the UI thread so that callbacks from reloadNote can call it from any thread.
     */
    internal fun showFreeTrialMessage() {
        mActivity.runOnUiThread {
            showRteToast("Super note free trial.", false, false)
        }
    }

    /**
     * Wires the tip bar's controls. "Don't remind" only toggles ivHide. Close hides the bar for
     * this fragment and, when the toggle is on, stores the note's guid so updateActionBar keeps it
     * hidden for this note from then on. The text starts the conversion.
     */
    private fun initConvertRteBar() {
        // Without a container none of the controls exist, so nothing is wired.
        val container = mContainerView ?: return
        val tvConvertRte = container.findViewById<TextView>(R.id.tv_convert_rte)
        val llNoTips = mContainerView.findViewById<LinearLayout>(R.id.ll_no_tips)
        val ivHide = mContainerView.findViewById<ImageView>(R.id.iv_hide)
        val llLearnMore = mContainerView.findViewById<LinearLayout>(R.id.ll_learn_more)
        val ivClose = mContainerView.findViewById<ImageView>(R.id.iv_rte_convert_close)
        llNoTips.setOnClickListener {
            trackRteEvent("click_not_remind_again")
            ivHide.isSelected = !ivHide.isSelected
        }
        llLearnMore.setOnClickListener {
            // For a logged-in account the help page gets the app revision and username as query
            // parameters; otherwise the bare page is opened.
            val username = account.info().username
            val uri = if (account.info().isLoggedIn) {
                Uri.parse("https://support.example/hc/articles/rte").buildUpon()
                    .appendQueryParameter("application", "YOUR_APPLICATION_ID")
                    .appendQueryParameter("application_version",
                        VersionInfo.getInstance(Evernote.getAppContext()).get(VersionInfo.Field.REVISION))
                    .appendQueryParameter("requestor_username", username).build()
            } else {
                Uri.parse("https://support.example/hc/articles/rte")
            }
            (mActivity as EvernoteFragmentActivity).startActivity(Intent("android.intent.action.VIEW", uri))
        }
        ivClose.setOnClickListener {
            trackRteEvent("click_close")
            mRteTipClosed = true
            if (ivHide.isSelected) {
                // Mode 0 is Context.MODE_PRIVATE; the stored value is empty because
                // updateActionBar only checks whether the guid key exists.
                Evernote.getAppContext().getSharedPreferences("rte_convert_hidden_list", 0).edit()
                    .putString(guid, "").apply()
            }
            getRteTipBar()?.visibility = View.GONE
        }
        tvConvertRte.setOnClickListener {
            trackRteEvent("click_rte_tip_bar")
            startRteConversion("Convert note to rte.", true, true)
        }
    }

    fun showCloudFonts() {
        formattingBar?.showCloudFontDialog()
    }

    /**
     * Reached through the FontDownloadManager listener set in onCreate. Apply hands the downloaded
     * fonts to the editor, and getCeBridge()!! throws if the composer has no bridge at that
     * moment.
     */
    fun showFontDownloadedDialog(fillFonts: ArrayList<Font>) {
        AlertDialogs.builder(context)
                .setMessage(R.string.download_font_complete_message)
                .setPositiveButton(R.string.download_font_apply) { dialog, _ ->
                    getCeBridge()!!.setCloudFontInfo(fillFonts)
                    dialog.dismiss()
                }.setNegativeButton(R.string.download_font_cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .create().show()
    }

    /**
     * Only the paywall's request code is handled here; any other result code for it, such as a
     * cancel, is dropped, and every other request goes to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == launchCode) {
            // -1 is Activity.RESULT_OK. A successful paywall result marks the next refresh as
            // pending, so onEditorResumed reloads the composer content.
            if (resultCode == -1) {
                pendingRefresh = true
                reloadNote(true, true) { showFreeTrialMessage() }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * True for launchCode and for the request codes 1 and 2; for example 1002 and 2 are own codes
     * and 3 is not.
     */
    fun isOwnRequestCode(requestCode: Int): Boolean {
        if (requestCode == launchCode) {
            return true
        }
        return requestCode == 2 || requestCode == 1
    }

    /**
     * The composer is flushed first, so content still held by the editor is included in the base
     * save.
     */
    override fun saveBeforeExit(): Boolean {
        getCeComposer()?.flush()
        return super.saveBeforeExit()
    }

    /**
     * The formatting bar is hidden whenever the note switches to read mode.
     */
    override fun onEnterReadMode() {
        super.onEnterReadMode()
        formattingBar?.visibility = View.GONE
    }

    /**
     * The menu icon is tinted by action mode. In action mode the icon is a check while editing and
     * an arrow otherwise; outside action mode the base state is used.
     */
    override fun getNavigationIconState(): MaterialMenuDrawable.IconState {
        if (mMaterialMenu != null && attachedActivity != null) {
            val homeIcon = mMaterialMenu
            val activity = requireActivity()
            homeIcon.setColor(ContextCompat.getColor(activity,
                    ThemeUtils.getAttrResourceId(activity,
                            if (isActionModeActive()) R.attr.checkboxBorder else R.attr.checkboxCheck)))
        }
        if (isActionModeActive()) {
            return if (isInEditMode()) MaterialMenuDrawable.IconState.CHECK else MaterialMenuDrawable.IconState.ARROW
        }
        return super.getNavigationIconState()
    }

    /**
     * Decides the tip bar in order: closed by the user, not editable or not a classic note, or
     * guid in the hidden list, each hide it. A shared space with more than one member where this
     * account's role is not read-only member shows it. Any other space note hides it. Other notes
     * show it if writable and, unless linked, with more than one member or permission level 4.
     */
    override fun updateActionBar() {
        super.updateActionBar()
        val bar = convertRteBar ?: return
        if (mRteTipClosed) {
            bar.visibility = View.GONE
            return
        }
        var isConvertible = false
        if (!isEditingDisabled()) {
            val note = mNote
            if (note != null) {
                // A classic note needs a known content class, CLASSIC; the RTE check then excludes
                // notes already converted.
                val contentClassType = ContentClass.values().firstOrNull { it.value == note.contentClass }
                // A contentClass with no matching ContentClass value gives null, so the note isn't
                // treated as classic and the bar stays hidden.
                val isClassicNote = contentClassType == ContentClass.CLASSIC
                isConvertible = isClassicNote && contentClassType != ContentClass.RTE
            }
        }
        if (!isConvertible) {
            bar.visibility = View.GONE
            return
        }
        if (Evernote.getAppContext().getSharedPreferences("rte_convert_hidden_list", 0).contains(guid)) {
            bar.visibility = View.GONE
            return
        }

        // blockingGet makes this wait for the member list and the role; any exception counts as
        // not shared. For example, a space with three members where this account's role is
        // MEMBER_READ gives false and falls to the branch below, which hides the bar.
        val noteInSharedSpace = kotlin.runCatching {
            if (!TextUtils.isEmpty(velviTraId)) {
                val repository = SpaceMemberRepository()
                if (repository.getMembers(velviTraId).blockingGet().size > 1) {
                    repository.getMyRole(velviTraId).blockingGet() != SpaceRole.MEMBER_READ.role
                } else {
                    false
                }
            } else {
                false
            }
        }.getOrNull() == true

        if (noteInSharedSpace) {
            bar.visibility = View.VISIBLE
        } else {
            val showTip = if (!TextUtils.isEmpty(velviTraId)) {
                false
            } else {
                // For notes outside a space, any exception while checking access counts as no tip.
                kotlin.runCatching {
                    var canShow = !NoteAccessHelper.getAccess(account, noteGuid).readOnly
                    if (!mIsLinked) {
                        val header = mNoteHeaderView
                        if ((header == null || header.memberCount <= 1) &&
                                account.notebookHelper().getPermissionLevel(notebookGuid) != 4) {
                            canShow = false
                        }
                    }
                    canShow
                }.getOrNull() == true
            }

            if (showTip) {
                bar.visibility = View.VISIBLE
                // The show event is tracked only on this path, not when the shared-space branch
                // shows the bar.
                trackRteEvent("show_rte_tip_bar")
            } else {
                bar.visibility = View.GONE
            }
        }
    }

    /**
     * The font view model is fetched and the launch type read before any view exists, so that
     * createNoteView and onEditorReady can use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cloudFontViewModel = ViewModelProviders.of(requireActivity()).get(CloudFontViewModel::class.java)
        val intent = fragmentIntent
        if (intent != null) {
            currentNoteTitle = intent.getStringExtra("type") ?: ""
        }
        // The download listener shows the apply dialog for finished fonts and is cleared in
        // onDestroy.
        FontDownloadManager.setListener { fonts -> showFontDownloadedDialog(fonts) }
    }

    /**
     * currentFontName lives in the companion, so clearing it here affects every instance of this
     * fragment.
     */
    override fun onDestroy() {
        sheetHelper?.release()
        sheetHelper = null
        currentFontName = null
        FontDownloadManager.clearListener()
        linkPreviewDisposables.clear()
        super.onDestroy()
    }

    /**
     * Undoes the membership registration made in createNoteView, then gives subclasses the
     * clearReferences hook.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        MembershipNotifier.getInstance().unregister(membershipListener)
        clearReferences()
    }

    /**
     * Has the same effect as a successful paywall result in onActivityResult: refresh marked
     * pending, note reloaded, then the free trial message.
     */
    @RxBusSubscribe
    @Keep
    fun onPaymentComplete(bean: PaymentResultEvent) {
        if (bean.success) {
            pendingRefresh = true
            reloadNote(true, true) { showFreeTrialMessage() }
        }
    }

    /**
     * Share, send, share-count and work chat actions are swallowed while the note is locked;
     * everything else goes to the base class.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.note_share_count, R.id.note_view_send, R.id.note_view_share, R.id.note_view_work_chat -> {
                if (isNoteLocked()) {
                    return true
                }
            }
        }

        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * The formatting bar's container is closed before the base class handles the new
     * configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        formattingBar?.hideContainer()
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Any format state change only rebuilds the options menu.
     */
    override fun onFormatStateChanged(oldState: FormatController.State?, newState: FormatController.State?) {
        refreshOptionsMenu()
    }

    /**
     * Sets per-item visibility, enablement and icons after the base class has prepared the item;
     * items not listed keep the base settings.
     */
    override fun prepareMenuItem(menu: Menu, item: MenuItem) {
        super.prepareMenuItem(menu, item)
        when (item.itemId) {
            R.id.note_view_work_chat -> {
                // With sharing enabled, work chat is hidden when the note has more than one
                // member, or when it has at most one and is already shared or work chat is off.
                // For example, one member, not shared, work chat on leaves it visible.
                val shareStatus = mNoteHeaderView.memberCount
                if (isShareEnabled()) {
                    if (shareStatus <= 1) {
                        if (mNoteHeaderView.isSharedWithOthers || !account.info().isWorkChatEnabled) {
                            item.isVisible = false
                        }
                    } else {
                        item.isVisible = false
                    }
                }
                item.isEnabled = !isNoteLocked()
                super.prepareMenuItem(menu, item)
                // This item passes both icons, so a disabled item shows the gray drawable instead
                // of a tint.
                item.icon = getIconDrawable(R.drawable.redesign_vd_note_work_chat,
                        R.drawable.redesign_vd_note_work_chat_gray, !item.isEnabled)
            }

            R.id.note_view_share -> {
                item.isEnabled = !isNoteLocked()
                item.isVisible = true
                item.icon = getIconDrawable(R.drawable.redesign_vd_note_share)
            }

            R.id.note_view_send -> {
                item.isEnabled = !isNoteLocked()
                // Send stays visible for every non-RTE note, and for RTE notes only when the note
                // is personal.
                item.isVisible = !isRteNote() ||
                        account.noteHelper().getNoteType(noteGuid) == NoteListAdapter.NoteType.PERSONAL
                item.icon = getSendIcon()
            }

            R.id.note_share_count -> {
                // The share count waits through blockingGet with -1 as default, and is null when
                // guid is empty; only an exact 0 hides the item.
                val sharedCount = if (!TextUtils.isEmpty(guid)) NoteShareRepository().getShareCount(guid).blockingGet(-1) else null
                if (sharedCount != null && sharedCount == 0) {
                    item.isVisible = false
                } else {
                    val shareStatus = mNoteHeaderView.memberCount
                    if (isShareEnabled()) {
                        // Otherwise, with sharing enabled, the item shows unless the note has at
                        // most one member and isn't shared; the badge holds the member count, and
                        // a count of 1 or less hides the badge.
                        if (shareStatus <= 1 && !mNoteHeaderView.isSharedWithOthers) {
                            item.isVisible = false
                        } else {
                            item.isVisible = true

                            val actionView = item.actionView
                            val noteCountView = actionView.findViewById<TextView>(R.id.textView_note_share_count)
                            noteCountView.text = shareStatus.toString()
                            noteCountView.visibility = if (shareStatus <= 1) View.GONE else View.VISIBLE

                            // 设置点击事件
                            actionView.setOnClickListener {
                                onOptionsItemSelected(item)
                            }
                        }
                    } else {
                        item.isVisible = false
                    }
                }
                item.isEnabled = !isNoteLocked()
                item.icon = getIconDrawable(R.drawable.redesign_vd_profile_multiuser)
            }

            R.id.statistics_btn -> {
                // Statistics and more need the editor ready; simplify formatting, last attachment,
                // format and attach are always hidden here.
                item.isVisible = isEditorReady()
            }

            R.id.simplify_formatting -> {
                item.isVisible = false
            }

            R.id.last_attachment_btn -> {
                item.isVisible = false
            }

            R.id.more_btn -> {
                item.isVisible = isEditorReady()
            }

            R.id.format_btn -> {
                item.isVisible = false
            }

            R.id.attach_btn -> {
                item.isVisible = false
            }
        }
    }

    /**
     * A null item goes straight to the base class. More and statistics run the smart-table
     * commands on selectedBlockIndex and report the click as handled; every other item is tracked
     * and then passed to the base class.
     */
    override fun onMenuItemClicked(itemSelected: MenuItem?): Boolean = if (itemSelected == null) {
        super.onMenuItemClicked(itemSelected)
    } else {
        when (itemSelected.itemId) {
            R.id.more_btn -> {
                getCeBridge()?.showSmartTableMoreAction(selectedBlockIndex)
                true
            }
            R.id.undo_btn -> {
                Tracker.trackEvent("supernote", "note_editor_action", "undo", trackingParams)
                super.onMenuItemClicked(itemSelected)
            }
            R.id.redo_btn -> {
                Tracker.trackEvent("supernote", "note_editor_action", "redo", trackingParams)
                super.onMenuItemClicked(itemSelected)
            }
            R.id.note_view_share -> {
                Tracker.trackEvent("supernote", "note_editor_action", "share_note_publicly", trackingParams)
                super.onMenuItemClicked(itemSelected)
            }
            R.id.note_view_work_chat -> {
                Tracker.trackEvent("supernote", "note_editor_action", "share_note", trackingParams)
                super.onMenuItemClicked(itemSelected)
            }
            R.id.note_view_send -> {
                // The send event is "stop_publishing" when isReady is true, otherwise "publish".
                Tracker.trackEvent("supernote", "note_editor_action", if (isReady) "stop_publishing" else "publish", trackingParams)
                super.onMenuItemClicked(itemSelected)
            }
            R.id.goto_note_version_list -> {
                super.onMenuItemClicked(itemSelected)
            }
            R.id.statistics_btn -> {
                getCeBridge()?.toggleSmartTableStatistics(selectedBlockIndex)
                true
            }
            R.id.convert_note_to_pdf -> {
                Tracker.trackEvent("supernote", "note_more", "more_click_conver_pdf", trackingParams)
                super.onMenuItemClicked(itemSelected)
            }
            R.id.simplify_formatting -> { // 简化格式
                Tracker.trackEvent("supernote", "note_more", "more_click_simplify_format", trackingParams)
                super.onMenuItemClicked(itemSelected)
            }
            R.id.copy_note_link -> {
                Tracker.trackEvent("supernote", "note_more", "more_click_copylink", trackingParams)
                super.onMenuItemClicked(itemSelected)
            }
            R.id.create_android_shortcut -> { // 创建到桌面
                Tracker.trackEvent("supernote", "note_more", "more_click_desk", trackingParams)
                super.onMenuItemClicked(itemSelected)
            }
            R.id.create_shortcut -> {   // 创建快捷方式
                Tracker.trackEvent("supernote", "note_more", "more_click_shortcuts", trackingParams)
                super.onMenuItemClicked(itemSelected)
            }
            R.id.duplicate -> {
                Tracker.trackEvent("supernote", "note_more", "more_click_copy", trackingParams)
                super.onMenuItemClicked(itemSelected)
            }
            R.id.create_summary -> { // 生成摘要
                Tracker.trackEvent("supernote", "note_more", "more_click_abstract", trackingParams)
                super.onMenuItemClicked(itemSelected)
            }
            R.id.create_template -> { // 另存为模板
                Tracker.trackEvent("supernote", "note_more", "more_click_save_custom_templates", trackingParams)
                super.onMenuItemClicked(itemSelected)
            }
            R.id.search_in_note -> {
                Tracker.trackEvent("supernote", "note_more", "more_click_search_note", trackingParams)
                super.onMenuItemClicked(itemSelected)
            }
            R.id.delete -> {
                Tracker.trackEvent("supernote", "note_more", "more_click_trash", trackingParams)
                super.onMenuItemClicked(itemSelected)
            }
            else -> {
                super.onMenuItemClicked(itemSelected)
            }
        }
    }

    /**
     * 移动笔记
     */
    override fun moveNote() {
        // Tracked as a more-menu action before the base class moves the note.
        Tracker.trackEvent("supernote", "note_more", "more_click_movenote", trackingParams)
        super.moveNote()
    }

    /**
     * 设置提醒
     */
    override fun showReminders() {
        // Tracked as a more-menu action before the base class shows reminders.
        Tracker.trackEvent("supernote", "note_more", "more_click_reminders", trackingParams)
        super.showReminders()
    }

    override fun onOverflowButtonClick() {
        Tracker.trackEvent("supernote", "note_editor_action", "click_more", trackingParams)
        super.onOverflowButtonClick()
    }

    /**
     * Leaving edit mode drops the current comment thread and hides the block-insert sheet.
     */
    override fun onEditModeChanged(editing: Boolean) {
        super.onEditModeChanged(editing)
        if (!editing) {
            commentViewModel.clearCurrentThread()
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * While action mode is active, requests to enter or toggle edit mode are dropped.
     */
    override fun enterEditMode() {
        if (!isActionModeActive()) {
            super.enterEditMode()
        }
    }

    override fun toggleEditMode(enable: Boolean, fromUser: Boolean) {
        if (!isActionModeActive()) {
            super.toggleEditMode(enable, fromUser)
        }
    }

    /**
     * Enabled when there is no helper state, or when it isn't disabled and, if read-only is
     * checked, not limited. For example, disabled false, limited true and checkReadOnly true gives
     * disabled. Visibility changes only when checkReadOnly is true, and then follows full access.
     */
    override fun updateMenuItem(item: MenuItem, checkReadOnly: Boolean) {
        val state = mNotesHelper
        item.isEnabled = state == null || !state.disabled && (!checkReadOnly || !state.limited)
        if (checkReadOnly) {
            item.isVisible = account.info().hasFullAccess()
        }
    }

    /**
     * Links for which isSpaceNoteAccessible returns false are dropped without opening.
     */
    override fun openLink(uri: Uri?) {
        if (com.davemorrissey.labs.subscaleview.EldarenUtil.isSpaceNoteAccessible(uri)) {
            super.openLink(uri)
        }
    }

    /**
     * The smart-table menu is used while mInSmartTable is set; enterSmartTable and
     * onExitSmartTable switch it.
     */
    override fun getMenuResId(): Int {
        return if (mInSmartTable) R.menu.note_editor_smart_table else R.menu.note_editor_ce
    }

    /**
     * Comment icons are shown only for RTE notes, and the member profiles for the notebook and
     * velviTraId are fetched on every load.
     */
    override fun onNoteLoaded() {
        super.onNoteLoaded()
        if (!isRteNote()) {
            formattingBar?.hideCommentIcons()
        } else {
            formattingBar?.showCommentIcons()
        }
        commentViewModel.fetchProfileInfo(notebookGuid, velviTraId)
    }

    override fun addSyncActions(syncIntent: IntentFilter) {
        super.addSyncActions(syncIntent)
        // Adds the resource-uploaded broadcast to the sync filter so that onSyncBroadcast receives
        // it.
        syncIntent.addAction("com.obnevio.action.ACTION_RESOURCE_UPLOADED")
    }

    /**
     * Handled only while attached, not exited and with a composer; otherwise false is returned
     * without calling the base class.
     */
    override fun onSyncBroadcast(context: Context?, intent: Intent?): Boolean {
        if (isAttachedToActivity && !mbIsExited && mEditTextContent != null) {
            if ("com.obnevio.action.ACTION_RESOURCE_UPLOADED" == intent?.action) {
                // The broadcast hash selects the editor attachments to refresh. Without extras an
                // empty list is still sent, with isLinked false. The composer cast and
                // getCeBridge()!! throw if the composer isn't the CE kind.
                val extras = intent.extras
                val attachmentCes = ArrayList<AttachmentCe>()
                var isLinked = false
                if (extras != null) {
                    (mEditTextContent as RichTextComposerCe).mResourceManager.getAttachmentByHash(extras.getString("hash"))?.forEach {
                        if (it is AttachmentCe) {
                            attachmentCes.add(it)
                        }
                    }
                    isLinked = IntConversions.toBoolean(extras.getInt("is_linked_flag"))
                }
                getCeBridge()!!.updateResources(attachmentCes, isLinked, true, true)
            }
            return super.onSyncBroadcast(context, intent)
        }
        return false
    }

    /**
     * Hook run at the end of onDestroyView; it does nothing here.
     */
    open fun clearReferences() {}

    /**
     * A pending attachment is reported as replaced and cleared first. The mind-map file is added
     * only if it exists on disk; the add is posted to mHandler because this method runs off the
     * main thread.
     */
    @RxBusSubscribe
    @Keep
    @WorkerThread
    open fun receiveMindMapBlockClickEvent(block: MindMapBlockAttachment) {
        val resource: Resource? = pendingResource
        if (resource != null) {
            onAttachmentReplaced(resource.mMime, resource.mLength)
            pendingResource = null
        }
        val file = File(block.url)
        if (file.exists()) {
            val enmlSize = file.length()
            val enmlUri = Uri.fromFile(file)
            mHandler.post {
                addAttachment(
                        enmlUri,
                        13,
                        block.filename,
                        block.mime,
                        enmlSize,
                        block.enml
                )
            }
        }
    }

    /**
     * Builds the editor's recovery JSON: content plus a resources object keyed by hex hash.
     * Resources missing from the draft are inserted into the database with metaexist false, and
     * those present get true; every one is marked uploaded. A failure while building logs and
     * abandons the whole recovery.
     */
    @RxBusSubscribe
    @Keep
    open fun recoveryHistory(recoveryEvent: RecoveryEvent) {
        val content: JSONObject
        val noteVersion: NoteVersion?
        try {
            val jsonObject = JsonBuilder.create()
            jsonObject.put("content", recoveryEvent.content)

            val resJsonObject = JSONObject()
            // Each resource is cast to AttachmentCe; any other kind throws and is caught below, so
            // nothing is recovered.
            recoveryEvent.resources?.forEach { resource ->
                val attachmentCe = resource as AttachmentCe
                // The hex hash is both the key in the resources object and the value looked up in
                // the draft.
                val hash = EDAMUtil.bytesToHex(resource.mResourceHash)
                attachmentCe.mDownloadState = RichTextComposerCe.getDownloadState(noteGuid, mIsLinked, hash)
                val resourceJson = attachmentCe.toJson(hash, mIsLinked, true, true)

                if (findDraftResource(hash) == null) {
                    insertResource(resource, noteGuid)
                    resourceJson.put("metaexist", false)
                    resourceJson.put("uploadstate", "uploaded")
                    resJsonObject.put(hash, resourceJson.json)
                } else {
                    resourceJson.put("metaexist", true)
                    resourceJson.put("uploadstate", "uploaded")
                    resJsonObject.put(hash, resourceJson.json)
                }
            }

            jsonObject.put("resources", resJsonObject)
            content = jsonObject.json
            noteVersion = recoveryEvent.noteVersion
        } catch (e: Exception) {
            val log = GlobalLogger
            if (log.isLoggable(Log.ERROR, null)) {
                log.log(Log.ERROR, null, null, "###### recoveryHistory e = $e")
            }
            return
        }
        // recoverContent subscribes on the io scheduler and is observed on the main thread.
        // Errors, both synchronous and emitted, are logged.
        try {
            (mEditTextContent as RichTextComposerCe).recoverContent(content) { applyRecoveredVersion(noteVersion, it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { }
                    .subscribe({ }, { e ->
                        if (logger.isLoggable(Log.ERROR, null)) {
                            logger.log(Log.ERROR, null, null, "###### recoveryHistory e = $e")
                        }
                    })
        } catch (ex: Exception) {
            if (logger.isLoggable(Log.ERROR, null)) {
                logger.log(Log.ERROR, null, null, "###### recoveryHistory e = $ex")
            }
        }
    }

    /**
     * Told by the editor once it holds the content of [noteVersion]: as after a version restored in
     * CeNoteFragment, the recovered content is saved at once.
     */
    private fun applyRecoveredVersion(noteVersion: NoteVersion?, recovered: Boolean) {
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null, "applyRecoveredVersion(): ${noteVersion?.snapshot}, recovered: $recovered")
        }
        if (recovered) {
            setContentDirty(true)
            handleImmediateSave2()
        }
    }

    /**
     * Inserts one resource row for noteGuid with a newly generated guid, copying the resource's
     * fields and marking it dirty and not cached.
     */
    private fun insertResource(resource: Resource, noteGuid: String) {
        val values = ContentValues(25)
        values.put("guid", Evernote.generateGuid())
        values.put("note_guid", noteGuid)
        values.put("mime", resource.mMime)
        values.put("width", resource.mWidth)
        values.put("height", resource.mHeight)
        values.put("usn", resource.mUSN)
        values.put("length", resource.mLength)
        values.put("hash", resource.mResourceHash)
        values.put("camera_make", resource.mCameraMake)
        values.put("camera_model", resource.mCameraModel)
        values.put("filename", resource.mFileName)
        values.put("resource_file", resource.mResourceFile)
        values.put("dirty", true)
        values.put("cached", false)
        values.put("reco_cached", false)
        val list = ArrayList<ContentValues>(1)
        list.add(values)
        ScreenUtils.bulkInsert(account, list, true, ProviderContract.Resources.CONTENT_URI)
    }

    /**
     * Without a context or a CE composer the query is silently skipped; the result is handed to
     * the view model together with the given guids.
     */
    private fun queryCommentState(attentionLevel: String?, threadGuid: String?, firstThreadGuid: String?) {
        val context = context ?: return
        val composer = mEditTextContent
        if (composer is RichTextComposerCe) {
            composer.queryCommentState(attentionLevel, threadGuid) { result ->
                commentViewModel.onCommentStateResult(context, attentionLevel, threadGuid, firstThreadGuid, result)
            }
        }
    }

    fun supportsComments(): Boolean {
        return true
    }

    protected fun getRteTipBar(): ViewGroup? {
        return convertRteBar
    }

    fun isClassicEditor(): Boolean {
        return false
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_super_note
    }

    @MainThread
    fun onAddCommentRequested() {
        trackAddComment("longpress_selection")
        startNewComment()
    }

    @MainThread
    fun onCommentThreadsSelected(threads: List<String>?) {
        trackCheckComment("longpress_selection")
        openCommentThreads(threads)
    }

    /**
     * After the base check, the bar is hidden when a handwritten insert just happened or the
     * content is empty, and the handwritten flag is cleared then. Otherwise it shows only in edit
     * mode outside preview; for example, an empty note in edit mode keeps it hidden.
     */
    override fun checkSelection(display: Runnable?, isPending: Boolean) {
        super.checkSelection(display, isPending)

        val richTextComposerCe = mEditTextContent
        val isEmptyContent = richTextComposerCe != null && richTextComposerCe.isEmptyContent
        if (!isHandwrittenInsert && !isEmptyContent) {
            formattingBar?.visibility = if (!isInEditMode() || isPreviewMode()) View.GONE else View.VISIBLE
        } else {
            formattingBar?.visibility = View.GONE
            isHandwrittenInsert = false
        }
    }

    override fun onEditorReady() {
        super.onEditorReady()
        // A note opened with type "fonts" shows the cloud font dialog as soon as the editor is
        // ready.
        if ("fonts" == currentNoteTitle) {
            showCloudFonts()
        }
    }

    /**
     * Consumes pendingRefresh once: the composer reloads and the note content is applied again,
     * and any exception is swallowed by runCatching.
     */
    override fun onEditorResumed() {
        super.onEditorResumed()
        if (pendingRefresh) {
            pendingRefresh = false
            kotlin.runCatching {
                val composer = mEditTextContent
                if (composer is RichTextComposerCe) {
                    composer.reloadContent()
                }
                applyContent(getNoteContent(null))
            }
        }
    }

    /**
     * True only for a non-RTE note with at most one member; RTE notes always give false.
     */
    fun isPrivateNote(): Boolean {
        if (!isRteNote()) {
            if (mNoteHeaderView.memberCount <= 1) {
                return true
            }
        }
        return false
    }

    override fun isRteNote(): Boolean {
        // No loaded note, or a content class with no matching value, gives false.
        val contentClassType = ContentClass.values().firstOrNull { it.value == mNote?.contentClass } ?: return false
        return contentClassType == ContentClass.RTE
    }

    fun onQuickActionRequested() {
        applyQuickBlock()
    }

    override fun onExitSmartTable() {
        // Cleared first so getMenuResId gives the normal editor menu from here on.
        mInSmartTable = false
        super.onExitSmartTable()
        // deactivateSmartTable must run before the reset so it still receives the table's block index. -1
        // means no block is selected.
        getCeBridge()?.deactivateSmartTable(selectedBlockIndex)
        selectedBlockIndex = -1
    }

    fun useLegacyToolbar(): Boolean {
        return false
    }

    fun refreshEditorToolbar() {
        getCeBridge()?.refreshToolbar()
    }

    /**
     * 一段时间内忽略当前激活的评论
     */
    @MainThread
    suspend fun ignoreActiveThreadForaWhile() {
        // onCESetUpDone calls this before activating a deep-linked thread; requests arriving
        // during that second are dropped and the deep-linked thread is activated afterwards.
        isIgnoringActiveThread = true
        delay(1000L)
        isIgnoringActiveThread = false
    }

    @MainThread
    fun showCommentThreads(threads: List<String>) {
        // Unlike openCommentThreads, this keeps the composer's focus.
        if (!isIgnoringActiveThread) {
            commentViewModel.activateThreads(threads)
        }
    }

    @MainThread
    fun openCommentThreads(threads: List<String>?) {
        // A null list is ignored; otherwise focus leaves the composer before the threads are
        // activated.
        if (threads != null) {
            getCeComposer()?.clearFocus()
            if (!isIgnoringActiveThread) {
                commentViewModel.activateThreads(threads)
            }
        }
    }

    /**
     * 当前被选中的表格
     *
     * @param currentSelectedIndex 当前选中的表格
     * @param currentSelectState   所选状态
     */
    fun enterSmartTable(currentSelectedIndex: Int, currentSelectState: Boolean) {
        // The index is kept for the more, statistics and exit actions, and the flag switches the
        // menu; currentSelectState isn't used.
        mInSmartTable = true
        selectedBlockIndex = currentSelectedIndex
        updateActionBar()
    }

    override fun hideBanner() {
        super.hideBanner()
    }

    /**
     * Wraps a draft resource as an editor attachment; openResource, insertResourceAttachment and
     * fetchResourceStatus all build theirs here.
     */
    private fun createAttachment(resource: DraftResource): AttachmentCe {
        return AttachmentCe(context, 0, null, resource, false)
    }

    /**
     * Does nothing when the composer isn't the CE kind.
     */
    fun openResource(resource: DraftResource) {
        val composer = mEditTextContent
        if (composer is RichTextComposerCe) {
            composer.openAttachment(createAttachment(resource), true)
        }
    }

    internal fun findDraftResource(hash: String?, force: Boolean = false): DraftResource? {
        return kotlin.runCatching {
            // Returns the first resource whose hex hash equals hash. Any exception, such as a
            // missing draft, yields null. force is passed to getResources so a caller can bypass
            // stale results.
            mDraft.getResources(force).firstOrNull { TextUtils.equals(it.hexHash, hash) }
        }.getOrNull()
    }

    private fun queryDraftResource(hash: String): DraftResource? {
        // Queries this note's resource rows for the single hash; a row without a uri gets one
        // built from the user id, linked flag, note guid and hash. The first row is returned, or
        // null for no rows or a null list.
        val list = ResourceQueryHelper.queryResources(account, guid, mIsLinked, listOf(hash),
                object : CursorConverter<DraftResource> {
                    override fun convert(cursor: Cursor): DraftResource {
                        val resource = DraftResource(cursor, isLinkedNote())
                        if (resource.uri == null || TextUtils.isEmpty(resource.uri.toString())) {
                            resource.uri = ProviderContract.ResourceUris.build(account.userId,
                                    isLinkedNote(), resource.mNoteGuid, resource.hexHash)
                        }
                        return resource
                    }
                })
        return if (list != null && list.size > 0) list[0] else null
    }

    /**
     * Null when the composer is missing or of another kind; getCeBridge depends on this.
     */
    internal fun getCeComposer(): RichTextComposerCe? {
        val composer = mEditTextContent
        return if (composer is RichTextComposerCe) composer else null
    }

    /**
     * Null whenever getCeComposer is; most callers use ?. and skip, while the !! callers throw.
     */
    private fun getCeBridge(): CeCommandDispatcher? {
        return getCeComposer()?.ceBridge
    }

    /**
     * Without a gray variant, one drawable is tinted with a gray or a non-gray color; with a
     * variant, the gray resource is picked instead. gray defaults to isNoteLocked() at call time,
     * so a locked note's share icon gets the gray tint.
     */
    private fun getIconDrawable(resId: Int, grayResId: Int? = null, gray: Boolean = isNoteLocked()): Drawable {
        val drawable: Drawable
        if (grayResId == null) {
            drawable = DrawableCompat.wrap(mContext.resources.getDrawable(resId, null))
            drawable.setTint(Color.parseColor(if (gray) "#9696A5" else "#00BF66"))
        } else {
            drawable = mContext.resources.getDrawable(if (gray) grayResId else resId, null)
        }
        return drawable
    }

    /** The resource of [hash] in the note's rows of the database, or null (or when [hash] is null). */
    internal fun findResourceByHash(hash: String?): DraftResource? = hash?.let { queryDraftResource(it) }

    /**
     * Lets other classes set or clear the reload guard that downloadResource checks.
     */
    internal fun setFetchingLocalNote(fetching: Boolean) {
        isFetchingLocalNote = fetching
    }

    /** Gives the editor the full info of [resource], whose attachment the note holds. */
    internal fun insertResourceAttachment(resource: DraftResource) {
        getCeBridge()?.updateResources(listOf(createAttachment(resource)), mIsLinked, true, true)
    }

    /**
     * Opens the note of [intent] anew: the intent becomes the pending one the draft is made from,
     * the note is reloaded ([force] and [keepEditing] as in reloadNote), then [callback] is told.
     */
    internal fun forwardIntentToNewNote(intent: Intent?, force: Boolean, callback: NewNoteFragment.ActionCallback, keepEditing: Boolean) {
        intent?.let { pendingIntent = it }
        reloadNote(force, keepEditing) { callback.onComplete() }
    }

    /**
     * A resource already in the draft opens at once. Otherwise the note is reloaded once and the
     * draft searched again with force, opening the resource if found. A request made while a
     * reload runs is only logged: if hash A starts a reload and hash B arrives during it, only A
     * is checked afterwards.
     */
    fun downloadResource(hash: String) {
        val log = GlobalLogger.forTag("javaClass")
        val resource = findDraftResource(hash)
        if (resource != null) {
            if (log.isLoggable(Log.DEBUG, null)) {
                log.log(Log.DEBUG, null, null, "downloadResource():: get attachment from local is $hash")
            }
            openResource(resource)
        } else {
            if (log.isLoggable(Log.DEBUG, null)) {
                log.log(Log.DEBUG, null, null, "downloadResource():: update local note in progress hash: $hash")
            }
            if (!isFetchingLocalNote) {
                if (log.isLoggable(Log.DEBUG, null)) {
                    log.log(Log.DEBUG, null, null, "downloadResource():: update local note start progress hash: $hash")
                }
                isFetchingLocalNote = true
                reloadNote(false, true) {
                    isFetchingLocalNote = false
                    val resourceAfterUpdate = findDraftResource(hash, true)
                    if (resourceAfterUpdate != null) {
                        openResource(resourceAfterUpdate)
                    }
                }
            }
        }
    }

    fun fetchResourceStatus(hash: String) {
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null, "fetchResourceStatus()::hash: $hash")
        }
        // Looked up in the draft first, then in the database rows.
        var resource = findDraftResource(hash)
        if (resource == null) {
            if (logger.isLoggable(Log.DEBUG, null)) {
                logger.log(Log.DEBUG, null, null, "fetchResourceStatus():: draft resource is null.")
            }
            resource = queryDraftResource(hash)
        }
        val attachment: AttachmentCe?
        if (resource != null) {
            if (logger.isLoggable(Log.DEBUG, null)) {
                logger.log(Log.DEBUG, null, null, "fetchResourceStatus():: draft resource is not null finally.")
            }
            attachment = createAttachment(resource)
        } else {
            attachment = null
        }
        if (attachment != null) {
            // The composer's stored download state is set first, then the attachment resolves it
            // for the note's RTE flag.
            attachment.mDownloadState = RichTextComposerCe.getDownloadState(noteGuid, mIsLinked, attachment.hexHash)
            attachment.mDownloadState = attachment.resolveDownloadState(isRteNote(), attachment.mDownloadState)
        }
        if (attachment == null) {
            if (logger.isLoggable(Log.DEBUG, null)) {
                logger.log(Log.DEBUG, null, null, "fetchResourceStatus():: attachment is null. ")
            }
            // With no resource anywhere, the editor is only told the hash was updated;
            // getCeBridge()!! throws without a CE composer here and below.
            getCeBridge()!!.markResourceUpdated(hash)
        } else {
            if (logger.isLoggable(Log.DEBUG, null)) {
                logger.log(Log.DEBUG, null, null, "fetchResourceStatus():: attachment is not null: $attachment")
            }
            getCeBridge()!!.updateResources(listOf(attachment), mIsLinked, true, true)
        }
    }

    /**
     * Once the editor is set up, a deep-link mention in the start intent activates its thread;
     * without the intent or the extra, nothing happens.
     */
    fun onCESetUpDone() {
        val log = GlobalLogger
        if (log.isLoggable(Log.INFO, null)) {
            log.log(Log.INFO, null, null, "\u3010SuperNoteFragment\u3011\u3010onCESetUpDone\u3011: onCESetUpDone")
        }
        val intent = startIntent ?: return
        val mentionInfoJson = intent.getStringExtra("EXTRA_COMMENT_MENTION_INFO") ?: return
        if (log.isLoggable(Log.INFO, null)) {
            log.log(Log.INFO, null, null, "\u3010SuperNoteFragment\u3011\u3010onCESetUpDone\u3011: $mentionInfoJson")
        }
        // A malformed JSON string makes fromJson throw out of this method.
        val mentionInfo = gson.fromJson(mentionInfoJson, DeepLinkMentionInfo::class.java)
        if (log.isLoggable(Log.INFO, null)) {
            log.log(Log.INFO, null, null, "\u3010SuperNoteFragment\u3011\u3010onCESetUpDone\u3011: mentionInfo :$mentionInfo")
        }
        // An empty thread guid, or an editor that isn't ready, skips the activation.
        if (mentionInfo.threadGuid.length > 0 && isEditorReady()) {
            lifecycleScope.launch {
                ignoreActiveThreadForaWhile()
                showCommentThreads(listOf(mentionInfo.threadGuid))
            }
        }
    }

    /**
     * Warns only for RTE notes whose apply didn't succeed, where null counts as failure, and only
     * when rte_show_ydoc_alert is on. However the alert is dismissed, the note closes.
     */
    fun onApplyRteDone(event: ApplyRteDoneEvent) {
        if (!isRteNote()) {
            return
        }
        if (event.applyRteSuccess == true) {
            return
        }
        if (!ConfigurationManager.getInstance().get("rte_show_ydoc_alert", false)) {
            return
        }
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null,
                    "Apply rte done: $event. Error message: ${event.message} local ydoc is: ${event.yDocLocal}, remote ydoc is: ${event.yDocRemote}")
        }
        requireActivity().runOnUiThread {
            AlertDialogs.builder(context)
                    .setMessage(R.string.fix_rte_note_message)
                    .setPositiveButton(R.string.fix_rte_note_confirm) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setOnDismissListener {
                        closeNote()
                    }.create().show()
        }
    }

    /**
     * Paste and delete are enabled only in edit mode; these options are shared objects, so the
     * flag stays on them for later menus. Code-block and audio or video menus are tracked, and
     * non-RTE notes lose the comment entries.
     */
    fun showBlockMenu(options: List<DialogOption>, event: CeEvent) {
        for (option in options) {
            if (option == PasteOption) {
                option.isEnabled = isInEditMode()
                continue
            }
            if (option == DeleteOption) {
                option.isEnabled = isInEditMode()
            }
        }
        if (event is ShowBlockMenuEvent) {
            if (BlockType.fromType(event.blockType) == BlockType.CODE_BLOCK) {
                trackEditorBlock("codeblock_fourspot_click")
            }
        } else if (event is OpenAttachmentMenuEvent) {
            if (MimeTypes.isAudio(event.mime)) {
                trackEditorBlock("audio_playing_click_more")
            } else if (MimeTypes.isVideo(event.mime)) {
                trackEditorBlock("video_click_more")
            }
        }
        val menuOptions = options.toMutableList()
        if (!isRteNote()) {
            menuOptions.remove(AddCommentMenuItem)
            menuOptions.remove(CommentViewDialog)
        }
        BlockMenuDialog().createDialog(this, menuOptions, getCeBridge(), event) { trackValue ->
            trackEditorBlock(trackValue)
        }.show()
    }

    /**
     * The comment-state query always runs on the main thread, posted there when called from
     * another thread.
     */
    fun requestCommentState(attentionLevel: String?, threadGuid: String?, firstThreadGuid: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                queryCommentState(attentionLevel, threadGuid, firstThreadGuid)
            }
        } else {
            queryCommentState(attentionLevel, threadGuid, firstThreadGuid)
        }
    }

    /**
     * The bar stops reacting to the keyboard while the dialog is open; dismissing the dialog
     * restores the bar's state and the keyboard listener.
     */
    fun showSmartTableFormatDialog(event: EditTableColumnTitleEvent) {
        val context = context ?: return
        formattingBar?.setConcernKeyboardListener(false)
        val dialog = SmartTableFormatDialog(context, FormattingCommandHandler(this), event)
        dialog.show()
        dialog.setOnDismissListener {
            formattingBar?.let {
                it.restoreState()
                it.setConcernKeyboardListener(true)
            }
        }
    }

    /**
     * Shows or hides the mask view over the editor for smart-table editing.
     */
    fun setSmartTableMaskVisible(visible: Boolean) {
        smartTableMask?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Opens the web page activity and loads a preview of the same url at the same time; a loaded
     * preview is inserted as a bookmark block, and errors are ignored.
     */
    fun openWebPage(url: String) {
        val context = context ?: return
        val intent = Intent()
        intent.setClass(context, SuperNoteWebActivity::class.java)
        intent.putExtra("extra_url", url)
        context.startActivity(intent)
        linkPreviewDisposables.add(LinkPreviewLoader(context).load(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ preview ->
                    getCeBridge()?.insertBookmark(url, preview.favicon, preview.title,
                            preview.description, preview.imageUrl, "")
                }, { }))
    }

    /** Previews a link or bookmark address the way links of the note open. */
    fun previewLink(href: String?) {
        openLink(Uri.parse(href))
    }

    /** Previews the attachment at [uri] read-only; the menu's url is the resource's remote address. */
    fun previewAttachment(uri: Uri, mime: String?) {
        viewAttachment(Attachment(requireContext(), uri, mime), true, true)
    }

    /** The loaded draft read as the source of its resources; null before a draft is loaded. */
    val attachmentManager: app.draft.DraftSource?
        get() = mDraft?.let { app.draft.DraftNoteSource(requireContext(), it) }

    /** Finds the attachment of [hash] and asks for its new name (rename dialog via AttachmentConsumer). */
    fun insertAttachmentAsync(hash: String?, reference: String?, fileName: String?) {
        // Takes the first attachment with the hash, or null. The name falls back from fileName to
        // the attachment's file name and then to an empty string; for example, null fileName and
        // an attachment named "a.pdf" gives "a.pdf".
        val attachment = (mEditTextContent as RichTextComposerCe).mResourceManager.getAttachmentByHash(hash).firstOrNull()
        AttachmentConsumer<Attachment>(requireContext(), this, hash ?: "", reference ?: "",
                fileName ?: attachment?.mFileName ?: "").accept(attachment)
    }

    /**
     * Keeps the first attachment with the hash, or null when none matches;
     * receiveMindMapBlockClickEvent consumes it.
     */
    fun setPendingAttachment(hash: String?) {
        val list = (mEditTextContent as RichTextComposerCe).mResourceManager.getAttachmentByHash(hash)
        pendingResource = if (list.isEmpty()) null else list[0]
    }

    /**
     * Only draft notes have a saver to toggle; other notes are left alone.
     */
    fun setAutoSaveEnabled(enabled: Boolean) {
        val note = mNote
        if (note is DraftNote) {
            note.draftSaver?.setAutoSaveEnabled(enabled)
        }
    }

    /**
     * The bar follows the keyboard, and false is returned whatever the base class gave.
     */
    override fun onSoftKeyboardStateChanged(keyBoardIsOpen: Boolean): Boolean {
        super.onSoftKeyboardStateChanged(keyBoardIsOpen)
        formattingBar?.visibility = if (keyBoardIsOpen) View.VISIBLE else View.GONE
        return false
    }

    /**
     * Tracks the click, then suspends until the dialog's result callback resumes with the user's
     * choice.
     */
    internal suspend fun showShareToMentionMembersDialog(list: List<AttentionJalsaVan>): Boolean {
        commentViewModel.trackUnresolvedEvent("click_att")
        return suspendCoroutine { continuation ->
            val dialog = ShareToMentionMembersDialog()
            dialog.setResultCallback { confirmed ->
                continuation.resume(confirmed)
            }
            dialog.arguments = bundleOf(
                "RECIPIENT_UNAUTHORIZED" to list,
                "GUID" to guid
            )
            dialog.show(childFragmentManager, "ShareToMentionMembersDialog")
        }
    }

    /**
     * Waits for the keyboard to go down, then, unless the sheet is collapsed, blurs the editor and
     * opens the sheet half expanded with a peek of half the screen height. For example, 2400 px
     * gives 1200 px. The keyboard helper's target is then cleared.
     */
    internal suspend fun showModules() {
        Tracker.trackEvent("supernote", "block_selection", "Click_Add", trackingParams)
        val bar = formattingBar
        if (bar != null) {
            val helper = sheetHelper
            if (helper != null) {
                awaitKeyboardHidden(helper, bar)
            }
        }
        val behavior = bottomSheetBehavior
        if (behavior != null && behavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
            getCeBridge()?.blurEditor()
            bottomSheetBehavior?.peekHeight = resources.displayMetrics.heightPixels / 2
            behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            sheetHelper?.setTarget(null)
        }
    }

    @MainThread
    fun startNewComment() {
        // The view model prepares a draft thread; the comment views follow its LiveData.
        commentViewModel.prepareNewThread()
    }

    fun trackCheckComment(entrance: String?) {
        Tracker.trackEvent("supernote_commentatt", "check_comment", entrance, trackingParams)
    }

    fun trackAddComment(entrance: String?) {
        Tracker.trackEvent("supernote_commentatt", "click_add_comment", entrance, trackingParams)
    }

    fun trackEditorBlock(type: String?) {
        Tracker.trackEvent("supernote", "note_editor_block", type, trackingParams)
    }

    fun updateCloudFont(material: MaterialVip<CloudFont>) {
        // Sets the activity-scoped font view model, so observers in other fragments see the
        // change.
        cloudFontViewModel.currentMaterialLiveData.value = material
    }

    fun setCloudFonts(materials: LinkedList<MaterialVip<CloudFont>>) {
        cloudFontViewModel.materialListLiveData.value = materials
    }

    /**
     * Static accessors that give other classes the private view model, dispatcher, intent and
     * callback. currentFontName is shared by every instance and reset in onDestroy.
     */
    companion object {
        var currentFontName: String? = null

        fun getCommentViewModelOf(fragment: SuperNoteFragment) = fragment.commentViewModel

        fun getCeControllerOf(fragment: SuperNoteFragment) = fragment.getCeBridge()

        fun getCurrentNoteGuid(fragment: SuperNoteFragment): String? = fragment.guid

        /** The intent the fragment's screen was started with. */
        fun getLaunchIntent(fragment: SuperNoteFragment): Intent? = fragment.startIntent

        fun getCommentViewModelCallback(fragment: SuperNoteFragment): CommentViewModel.CommentViewModelEvents =
            fragment.commentStateCallback

        fun bindCommentThread(fragment: SuperNoteFragment, thread: CommentThread) = fragment.displayCommentThread(thread)

        fun trackBlockSelection(fragment: SuperNoteFragment, trackValue: String) {
            Tracker.trackEvent("supernote", "block_selection", trackValue, fragment.trackingParams)
        }
    }

    /** The comment view model, for the fragment's helper classes. */
    internal fun getCommentViewModelOf() = commentViewModel

    /** The editor's command dispatcher, for the fragment's helper classes. */
    internal fun getCeControllerOf() = getCeBridge()

    /** Brings the note header's sharing state and space header up to date. */
    internal fun refreshNoteHeader() {
        mNoteHeaderView?.refreshSharing()
    }

    fun setCurrentFont(fontName: String) {
        // Kept in the companion and shown on the formatting bar.
        currentFontName = fontName
        formattingBar?.updateCurrentFontName(fontName)
    }

    fun trackFontLibrary(action: String?) {
        Tracker.trackEvent("supernote_font", "font_library", action, trackingParams)
    }

    /**
     * Runs on the UI thread. Without a network only a toast is shown; otherwise the paywall starts
     * for a result with the code and note guid, and onActivityResult handles its outcome.
     */
    fun showPaywall(code: String) {
        requireActivity().runOnUiThread {
            val context = context
            if (context != null) {
                if (ScreenUtils.isNetworkUnreachable(context)) {
                    ToastUtils.show(R.string.net_error)
                } else {
                    startActivityForResult(
                            SuperNotePaywallActivity.createIntent(context, code, guid),
                            launchCode
                    )
                }
            }
        }
    }

    /**
     * Same path as choosing record audio from the attachment menu.
     */
    fun recordAudio() {
        onAttachmentActionSelected(NoteAttachmentDialog.AttachOption.RECORD_AUDIO)
    }

    /**
     * Same path as choosing attach file from the attachment menu.
     */
    fun attachFile() {
        onAttachmentActionSelected(NoteAttachmentDialog.AttachOption.ATTACH_FILE)
    }

    fun applyQuickBlock() {
        getCeBridge()?.applyQuickBlock()
    }

    fun applyQuickStyle() {
        getCeBridge()?.applyQuickStyle()
    }
}
