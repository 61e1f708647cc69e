/*
 * Fetches the signed-in user's public profile and copies its nickname and avatar into the account
 * info. The request goes to the account's service URL with the auth token in an "auth" header. Its
 * JSON body holds a userIds array with only the current user id. The response is parsed with Gson
 * into Response, and only the first profile is used.
 */
package com.obnevio.eldaren.util

import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import app.download.ResponseCallback
import app.util.AppUtils.logDebug
import network.HttpClient
import org.json.JSONArray
import org.json.JSONObject

fun pullPortraitsFromServer() {
    val account = ServiceLocator.accountManager().account
    val authToken = account.info().authToken
    val jsonRequestStr = JSONObject().apply {
        put("userIds", JSONArray().put(account.info().userId))
    }.toString()
    val request = HttpClient.getInstance().newRequest()
    request.addHeader("auth", authToken)
    request.jsonBody(jsonRequestStr)
    request.url(account.info().serviceUrl + "/third/profile/public/restful/public-user-profiles")
    request.execute(object : ResponseCallback() {

        // Failures are only logged; the account info is left unchanged and nothing is retried.
        override fun onFailure(statusCode: Int, error: String) {
            logDebug("MemoAccountUtil_ ##### AwarenessChangeEvent pullPortraitsFromServer onFailure statusCode = $statusCode, error = $error")
        }

        override fun onSuccess(statusCode: Int, response: String) {
            val result = Gson().fromJson(response, Response::class.java)

            // If parsing yields null or there is no data or an empty list, nothing changes. A null
            // nickname is skipped, but the avatar URL is always written, with true as its second
            // argument.
            result?.data?.firstOrNull()?.let { userProfile ->
                logDebug("MemoAccountUtil_ ##### AwarenessChangeEvent pullPortraitsFromServer userProfile")
                logDebug("MemoAccountUtil_ ##### AwarenessChangeEvent pullPortraitsFromServer ======== ${userProfile.avatarUrl}")
                userProfile.nickname?.let {
                    account.info().setNickname(it)
                }
                account.info().setAvatarUrl(userProfile.avatarUrl, true)
            }
        }

    })
}
