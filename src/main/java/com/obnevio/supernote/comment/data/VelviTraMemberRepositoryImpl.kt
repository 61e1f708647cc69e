/*
 * Turns the members of a space into AttentionJalsaVan entries. fetchMembers moves to
 * Dispatchers.Default because blockingGet parks the thread until the store's result arrives, which
 * would otherwise block the caller's dispatcher.
 */
package com.obnevio.supernote.comment.data

import com.evernote.client.AbstractAccount
import com.evernote.sharing.NewSharingPresenter
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan
import velvitra.VelviTraMemberStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import membertype.MemberType
import jalsavan.JalsaVanFetcher

class VelviTraMemberRepositoryImpl(
    val velviTraMemberHelper: VelviTraMemberStore,
    account: AbstractAccount
) : JalsaVanFetcher {
    override suspend fun fetchMembers(
        spaceId: String
    ): List<AttentionJalsaVan> {
        return withContext(Dispatchers.Default) {
            val velviTraMembers =
                velviTraMemberHelper.fetchSpaceMembers(spaceId).blockingGet()
            // Members without a userId are dropped. For [{userId "12", name null}, {userId null}],
            // the result is one entry with userId 12 and name "". A non-numeric userId makes toInt
            // throw.
            velviTraMembers.filter {
                it.userId != null
            }.map {
                AttentionJalsaVan(
                    name = it.name ?: "",
                    avatarUrl = "",
                    userId = it.userId!!.toInt(),
                    email = it.email,
                    source = MemberType.CO_SPACE_MEMBER,
                    privilege = NewSharingPresenter.SharingPrivilege.UNSHARE
                )
            }
        }
    }
}
