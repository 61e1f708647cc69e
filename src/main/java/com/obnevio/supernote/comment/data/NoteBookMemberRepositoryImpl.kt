/*
 * Looks up who a notebook is shared with and turns each membership into an AttentionJalsaVan
 * marked as a notebook member with the UNSHARE privilege. fetchMembersWithFlag checks the
 * share-disabled setting first, then runs the share-client lookup in a GlobalScope async job and
 * waits at most 5000 ms for it. buildMembers matches memberships to the notebook's shared-notebook
 * records by recipient user id to fill in usernames. Timeouts, disabled sharing and errors all end
 * in an empty list, but cancellation is rethrown.
 */
package com.obnevio.supernote.comment.data

import android.content.Context
import app.model.NotebookDataSource
import com.evernote.client.AbstractAccount
import com.evernote.sharing.NewSharingPresenter
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.notebook.NoteBookShareClient
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull
import logging.Logger2
import membertype.MemberType
import jalsavan.FlaggedMemberFetcher

class NoteBookMemberRepositoryImpl(
    val applicationContext: Context,
    val account: AbstractAccount
) : FlaggedMemberFetcher {

    /**
     * Returns an empty list when sharing is disabled, the fetch times out or fails; callers cannot
     * tell these cases apart.
     */
    override suspend fun fetchMembersWithFlag(notebookGuid: String, isLinked: Boolean): List<AttentionJalsaVan> {
        if (ScreenUtils.shareNotebookDisabled(applicationContext)) {
            return emptyList()
        }

        return kotlin.runCatching {
            // On timeout this yields null, which the final ?: turns into an empty list; the job
            // runs in GlobalScope, so the timeout only stops the await and the lookup itself may
            // keep running.
            withTimeoutOrNull(5000L) {
                GlobalScope.async {
                    kotlin.runCatching {
                        val client = NoteBookShareClient(applicationContext, account, notebookGuid, isLinked)
                        buildMembers(client.notebookMemberships?.memberships, client)
                    }.onFailure {
                        // A NullPointerException is logged at level 4 and gives a null result; any
                        // other exception fails the deferred, await rethrows it, and the outer
                        // runCatching logs it at level 6.
                        when (it) {
                            is NullPointerException -> {
                                val logger = Logger2.DEFAULT
                                if (logger.isLoggable(4, null)) {
                                    logger.log(4, null, null, "[EVER_PIN] - 【NoteBookMemberRepositoryImpl】【getMembers】: type judgement error $it")
                                }
                            }
                            else -> throw it
                        }
                    }.getOrNull()
                }.await()
            }
        }.onFailure {
            // Rethrowing keeps the caller's cancellation from being swallowed into an empty list.
            if (it is CancellationException) throw it
            val logger = Logger2.DEFAULT
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, it, "【NoteBookMemberRepositoryImpl】【getMembers】:  error $it")
            }
        }.getOrNull() ?: emptyList()
    }

    /**
     * Keys are recipientUserId and values are recipientUsername, with null usernames dropped; if
     * ids repeat, toMap keeps the last one. For example, a shared record (id 7, "amy") fills "amy"
     * into the member with id 7, and a member without a match gets "". A null membership list
     * gives null.
     */
    private fun buildMembers(membership: List<NotebookDataSource>?, client: NoteBookShareClient): List<AttentionJalsaVan>? {
        val notebook = client.notebook
        val map = notebook.sharedNotebooks?.filter { it.recipientUsername != null }?.map { it.recipientUserId to it.recipientUsername }?.toMap() ?: emptyMap()
        return membership?.map {
            AttentionJalsaVan(
                map[it.recipientUserId] ?: "",
                it.displayName ?: "",
                it.recipientUserId,
                client.getAvatarUrl(it),
                MemberType.NOTEBOOK_MEMBER,
                NewSharingPresenter.SharingPrivilege.UNSHARE
            )
        }
    }
}
