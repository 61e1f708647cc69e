/*
 * Loads the user's recently contacted users from the profile service as AttentionJalsaVan entries
 * of type RECENT_CONTACTS. fetchAllMembers builds the request on Dispatchers.IO and suspends until
 * RecentContactsHttpCallback resumes it. The callback calls back into buildContacts to map the
 * parsed response.
 */
package com.obnevio.supernote.comment.data

import com.evernote.client.AbstractAccount
import com.evernote.sharing.NewSharingPresenter
import com.evernote.util.ServiceLocator
import com.obnevio.profile.bean.FetchContactedUserList
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan
import connectivity.UserAgentProvider
import network.HttpClient
import logging.Logger2
import membertype.MemberType
import jalsavan.MemberListFetcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine

class RecentContactsRepositoryImpl(
    val account: AbstractAccount
) : MemberListFetcher {

    override suspend fun fetchAllMembers(): List<AttentionJalsaVan> {
        return withContext(Dispatchers.IO) {
            HttpClient.getInstance().newRequest().run {
                bindScope(this@withContext)
                url("${account.info().serviceUrl}/third/profile/fetchContactedUserList")
                // The token comes from ServiceLocator.accountManager()'s account, while the URL and userId
                // come from the injected account.
                addParam("token", ServiceLocator.accountManager().account.info().authToken)
                addParam("userAgent", UserAgentProvider.getUserAgent())
                addParam("userId", "${account.userId}")
                addParam("offset", "0")
                // With offset 0 and pageSize 50, only the first page is requested.
                addParam("pageSize", "50")
                // Suspends until the callback resumes the continuation. A null result from
                // buildContacts becomes an empty list, while a failure from onFailure or from
                // parsing is thrown to the caller, since nothing here catches it.
                return@withContext suspendCoroutine<List<AttentionJalsaVan>?> {
                    val logger = Logger2.DEFAULT
                    if (logger.isLoggable(4, null)) {
                        logger.log(4, null, null, "【RecentContactsRepositoryImpl】【executeHttp】: $this")
                    }
                    execute(RecentContactsHttpCallback(it, this@RecentContactsRepositoryImpl, this))
                }
            }
        } ?: emptyList()
    }

    /**
     * Entries with a null userId are filtered out first, so the throw branch is not reached for
     * them. Returns null when data or contactedUsers is null.
     */
    internal fun buildContacts(list: FetchContactedUserList): List<AttentionJalsaVan>? {
        return list.data?.contactedUsers?.filter { it.userId != null }?.map {
            AttentionJalsaVan(
                it.nickName ?: "",
                it.email ?: "",
                it.userId?.toInt() ?: throw NullPointerException(),
                it.iconUrl,
                MemberType.RECENT_CONTACTS,
                NewSharingPresenter.SharingPrivilege.UNSHARE
            )
        }
    }
}
