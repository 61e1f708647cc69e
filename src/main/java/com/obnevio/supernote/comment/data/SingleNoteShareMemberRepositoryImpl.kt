/*
 * Fetches and saves the members who share one note, along with their privileges, through two HTTP
 * endpoints under the account's service URL. Both calls follow the same path. A NoteMessage is
 * filled by loadNoteInfo to get the note's shard and owner, and a request is built with the auth
 * token, user agent and user id. The coroutine then suspends until the callback resumes it with
 * the response body. Gson parses that body into a bean whose success flag decides between
 * returning a result and throwing its msg. All network work runs on Dispatchers.IO.
 */
package com.obnevio.supernote.comment.data

import android.app.Application
import com.evernote.client.AbstractAccount
import com.evernote.client.MessageSyncService
import com.evernote.sharing.NewSharingPresenter.SharingPrivilege
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.profile.bean.SaveSharedPrivilege
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan
import connectivity.UserAgentProvider
import network.HttpClient
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2
import membertype.MemberType
import messagestore.ContextType as SharedItemType
import jalsavan.JalsaVanRepository
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The account supplies the service URL, user id and message utility for every request; the
 * application is used only for the offline check.
 */
class SingleNoteShareMemberRepositoryImpl(
    val account: AbstractAccount,
    private val application: Application
) : JalsaVanRepository {

    @Throws(Exception::class)
    override suspend fun fetchMembers(noteGuid: String?): List<AttentionJalsaVan>? {
        // A null guid is logged at level 4 and yields null, which callers see the same way as a
        // response with no memberships.
        if (noteGuid == null) {
            val logger = Logger2.shared
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "【SingleNoteShareMemberRepositoryImpl】【getMembers】: guid null!!")
            }
            return null
        }
        // Being offline is checked before switching threads and is reported by throwing, unlike
        // the null-guid case.
        if (ScreenUtils.isNetworkUnreachable(application)) {
            throw Exception("get members offline !!")
        }
        return withContext(Dispatchers.IO) {
            val req = MessageSyncService.NoteMessage()
            req.guid = noteGuid
            req.type = SharedItemType.NOTE
            // fills in shard and owner of the note
            account.getMessageUtil().loadNoteInfo(req, noteGuid)
            val apiRequest = HttpClient.instance().newRequest()
            apiRequest.bindScope(this)
            val baseUrl =
                account.accountInfo.serviceUrl + "/third/privilege/" + "fetchValidSharedPrivilegeList"
            apiRequest.url(baseUrl)
            // The token is read from the account manager's current account, while userId comes
            // from the account passed to the constructor.
            val accountInfo = ServiceLocator.accountManager().account.accountInfo
            apiRequest.addParam("token", accountInfo.authToken)
            apiRequest.addParam("userAgent", UserAgentProvider.getUserAgent())
            apiRequest.addParam("userId", account.userId.toString())
            apiRequest.addParam("guid", noteGuid)
            apiRequest.addParam("shardId", req.shardId)
            // Bridges the callback API into the coroutine: result is whatever
            // SingleNoteShareHttpCallback resumes with, and the coroutine stays suspended until it
            // does.
            val result = suspendCoroutine<String> {
                apiRequest.execute(SingleNoteShareHttpCallback(it))
            }
            val resBean =
                Gson().fromJson(result, FetchValidSharedPrivilegeList::class.java)

            // A parsed response with success false becomes an exception carrying the server's msg.
            if (!resBean.success) {
                throw Exception(resBean.msg)
            }
            // Each membership becomes a member whose missing name or email is replaced by an empty
            // string, and every member gets privilege UNSHARE whatever the server holds. A null
            // data or memberships gives null, not an empty list.
            return@withContext resBean.data?.memberships?.map {
                AttentionJalsaVan(
                    name = it.displayName ?: "",
                    email = it.email ?: "",
                    userId = it.recipientUserId,
                    avatarUrl = it.photoUrl,
                    source = MemberType.SINGLE_SHARE_NOTE,
                    privilege = SharingPrivilege.UNSHARE
                )
            }
        }
    }

    @Throws(Exception::class)
    override suspend fun saveMembers(
        noteGuid: String,
        members: List<AttentionJalsaVan>
    ): Boolean {
        if (noteGuid == null || members == null) {
            val logger = Logger2.shared
            if (logger.isLoggable(4, null)) {
                logger.log(
                    4, null, null,
                    "【SingleNoteShareMemberRepositoryImpl】【saveSharedPrivilege】: null return : noteGuid : $noteGuid members : $members"
                )
            }
            return false
        }
        return withContext(Dispatchers.IO) {
            val req = MessageSyncService.NoteMessage()
            req.guid = noteGuid
            req.type = SharedItemType.NOTE
            // fills in shard and owner of the note
            account.getMessageUtil().loadNoteInfo(req, noteGuid)
            val apiRequest = HttpClient.instance().newRequest()
            apiRequest.bindScope(this)
            val baseUrl =
                account.accountInfo.serviceUrl + "/third/privilege/" + "saveSharedPrivilege"
            apiRequest.url(baseUrl)
            val accountInfo = ServiceLocator.accountManager().account.accountInfo
            apiRequest.addParam("token", accountInfo.authToken)
            apiRequest.addParam("userAgent", UserAgentProvider.getUserAgent())
            apiRequest.addParam("userId", account.userId.toString())
            // ownerId is the note owner that loadNoteInfo wrote into req, which can differ from
            // the caller's userId.
            apiRequest.addParam("ownerId", req.userId.toString())
            apiRequest.addParam("shardId", req.shardId)
            apiRequest.addParam("guid", noteGuid)

            // saveData is a JSON string such as {"recipientList":[{"userId":7,"privilege":2}]},
            // where privilege is the enum ordinal, so reordering SharingPrivilege changes the
            // numbers sent.
            val data = JSONObject()
            val recipientList = JSONArray()
            try {
                members.forEach {
                    val recipientItem = JSONObject()
                    recipientItem.put("userId", it.userId)
                    recipientItem.put("privilege", it.privilege.ordinal)
                    recipientList.put(recipientItem)
                }
                data.put("recipientList", recipientList)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            apiRequest.addParam("saveData", data.toString())
            val result = suspendCoroutine<String> {
                apiRequest.execute(SingleNoteShareHttpCallback(it))
            }
            val resBean = Gson().fromJson(result, SaveSharedPrivilege::class.java)
            if (!resBean.success) {
                throw Exception(resBean.msg)
            }
            // Reaching this line means the server reported success; false comes only from the
            // early null check.
            return@withContext true
        }
    }
}
