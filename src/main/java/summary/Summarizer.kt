package summary

import android.text.TextUtils
import app.download.ResponseCallback
import com.evernote.util.ServiceLocator
import network.HttpClient
import org.json.JSONObject

/**
 * AI summaries of notes: which notes have one already, and asking the server for one (the same
 * generateSummary call the clipper's AbstractGenerator makes).
 */
class Summarizer private constructor() {

    /**
     * Reading chosen: web clips (source type "web.clip...") get their summary from the clipper's
     * generator, so a note of that source type already has one.
     */
    fun hasSummary(sourceType: String?): Boolean = sourceType?.startsWith("web.clip") == true

    /**
     * Asks the server to summarize note [noteGuid] on shard [shardId]; [notebookGuid] (the remote notebook guid, or
     * null) goes where the clipper sends a linked notebook's share key. [listener] hears on the main thread.
     */
    fun requestSummary(noteGuid: String?, shardId: String?, notebookGuid: String?, listener: SummaryListener) {
        val account = ServiceLocator.defaultAccount()
        val request = HttpClient.getInstance().newRequest()
        request.addHeader("auth", account.authToken)
        request.url(account.info().serviceUrl + "/third/ast/client/summary/generateSummary")
        request.json(true)
        val body = JSONObject()
        body.put("noteGuid", noteGuid)
        body.put("shardId", shardId)
        body.put("shareKeyOrGlobalId", notebookGuid)
        request.setBody(body.toString())
        request.execute(object : ResponseCallback() {
            override fun onSuccess(code: Int, body: String?) {
                // As in AbstractRequestCallback: HTTP 200 with commonResponse.code 200 carries summaryInfo.
                val json = if (code == 200 && !TextUtils.isEmpty(body)) runCatching { JSONObject(body) }.getOrNull() else null
                val summary = json?.optString("summaryInfo")
                if (json?.optJSONObject("commonResponse")?.optInt("code") == 200 && !summary.isNullOrEmpty()) {
                    listener.onSuccess(summary)
                } else {
                    listener.onFailure()
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                listener.onFailure()
            }
        })
    }

    companion object {
        @JvmField
        val instance = Summarizer()
    }
}
