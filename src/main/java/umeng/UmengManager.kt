package umeng

import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.profile.bean.FetchContactedUserList
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.profile.bean.SaveSharedPrivilege
import app.download.ResponseCallback
import bus.RxBus
import connectivity.UserAgentProvider
import network.HttpClient

/**
 * Sends the note-sharing requests of the current account to the server's /third endpoints and
 * posts each parsed reply on [RxBus]; a failed request posts an empty reply of the same type, so
 * subscribers see a non-200 code.
 */
class UmengManager {

    /** The members a note is shared with; replies [FetchValidSharedPrivilegeList]. */
    fun requestSharedPrivilegeList(guid: String?, shardId: String?) {
        send("/third/privilege/fetchValidSharedPrivilegeList", FetchValidSharedPrivilegeList::class.java,
            "guid" to guid, "shardId" to shardId)
    }

    /** A public link of the note for [channel]; replies [GetPublicLink]. */
    fun requestPublicLink(guid: String?, shardId: String?, title: String?, type: String?, channel: String?,
                          privilege: String?, permission: String?) {
        send("/third/privilege/getPublicLink", GetPublicLink::class.java,
            "guid" to guid, "shardId" to shardId, "title" to title, "type" to type, "channel" to channel,
            "privilege" to privilege, "permission" to permission)
    }

    /** One page of the users the account shared with; replies [FetchContactedUserList]. */
    fun setShareInfo(offset: String?, pageSize: String?) {
        send("/third/profile/fetchContactedUserList", FetchContactedUserList::class.java,
            "offset" to offset, "pageSize" to pageSize)
    }

    /** The public-link privilege of the note; replies [FetchSharedPublicLinkPrivilege]. */
    fun updateSharedNote(guid: String?, shardId: String?, title: String?) {
        send("/third/privilege/fetchSharedPublicLinkPrivilege", FetchSharedPublicLinkPrivilege::class.java,
            "guid" to guid, "shardId" to shardId, "title" to title)
    }

    /** Shares the note with the recipients in [saveData]; replies [SaveSharedPrivilege]. */
    fun inviteRecipients(guid: String?, ownerId: String?, shardId: String?, title: String?, saveData: String?) {
        send("/third/privilege/saveSharedPrivilege", SaveSharedPrivilege::class.java,
            "guid" to guid, "ownerId" to ownerId, "shardId" to shardId, "title" to title, "saveData" to saveData)
    }

    private fun <T : Any> send(path: String, replyType: Class<T>, vararg params: Pair<String, String?>) {
        val account = ServiceLocator.accountManager().account
        val request = HttpClient.getInstance().newRequest()
        request.url(account.accountInfo.serviceUrl + path)
        request.addParam("token", account.accountInfo.authToken)
        request.addParam("userAgent", UserAgentProvider.getUserAgent())
        request.addParam("userId", account.userId.toString())
        for ((name, value) in params) request.addParam(name, value)
        request.execute(object : ResponseCallback() {
            override fun onSuccess(code: Int, body: String) {
                val reply = try {
                    Gson().fromJson(body, replyType)
                } catch (e: Exception) {
                    null
                }
                RxBus.getInstance().post(reply ?: replyType.newInstance())
            }

            override fun onFailure(code: Int, msg: String) {
                RxBus.getInstance().post(replyType.newInstance())
            }
        })
    }

    companion object {
        @Volatile
        private var sInstance: UmengManager? = null

        @JvmStatic
        fun getInstance(): UmengManager? = sInstance

        @JvmStatic
        fun setInstance(manager: UmengManager?) {
            sInstance = manager
        }
    }
}
