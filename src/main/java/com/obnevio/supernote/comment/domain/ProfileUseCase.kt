/*
 * Gathers the members a note can mention from several fetchers running concurrently, merges them
 * in a fixed order and drops the current account and repeated user ids. fetchProfileInfo calls
 * reportError first, then flushPending and then sync with those merged user ids on the IO
 * dispatcher, logging any failure without rethrowing it.
 */
package com.obnevio.supernote.comment.domain

import com.evernote.client.AbstractAccount
import com.evernote.ui.helper.NoteInfoUtils
import com.evernote.ui.helper.NoteListAdapter.NoteType
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import logging.Logger2
import jalsavan.FlaggedMemberFetcher
import jalsavan.MemberListFetcher
import jalsavan.MemberSyncService
import jalsavan.JalsaVanFetcher
import jalsavan.JalsaVanRepository

class ProfileUseCase(
    private val recentContactsRepository: MemberListFetcher,
    private val noteBookMemberRepository: FlaggedMemberFetcher,
    private val velviTraMemberRepository: JalsaVanFetcher,
    private val singleNoteShareMemberRepository: JalsaVanRepository,
    private val profileRepository: MemberSyncService,
    private val account: AbstractAccount,
    private val noteGuid: String?,
) {

    suspend fun assembleMentionMembers(
        notebookGuid: String?,
        spaceId: String?,
        checkInvitePermission: Boolean,
    ): List<AttentionJalsaVan> {
        // All async children belong to this scope, so the result is returned only after every
        // fetch ends, and an exception in one fetch reaches the caller.
        return coroutineScope {
            val noteType = account.noteHelper().getNoteType(noteGuid)
            // The single-note share fetch is always started, even when the other sources are
            // skipped.
            val fetcherList = mutableListOf<Deferred<List<AttentionJalsaVan>?>>(
                async {
                    singleNoteShareMemberRepository.fetchMembers(noteGuid)
                }
            )
            val noteInfoApi = NoteInfoUtils.getNoteInfo(account, noteGuid)
            val isReadOnly = noteInfoApi.readOnly || noteInfoApi.restricted
            // A read-only or restricted note with checkInvitePermission true gets only the share
            // members; with it false, up to four fetchers run.
            if (!(isReadOnly && checkInvitePermission)) {
                if (notebookGuid != null) {
                    fetcherList.add(async {
                        noteBookMemberRepository.fetchMembersWithFlag(notebookGuid, noteType == NoteType.LINKED)
                    })
                }
                if (spaceId != null) {
                    fetcherList.add(async { velviTraMemberRepository.fetchMembers(spaceId) })
                }
                fetcherList.add(async { recentContactsRepository.fetchAllMembers() })
            }
            val allMembers = ArrayList<AttentionJalsaVan>()
            // Awaiting in list order puts members in this order: share, notebook, space, then
            // recent; a null result adds nothing.
            for (fetcher in fetcherList) {
                allMembers.addAll(fetcher.await() ?: listOf())
            }
            val logger = Logger2.DEFAULT
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "【ContactsUseCase】【assembleMentionMembers】: assemble result $allMembers")
            }
            // distinctBy keeps the first entry per userId, so a user found by both the share and
            // recent fetches keeps the share entry.
            return@coroutineScope allMembers
                .filter { it.userId != account.userId }
                .distinctBy { it.userId }
        }
    }

    suspend fun fetchProfileInfo(notebookGuid: String?, spaceId: String?) {
        val accountInfo = account.accountInfo
        profileRepository.reportError(account.userId, accountInfo.nickName, accountInfo.avatarUrl)
        withContext(Dispatchers.IO) {
            // Exceptions from flushPending, sync or member assembly are logged at level 6 and not
            // rethrown.
            runCatching {
                profileRepository.flushPending()
                // Passing false gathers every source even for a read-only note.
                profileRepository.sync(assembleMentionMembers(notebookGuid, spaceId, checkInvitePermission = false).map { it.userId })
            }.onFailure {
                val logger = Logger2.DEFAULT
                if (logger.isLoggable(6, null)) {
                    logger.log(6, null, it, "【ContactsUseCase】【fetchProfileInfo】: onfailure")
                }
            }
        }
    }
}
