package com.evernote.ui.notebook

import android.content.Context
import app.model.NotebookDataSource
import com.evernote.client.AbstractAccount
import com.evernote.client.EvernoteService
import network.HttpClient
import notestore.NotebookMemberships
import org.json.JSONArray
import org.json.JSONObject
import tiers.SyncItem

/**
 * The sharing state of one notebook, read from the server when made (so it is made off the main thread): the
 * notebook with its shares, and its members. A linked notebook is read as the notebook it stands for, through
 * the session the notebook's notes are reached through.
 */
class NoteBookShareClient(
    val context: Context,
    val account: AbstractAccount,
    notebookGuid: String,
    isLinked: Boolean
) {
    private val remoteGuid: String =
        if (isLinked) account.notebookHelper().getNotebookGuid(notebookGuid) ?: notebookGuid else notebookGuid

    private val session = EvernoteService.getNotebookSession(account, notebookGuid, 0)

    val notebook: SyncItem = session.getNotebook(remoteGuid)

    val notebookMemberships: NotebookMemberships? = session.getNotebookShares(remoteGuid)

    /**
     * The member's avatar, as the profile service gives it for the member's user id (the call the account's own
     * avatar is read with); null when the service has none.
     */
    fun getAvatarUrl(member: NotebookDataSource): String? {
        val request = HttpClient.getInstance().newRequest()
        request.addHeader("auth", account.info().authToken)
        request.jsonBody(JSONObject().put("userIds", JSONArray().put(member.recipientUserId)).toString())
        request.url(account.info().serviceUrl + "/third/profile/public/restful/public-user-profiles")
        val body = request.execute()?.body()?.string() ?: return null
        val profile = JSONObject(body).optJSONArray("data")?.optJSONObject(0) ?: return null
        return if (profile.isNull("avatarUrl")) null else profile.optString("avatarUrl")
    }
}
