package notice

import app.download.ResponseCallback
import com.evernote.util.ServiceLocator
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import logging.TaggedLogger
import network.HttpClient

/**
 * Sends notices to other users about co-space join requests (accepted, refused); one shared
 * instance, set up by the caller.
 */
class MessageNoticeManager {

    /** Posts a notice of [type] about [guid] from [senderName] to the users [receiverIds]; the outcome is only logged. */
    fun sendNotice(receiverIds: JsonArray, senderName: String?, type: Int, guid: String?, accountType: String?) {
        val account = ServiceLocator.accountManager().account
        val body = JsonObject().apply {
            add("receiverIdList", receiverIds)
            addProperty("senderName", senderName)
            addProperty("type", type)
            addProperty("guid", guid)
            addProperty("userId", accountType)
        }
        HttpClient.getInstance().post().apply {
            addHeader("auth", account.info().authToken)
            url(account.info().serviceUrl + "/third/message/notice/send")
            jsonBody(body)
        }.execute(object : ResponseCallback() {
            override fun onSuccess(code: Int, body: String) {}

            override fun onFailure(code: Int, msg: String) {
                LOG.warn("sendNotice failed: $code $msg")
            }
        })
    }

    companion object {
        private val LOG = TaggedLogger.forClass(MessageNoticeManager::class.java)

        @Volatile
        private var instance: MessageNoticeManager? = null

        @JvmStatic
        fun getInstance(): MessageNoticeManager? = instance

        @JvmStatic
        fun setInstance(manager: MessageNoticeManager?) {
            instance = manager
        }
    }
}
