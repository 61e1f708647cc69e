/*
 * Shows one comment thread full-screen and lets the user reply, resolve, edit or delete comments
 * and mention members. onCreateView reads the note, notebook and space ids from the arguments and
 * wires every view to a CommentViewModel that is shared with the host activity. It then observes
 * the view model's reply text, current thread and mentioned members, and asks it to load all
 * threads. Sending a reply goes through fetchAttentionMembers, which may wait on a share dialog
 * for mentioned members who lack access and then retry. Any dismissal clears the view model's
 * reply state.
 */
package com.obnevio.supernote.comment.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.AbstractAccount
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.InputMethodHelper
import com.evernote.util.SoftInputHelper
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.login.LoginUtils
import com.obnevio.supernote.base.SuperNoteBaseFullScreenDialog
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan
import com.obnevio.supernote.comment.view.CommentInputView
import com.obnevio.supernote.comment.view.adapter.CommentAdapter
import com.obnevio.supernote.comment.viewmodel.CommentViewModel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class SingleThreadDialog : SuperNoteBaseFullScreenDialog() {
    /**
     * The view model is scoped to the host activity, so its state outlives this dialog. The
     * note_guid argument is passed as its construction parameter.
     */
    internal val commentViewModel: CommentViewModel by sharedViewModel { parametersOf(arguments?.getString("note_guid")) }
    private val accountLazy = inject<AbstractAccount>()
    /**
     * Assigned in onCreateView; reading it before then throws.
     */
    internal lateinit var mCommentAdapter: CommentAdapter
    internal var commentInputView: CommentInputView? = null
    internal var resolveView: View? = null
    internal var resolvedView: View? = null
    internal var reopenView: View? = null
    /**
     * Created first in onCreateView, before any click handler that hides the keyboard can run.
     */
    private lateinit var softHelper: SoftInputHelper
    /**
     * These ids are copied from the arguments and stay null when no arguments were supplied.
     * showMentionDialog forwards them to the mention list.
     */
    private var noteGuid: String? = null
    private var notebookGuid: String? = null
    private var spaceId: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        softHelper = SoftInputHelper(getHostActivity())
        val view: View = inflater.inflate(R.layout.dialog_comment_single_layout, container, false)!!
        val arguments = arguments
        if (arguments != null) {
            noteGuid = arguments.getString("note_guid")
            notebookGuid = arguments.getString("notebook_guid")
            spaceId = arguments.getString("space_id")
        }
        // The reopen bar does not call a dedicated reopen method; it starts a reply to the current
        // thread.
        view.findViewById<View>(R.id.comment_bottom_bar_reopen).setOnClickListener {
            commentViewModel.replyToCurrentThread()
        }
        reopenView = view.findViewById(R.id.comment_bottom_bar_reopen)
        view.findViewById<View>(R.id.single_cover_mast).setOnClickListener {
            // Hides the keyboard and waits for it to finish before dismissing.
            // dismissAllowingStateLoss still works if the host state was already saved.
            lifecycleScope.launch {
                commentInputView?.let {
                    InputMethodHelper.hideKeyboardSuspend(softHelper, it.commentLabel)
                }
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<View>(R.id.comment_resolve).setOnClickListener {
            commentViewModel.resolveCurrentThread()
        }
        resolveView = view.findViewById(R.id.comment_resolve)
        resolvedView = view.findViewById(R.id.comment_resolved)

        commentInputView = view.findViewById<CommentInputView>(R.id.comment_input_view).apply {
            setAddAttentionCallBack { showMentionDialog() }
            setSendCommentCallBack {
                // Runs in lifecycleScope, so a pending send is cancelled when the dialog's
                // lifecycle is destroyed.
                lifecycleScope.launch { fetchAttentionMembers()
                }
            }
            setTextChangeListener { commentViewModel.setReplyText(it) }
            setDeleteMentionCallBack { commentViewModel.removeReplyMember(it) }
            // launchWhenCreated holds the focus request until the lifecycle reaches at least
            // CREATED.
            lifecycleScope.launchWhenCreated { requestLabelFocus() }
        }

        mCommentAdapter = CommentAdapter(onMoreClick = { pair ->
            CommentMoreMenu(requireActivity(), pair.first, { comment ->
                commentViewModel.trackUnresolvedEvent("click_delete")
                // Deletion always asks for confirmation first. The message differs for a main
                // comment, whose removal takes the whole thread, and for a plain reply.
                val builder: AlertDialog.Builder = AlertDialog.Builder(
                    requireActivity(),
                    R.style.Base_Theme_Evernote_Light_Dialog
                )
                val context = requireContext()
                val message: String = if (comment.mainComment) {
                    context.resources.getString(R.string.comment_delete_thread_desc)
                } else {
                    context.resources.getString(R.string.comment_delete_desc)
                }
                builder.setPositiveButton(R.string.ok) { dialog, _ ->
                    commentViewModel.deleteComment(comment)
                    dialog.dismiss()
                }
                builder.setMessage(message)
                builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                builder.create().show()
            }, { it ->
                commentViewModel.trackUnresolvedEvent("click_edit")
                commentViewModel.startEditComment(it)
            }, pair.second).show()
        })
        view.findViewById<RecyclerView>(R.id.listview)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mCommentAdapter
        }
        view.findViewById<ImageView>(R.id.back)?.apply {
            setOnClickListener { dismissAllowingStateLoss() }
        }
        // All three observers are attached before loadAllThreads is requested.
        commentViewModel.replyText.observe(this, InputTextObserver(this))
        commentViewModel.currentThread.observe(this, ThreadObserver(this))
        commentViewModel.replyMembers.observe(this, AtMentionsObserver(this))
        commentViewModel.loadAllThreads()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onFullScreenCleanup() {
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The view model outlives the dialog, so clearing the reply state here keeps a draft or
        // mention list from carrying into the next opening.
        commentViewModel.clearReplyState()
    }

    override fun getThemeResId() = R.style.comment_edit_fullscreen_dialog_style

    /**
     * onMemberMissing receives the mentioned members who cannot see the note. If the share dialog
     * reports true, the whole send is retried recursively, which may prompt again. If it reports
     * false, the draft stays unsent. On success the keyboard is hidden before the dialog is
     * dismissed.
     */
    internal suspend fun fetchAttentionMembers() {
        commentViewModel.replyOrEditComment(onMemberMissing = { list ->
            lifecycleScope.launch {
                if (showShareToMentionMembers(list)) {
                    fetchAttentionMembers()
                }
            }
        }, success = {
            lifecycleScope.launch {
                commentInputView?.let {
                    InputMethodHelper.hideKeyboardSuspend(softHelper, it.commentLabel)
                }
                dismissAllowingStateLoss()
            }
        })
    }

    private fun showMentionDialog() {
        // Mentions need a signed-in account. An empty or missing auth token shows the bind-mobile
        // prompt instead.
        val account = accountLazy.value
        val authToken = account.info().authTokenText
        if (authToken.isNullOrEmpty()) {
            LoginUtils.showBindMobileDialogNote(getHostActivity())
            return
        }
        val isTablet: Boolean = ScreenUtils.isTablet(requireContext())
        // On tablets the mention list is never opened; only a toast is shown.
        if (isTablet) {
            ToastUtils.showLong(R.string.mention_error_prompt)
            return
        }
        val mentionListDialog = MentionListDialog().apply {
            setOnMemberSelectedListener(MemberSelectHandler(this@SingleThreadDialog))
            arguments = bundleOf(
                "note_guid" to noteGuid,
                "notebook_guid" to notebookGuid,
                "space_id" to spaceId
            )
        }
        mentionListDialog.show(childFragmentManager, "MentionListDialog")
    }

    // Suspends until the share dialog reports whether the members were granted access.
    internal suspend fun showShareToMentionMembers(list: List<AttentionJalsaVan>): Boolean =
        suspendCoroutine { cont ->
            commentViewModel.trackUnresolvedEvent("click_att")
            // The coroutine resumes with the callback's boolean. If the callback never fires, the
            // caller stays suspended until its scope is cancelled. A second call would make resume
            // throw IllegalStateException.
            val shareToMentionMembersDialog = ShareToMentionMembersDialog().apply {
                setResultCallback {
                    cont.resume(it)
                }
                arguments = bundleOf(
                    "RECIPIENT_UNAUTHORIZED" to list,
                    "GUID" to noteGuid
                )
            }
            shareToMentionMembersDialog.show(childFragmentManager, "ShareToMentionMembersDialog")
        }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
