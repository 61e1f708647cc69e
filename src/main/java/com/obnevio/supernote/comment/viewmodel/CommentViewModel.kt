/*
 * Holds the comment panel's state for one note as LiveData and turns user actions into work for
 * the rich-text editor and for the UI. Editor work is queued as suspend blocks on actionChannel,
 * to be run by a consumer with a CeCommandDispatcher receiver. UI reactions are queued as blocks
 * on eventChannel, run against CommentViewModelEvents, and execute sends both from viewModelScope.
 * Two drafts are kept apart: a new thread built from an editor selection, and a reply or edit on
 * currentThread. Sending either one first checks the mentioned members through CommentDomain and
 * goes ahead only when that check returns nothing.
 */
package com.obnevio.supernote.comment.viewmodel

import android.app.Application
import android.text.Editable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.richtext.ce.beans.AddThreadInfo
import com.evernote.note.composer.richtext.ce.beans.Comment
import android.content.Context
import com.evernote.note.composer.richtext.ce.beans.CommentQuoteStatus
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.evernote.note.composer.richtext.ce.beans.EditCommentInfo
import com.evernote.note.composer.richtext.ce.beans.MentionUser
import com.evernote.note.composer.richtext.ce.beans.ReplyThreadInfo
import com.evernote.note.composer.richtext.ce.beans.YSelectionInfo
import com.evernote.sharing.NewSharingPresenter
import com.obnevio.eldaren.R
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.supernote.comment.domain.CommentDomain
import com.obnevio.supernote.comment.domain.ProfileUseCase
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan
import logging.Logger2
import profile.ProfileInfoCache
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import membertype.MemberType as SourceType

class CommentViewModel(
    private val privilegeUseCase: CommentDomain,
    val contractUseCase: ProfileUseCase,
    private val noteGuid: String?,
    application: Application,
) : AndroidViewModel(application) {
    /**
     * Suspend blocks for the editor; whoever receives them runs each one with a
     * CeCommandDispatcher as receiver, which is why blocks here call getThread, getQuoteStatus and
     * the like directly.
     */
    val actionChannel: Channel<suspend CeCommandDispatcher.() -> Unit> = Channel()
    /**
     * UI reactions; the receiver invokes each block on its CommentViewModelEvents implementation.
     */
    val eventChannel: Channel<CommentViewModelEvents.() -> Unit> = Channel()
    val refreshChannel: Channel<Unit> = Channel()

    /**
     * Draft for a new thread: the editor selection it quotes, its text and its mentioned members,
     * all reset together by clearNewThreadState.
     */
    val selectionInfo = MutableLiveData<YSelectionInfo?>()
    val newThreadText = MutableLiveData<String?>()
    val newThreadMembers = MutableLiveData<MutableList<AttentionJalsaVan>?>()

    /**
     * Threads the panel steps through; currentThread is expected to be one of them, and replyText,
     * editingComment and replyMembers form the reply or edit draft on it.
     */
    val threads = MutableLiveData<MutableList<CommentThread>?>()
    val currentThread = MutableLiveData<CommentThread?>()
    val editingComment = MutableLiveData<Comment?>()
    val replyText = MutableLiveData<String?>()
    val replyMembers = MutableLiveData<MutableList<AttentionJalsaVan>?>()

    /**
     * Full thread list for the all-comments board; its entries are mutated in place and the value
     * is then reassigned to itself so that observers still fire.
     */
    val allThreads = MutableLiveData<List<CommentThread>?>()

    /**
     * False both when nothing is selected and when the selected thread is flagged deleted, as can
     * happen after reloadCurrentThread.
     */
    val currentThreadValid: LiveData<Boolean> = Transformations.map(currentThread) {
        it != null && !it.isDeleted
    }

    /**
     * Recomputed through the two observers whenever either the list or the selected thread
     * changes; the pair has the form built by buildThreadPosition.
     */
    val threadPosition = MediatorLiveData<Pair<Int, Int>>().apply {
        addSource(threads, ThreadCommentsObserver(this, this@CommentViewModel))
        addSource(currentThread, ThreadCombineObserver(this, this@CommentViewModel))
    }

    fun clearReplyState() {
        replyText.value = null
        editingComment.value = null
        replyMembers.value = null
    }

    fun clearNewThreadState() {
        selectionInfo.value = null
        newThreadText.value = null
        newThreadMembers.value = null
    }

    /**
     * Drops the selection and then both drafts, so no reply or new-thread text from one thread
     * carries over to the next.
     */
    fun clearCurrentThread() {
        currentThread.value = null
        clearReplyState()
        clearNewThreadState()
    }

    fun locateThread(
        threadGuid: String,
        addIntoThreadsIfMissing: Boolean = true,
        quoteFoundBlock: () -> Unit = {}
    ) {
        // The lookup runs on the editor side; addIntoThreadsIfMissing and quoteFoundBlock are
        // passed through unchanged to selectSingleThread.
        execute(
            actionChannel
        ) {
            selectSingleThread(
                this@CommentViewModel,
                threadGuid,
                quoteFoundBlock,
                addIntoThreadsIfMissing
            )
        }
    }

    companion object {
        /**
         * Gives a 1-based position and a total; a thread at index 2 of 5 yields (3, 5), and a
         * thread missing from the list yields (0, size) because indexOf returns -1.
         */
        fun buildThreadPosition(
            viewModel: CommentViewModel,
            currentThread: CommentThread,
            threads: List<CommentThread>
        ): Pair<Int, Int> =
            Pair(threads.indexOf(currentThread) + 1, threads.size)

        /**
         * Bundles the thread and comment guids with the current reply draft; text and members are
         * passed untrimmed and may be null.
         */
        fun buildEditCommentInfo(
            viewModel: CommentViewModel,
            currentThread: CommentThread,
            editingComment: Comment
        ): EditCommentInfo = EditCommentInfo(
            currentThread.guid,
            editingComment.guid,
            viewModel.replyText.value,
            viewModel.replyMembers.value
        )

        /**
         * Trims the draft text ("  hi " becomes "hi") and keeps only each member's userId as a
         * MentionUser; a null text or null member list stays null.
         */
        fun buildAddThreadInfo(
            viewModel: CommentViewModel,
            selectionInfo: YSelectionInfo
        ): AddThreadInfo = AddThreadInfo(
            viewModel.newThreadText.value?.trim()?.toString(),
            selectionInfo.range,
            selectionInfo.quote,
            viewModel.newThreadMembers.value?.map { MentionUser(it.userId) }?.toCollection(
                ArrayList()
            )
        )

        /**
         * Exposes the private noteGuid to code outside the class.
         */
        fun getNoteGuid(viewModel: CommentViewModel): String? =
            viewModel.noteGuid

        /**
         * Same shaping as buildAddThreadInfo, but applied to the reply draft of the given thread.
         */
        fun buildReplyThreadInfo(
            viewModel: CommentViewModel,
            currentThread: CommentThread
        ): ReplyThreadInfo = ReplyThreadInfo(
            currentThread.guid,
            viewModel.replyText.value?.trim()?.toString(),
            viewModel.replyMembers.value?.map { MentionUser(it.userId) }?.toCollection(
                ArrayList()
            )
        )

        /**
         * Stores the status on the first thread whose guid matches; a null threadGuid can only
         * match a thread with a null guid.
         */
        fun updateQuoteStatus(
            viewModel: CommentViewModel,
            quoteStatus: CommentQuoteStatus?,
            threadGuid: String?
        ) {
            viewModel.allThreads.value?.run {
                firstOrNull { it.guid == threadGuid }?.quoteStatus = quoteStatus
            }
            // The reassignment notifies observers even when no thread matched or the list is null.
            viewModel.allThreads.value = viewModel.allThreads.value
        }
    }

    fun loadAllThreads() {
        execute(actionChannel) {
            // Every fetched thread is first marked as quoted in the note; map is used here only
            // for that side effect.
            val threads = getThreadList(1)?.allThreads()
            threads?.map { it.quoteStatus = CommentQuoteStatus(true) }
            // distinctBy keeps the first thread seen for each guid.
            allThreads.value =
                threads?.distinctBy { it.guid }//去重
        }
    }

    /**
     * Wraps around: with 3 threads and the current one at index 2, (2 + 1) % 3 = 0 selects the
     * first; a current thread not in the list gives -1 + 1 = 0. The list is expected to be
     * non-empty.
     */
    fun selectNextThread() {
        threads.value?.run {
            val nextIndex = (indexOf(currentThread.value) + 1) % size
            currentThread.value = get(nextIndex)
        }
    }

    /**
     * Wraps backwards: from index 0, -1 becomes size - 1, the last thread; a current thread not in
     * the list gives -2 and also lands on the last.
     */
    fun selectPreviousThread() {
        threads.value?.run {
            val nextIndex = (indexOf(currentThread.value) - 1).let {
                if (it < 0) size - 1 else it
            }
            currentThread.value = get(nextIndex)
        }
    }

    fun prepareNewThread() {
        execute(actionChannel) {
            // The draft is cleared before the new selection is stored, because clearNewThreadState
            // also nulls selectionInfo.
            val newSelectionInfo = queryYSelection()
            if (newSelectionInfo != null) {
                clearNewThreadState()
                selectionInfo.value = newSelectionInfo
            }
            if (newSelectionInfo == null) execute(eventChannel, CommentViewModelEvents::showThreadNotPrepareError)
        }
    }

    /**
     * With a selected thread its reopen is queued and the method returns early; otherwise the
     * error event is sent.
     */
    fun replyToCurrentThread() {
        trackUnresolvedEvent("click_replyandopen")

        currentThread.value?.guid?.run {
            execute(actionChannel) { reopenThreadCoroutine(this@run, this@CommentViewModel) }
            return
        }

        execute(eventChannel, ShowThreadNotPrepareErrorCallback)
    }

    /**
     * Before reopening, the editor is asked whether the thread's quote is still in the note. If
     * the status is missing or negative, that status is stored on the thread and the
     * quote-not-found error is shown. Otherwise the thread is reopened in the editor and the
     * matching local copy in allThreads is reopened too.
     */
    fun reopenThread(threadId: String) {
        trackAllCommentsEvent("click_reopen")
        execute(actionChannel) {
            val quoteStatus = getQuoteStatus(threadId)
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "【CommentViewModel】【reOpenThread】: $quoteStatus")
            }
            if (quoteStatus == null || !quoteStatus.quoteInNote) {
                updateQuoteStatus(this@CommentViewModel, quoteStatus, threadId)
                execute(eventChannel, CommentViewModelEvents::quoteNotFoundError)
            } else {
                reOpenThread(threadId)
                allThreads.value?.run { firstOrNull { it.guid == threadId }?.reOpen() }
                allThreads.value = allThreads.value
            }
        }
    }

    /**
     * Replaces the selected thread with a fresh copy fetched by its guid, keeping its index in
     * threads; that in-place set does not notify threads observers. When nothing is found,
     * currentThread becomes null, for example after its thread was deleted.
     */
    suspend fun CeCommandDispatcher.reloadCurrentThread() {
        val current = currentThread.value ?: return
        val found = getThread(listOf(current.guid))?.firstOrNull()

        if (found != null) {
            threads.value?.indexOfFirst { it.guid == found.guid }?.takeIf { it >= 0 }?.let { index ->
                threads.value?.set(index, found)
            }
        }
        currentThread.value = found
    }

    /**
     * The sending indicator brackets the member check. If the check throws, three error events are
     * sent and nothing is queued. An empty or null result allows sending unless the thread already
     * holds 50 or more comments. Any members returned go to onMemberMissing instead, and nothing
     * is sent in that case.
     */
    suspend fun replyOrEditComment(onMemberMissing: (list: List<AttentionJalsaVan>) -> Unit, success: () -> Unit) {
        trackUnresolvedEvent("click_send")
        val thread = currentThread.value
        if (thread == null) {
            execute(eventChannel, ShowThreadNotPrepareErrorRef)
            return
        }

        execute(eventChannel, ShowSendingRef)
        val list = try {
            val replyMember = replyMembers.value
            privilegeUseCase.checkMembers(replyMember)
        } catch (e: Throwable) {
            execute(eventChannel, HideSendingRef)
            execute(eventChannel, ShowSendErrorRef)
            execute(eventChannel, ShowAuthenticationErrorRef)
            return
        }
        execute(eventChannel, HideSendingRef)

        if (list.isNullOrEmpty()) {
            if (thread.comments.size >= 50) {
                execute(eventChannel, ShowCommentLimitErrorRef)
            } else {
                execute(actionChannel) { runThread(thread, this@CommentViewModel, success) }
            }
        } else {
            onMemberMissing(list)
        }

    }

    /**
     * Same shape as replyToCurrentThread, but it queues the resolve instead of the reopen.
     */
    fun resolveCurrentThread() {
        trackUnresolvedEvent("click_resolve")
        currentThread.value?.guid?.run {
            execute(actionChannel) { resolveThreadCoroutine(this@run, this@CommentViewModel) }
            return
        }
        execute(eventChannel, ShowThreadNotPrepareErrorAction)
    }

    /**
     * Mirrors reopenThread: the quote is checked first, and the local copy in allThreads is marked
     * resolved only when the quote is still in the note.
     */
    fun resolveThread(threadId: String) {
        trackAllCommentsEvent("click_resolve")
        execute(actionChannel) {
            val quoteStatus = getQuoteStatus(threadId)
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "【CommentViewModel】【resolveThread】: $quoteStatus")
            }
            if (quoteStatus == null || !quoteStatus.quoteInNote) {
                updateQuoteStatus(this@CommentViewModel, quoteStatus, threadId)
                execute(eventChannel, CommentViewModelEvents::quoteNotFoundError)
            } else {
                resolveThread(threadId)
                allThreads.value?.run { firstOrNull { it.guid == threadId }?.markResolved() }
                allThreads.value = allThreads.value
            }
        }
    }

    /**
     * Both tracking helpers send the same category and a map built from this view model; they
     * differ only in the board label.
     */
    fun trackAllCommentsEvent(actionName: String) {
        Tracker.trackEvent("supernote_commentatt", "allcomments_board", actionName, NoteIdKeyedMap(this))
    }

    fun trackUnresolvedEvent(actionName: String) {
        Tracker.trackEvent("supernote_commentatt", "unresolved_board", actionName, NoteIdKeyedMap(this))
    }

    /**
     * Stores a String copy, so the LiveData never holds the live Editable.
     */
    fun setReplyText(editable: Editable?) {
        replyText.value = editable.toString()
    }

    fun setNewThreadText(editable: Editable?) {
        newThreadText.value = editable.toString()
    }

    /**
     * The editor's answer whether the quote of thread [threadGuid] is still in the note: the answer
     * is kept on the thread; a quote still there shows the thread ([firstThreadGuid] when given),
     * else the quote-not-found error.
     */
    fun onCommentStateResult(context: Context, attentionLevel: String?, threadGuid: String?, firstThreadGuid: String?,
                             result: CommentQuoteStatus?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "【CommentViewModel】【onCommentStateResult】: $attentionLevel $threadGuid $result")
        }
        // The status is recorded whatever it is, before branching on it.
        updateQuoteStatus(this, result, threadGuid)
        if (result == null || !result.quoteInNote) {
            execute(eventChannel, CommentViewModelEvents::quoteNotFoundError)
        } else {
            // firstThreadGuid takes precedence; when both guids are null, listOfNotNull yields an
            // empty list and activateThreads returns without doing anything.
            activateThreads(listOfNotNull(firstThreadGuid ?: threadGuid))
        }
    }

    /**
     * An empty list returns before anything is queued. When the fetch succeeds, the reply draft is
     * cleared, the fetched threads become the navigable list and the first one is selected. If the
     * fetch returns an empty list, currentThread becomes null.
     */
    fun activateThreads(threads: List<String>) {
        if (threads.isEmpty()) return
        execute(actionChannel) {
            val threadInfo = getThread(threads)
            if (threadInfo != null) {
                clearReplyState()
                // The this@CommentViewModel qualifier is needed because the parameter named
                // threads shadows the property.
                this@CommentViewModel.threads.value = threadInfo.toMutableList()
                currentThread.value = threadInfo.firstOrNull()
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "【CommentViewModel】【activeThreads】: threadInfo.value:${currentThread.value}")
                }
            }
        }
    }

    /**
     * Adds the member only if the list does not already contain it, then reassigns to notify; a
     * null list becomes a one-element list on the next line. Adding an existing member still
     * notifies observers, while the list stays unchanged.
     */
    fun addReplyMember(member: AttentionJalsaVan) {
        replyMembers.value = replyMembers.value?.apply {
            if (!contains(member)) add(member)
        }
        if (replyMembers.value == null) replyMembers.value = mutableListOf(member)
    }

    fun addNewThreadMember(member: AttentionJalsaVan) {
        newThreadMembers.value = newThreadMembers.value?.apply {
            if (!contains(member)) add(member)
        }
        if (newThreadMembers.value == null) newThreadMembers.value = mutableListOf(member)
    }

    /**
     * The selection is read before any suspension, so the thread is added with that selection even
     * if selectionInfo changes during the member check. The loading indicator brackets the check,
     * and no comment limit applies here.
     */
    suspend fun commitNewThread(missingMemberBlock: (List<AttentionJalsaVan>) -> Unit) {
        val info = selectionInfo.value
        if (info == null) {
            execute(eventChannel) { showThreadNotPrepareError() }
            return
        }

        execute(eventChannel) { showCheckMembersLoading() }
        val list = try {
            privilegeUseCase.checkMembers(newThreadMembers.value)
        } catch (e: Throwable) {
            execute(eventChannel) { dismissCheckMembersLoading() }
            execute(eventChannel) { showAuthenticationError() }
            return
        }
        execute(eventChannel) { dismissCheckMembersLoading() }

        if (list.isNullOrEmpty()) {
            execute(actionChannel) { addThreadCoroutine(info, this@CommentViewModel) }
        } else {
            missingMemberBlock(list)
        }

    }

    /**
     * Removing the final element of thread.comments deletes the whole thread instead, and the
     * reload that follows then leaves currentThread null. Without a selected thread, the block
     * returns and nothing is deleted.
     */
    fun deleteComment(comment: Comment) {
        execute(actionChannel) {
            val thread = currentThread.value ?: return@execute
            if (comment == thread.comments.last()) deleteThread(thread.guid)
            else deleteComment(comment, thread)
            reloadCurrentThread()
        }
    }

    /**
     * Reassigns the list so observers fire; a null list stays null.
     */
    fun removeReplyMember(member: AttentionJalsaVan) {
        replyMembers.value = replyMembers.value?.apply {
            remove(member)
        }
    }

    fun removeNewThreadMember(member: AttentionJalsaVan) {
        newThreadMembers.value = newThreadMembers.value?.apply {
            remove(member)
        }
    }

    /**
     * Turns the comment into a reply draft. Each mention becomes a member named from
     * ProfileInfoCache, or from the default-name string when the profile is not cached, with the
     * remaining fields fixed. A comment without mentions leaves replyMembers null.
     */
    fun startEditComment(comment: Comment) {
        editingComment.value = comment
        replyText.value = comment.text
        val mentions = comment.mentions?.map {
            val uid = it.userId
            val nickName = ProfileInfoCache.getProfile(uid)?.nickName
                ?: getApplication<Application>().resources.getString(R.string.mention_default_name)
            AttentionJalsaVan(nickName, "", uid, null, SourceType.SOURCE_UNKNOWN, NewSharingPresenter.SharingPrivilege.UNSHARE)
        }?.toMutableList()
        replyMembers.value = mentions
    }

    /**
     * Each call sends from its own coroutine, and Channel() is a rendezvous channel, so the send
     * waits until a receiver takes the block. Sends still pending are cancelled when
     * viewModelScope is cleared.
     */
    fun <T> execute(channel: Channel<T>, block: T) {
        viewModelScope.launch {
            channel.send(block)
        }
    }

    /**
     * Implemented by the UI; every block sent on eventChannel is invoked with this interface as
     * its receiver.
     */
    interface CommentViewModelEvents {
        fun showCheckMembersLoading()
        fun dismissCheckMembersLoading()
        fun showAuthenticationError()
        fun showCommentLimitReached()
        fun showLoadError()
        fun showCommitError()

        fun showThreadNotPrepareError()
        fun quoteNotFoundError()
        fun showSending()
        fun hideSending()
        fun showThreadLimitError()
        fun showVersionNotSupportError()
    }

    /**
     * Fires and forgets on viewModelScope; the result is not kept in this view model.
     */
    fun fetchProfileInfo(
        notebookGuid: String,
        spaceId: String
    ) {
        viewModelScope.launch {
            contractUseCase.fetchProfileInfo(notebookGuid, spaceId)
        }
    }
}
