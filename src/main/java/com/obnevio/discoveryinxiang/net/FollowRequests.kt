/*
 * Wraps the discovery blog-user follow endpoints: following or unfollowing a user, reading whether
 * a user is followed, and counting new followers. Each request is sent only after the network is
 * found reachable and the account is logged in, and it carries the account's auth token in the
 * "auth" header. A follow post never hands its own response to the caller. FollowCallback always
 * ends by reloading the status through getFollowStatus, so the caller's block receives a parsed
 * status object or null. getNewFollowCount reports only a successful count and stays silent
 * otherwise.
 */
package com.obnevio.discoveryinxiang.net

import android.support.v4.media.session.SessionUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.eldaren.R
import app.download.ResponseCallback
import network.HttpClient
import org.json.JSONObject

object FollowRequests {

    // Runs the block only when the network is available and the account check passes.
    private fun runIfLoggedIn(block: () -> Unit) {
        // The network check runs first and short-circuits, so an unreachable network shows the
        // error toast and skips the login check. If either check fails, the block does not run and
        // no callback fires.
        if (!checkNetworkError() && SessionUtils.isLoggedIn("Global.accountManager()")) {
            block()
        }
    }

    /**
     * Returns true when the app context reports the network unreachable, after showing a long
     * error toast. Callers treat true as "stop here".
     */
    private fun checkNetworkError(): Boolean =
            if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                ToastUtils.showLong(R.string.generic_communications_error)
                true
            } else {
                false
            }


    /**
     * Keeps the arguments of one follow post so that a failure can repeat the post with the same
     * user and direction, or reload the status. It passes the caller's block through to the final
     * result.
     */
    private class FollowCallback(private val encryptedUserId: String, private val block: (data: EverHubGetFollowStatusResponse?) -> Unit, private val isUnFollow: Boolean, private val isRetry: Boolean) : ResponseCallback() {

        override fun onFailure(httpStatusCode: Int, respJson: String?) {
            if (!Evernote.isBootFlag()) {
                Log.i("====>EverHubRequest", "follow onFailure $respJson")
            }
            // On a timeout or connection error the follow request is sent once more, otherwise the status is reloaded.
            if (respJson != null && (respJson.contains("java.net.SocketTimeoutException")
                            || respJson.contains("java.net.ConnectException"))) {
                if (isRetry) {
                    postFollow(encryptedUserId, isUnFollow, false, block)
                } else {
                    getFollowStatus(encryptedUserId, block)
                }
            } else {
                getFollowStatus(encryptedUserId, block)
            }
        }

        override fun onSuccess(httpStatusCode: Int, respJson: String?) {
            if (!Evernote.isBootFlag()) {
                Log.i("====>EverHubRequest", "follow onSuccess $respJson")
            }
            // The status code is not checked here. Whatever the server answered, the caller learns
            // the outcome only from the reloaded follow status.
            getFollowStatus(encryptedUserId, block)
        }

    }

    /**
     * Unlike runIfLoggedIn, this path calls block(null) when the network or login check fails, so
     * the caller always gets a callback. isUnFollow is sent as the parameter "1" to unfollow or
     * "0" to follow.
     */
    fun postFollow(encryptedUserId: String, isUnFollow: Boolean, isRetry: Boolean, block: (data: EverHubGetFollowStatusResponse?) -> Unit) {
        if (!checkNetworkError() && SessionUtils.isLoggedIn("Global.accountManager()")) {
            val request = HttpClient.getInstance().post()
            request.url(buildRestUrl("public/blog-user/follow"))
            request.addHeader("auth", ServiceLocator.accountManager().account.authToken)
            request.addParam("encryptedUserId", encryptedUserId)
            request.addParam("isUnFollow", (if (isUnFollow) 1 else 0).toString())
            request.execute(FollowCallback(encryptedUserId, block, isUnFollow, isRetry))
        } else {
            block(null)
        }
    }

    /**
     * If the network or login check fails, nothing is sent and block is never called. Once a
     * request is sent, block gets a parsed response only for HTTP 200 with a non-empty body, and
     * null for any other outcome.
     */
    fun getFollowStatus(encryptedUserId: String, block: (data: EverHubGetFollowStatusResponse?) -> Unit) {
        runIfLoggedIn {
            val request = HttpClient.getInstance().newRequest()
            // Gives the same URL that buildRestUrl("public/blog-user/follow/status") would
            // produce.
            request.url(ServiceLocator.accountManager().account.accountInfo.serviceUrl + "/third/discovery/client/restful/public/blog-user/follow/status")
            request.addHeader("auth", ServiceLocator.accountManager().account.authToken)
            request.addParam("encryptedUserId", encryptedUserId)
            request.execute(object : ResponseCallback() {
                override fun onFailure(httpStatusCode: Int, respJson: String?) {
                    if (!Evernote.isBootFlag()) {
                        Log.i("====>EverHubRequest", "getFollowStatus onFailure $respJson")
                    }
                    block(null)
                }

                override fun onSuccess(httpStatusCode: Int, respJson: String?) {
                    if (!Evernote.isBootFlag()) {
                        Log.i("====>EverHubRequest", "getFollowStatus onSuccess $respJson")
                    }
                    if (httpStatusCode == 200 && respJson != null && respJson.isNotEmpty()) {
                        val response = Gson().fromJson(respJson, EverHubGetFollowStatusResponse::class.java)
                        block(response)
                    } else {
                        block(null)
                    }
                }
            })
        }
    }

    /**
     * For "public/blog-user/follow", the result is the current account's serviceUrl followed by
     * "/third/discovery/client/restful/public/blog-user/follow". The service URL is read again on
     * each call.
     */
    fun buildRestUrl(api: String): String {
        return ServiceLocator.accountManager().account.accountInfo.serviceUrl + "/third/discovery/client/restful/$api"
    }

    /**
     * block receives the "counter" integer from the JSON body only on HTTP 200 with a non-empty
     * body. On failure, on any other status, or when the network or login check fails, it is never
     * called.
     */
    fun getNewFollowCount(block: (data: Int) -> Unit) {
        runIfLoggedIn {
            val request = HttpClient.getInstance().newRequest()
            request.url(ServiceLocator.accountManager().account.accountInfo.serviceUrl + "/third/discovery/client/restful/public/blog-user/follower/new-counter")
            request.addHeader("auth", ServiceLocator.accountManager().account.authToken)
            request.execute(object : ResponseCallback() {
                override fun onFailure(httpStatusCode: Int, respJson: String?) {
                    if (!Evernote.isBootFlag()) {
                        Log.i("====>EverHubRequest", "getNewFollowCount onFailure $respJson")
                    }
                }

                override fun onSuccess(httpStatusCode: Int, respJson: String?) {
                    if (!Evernote.isBootFlag()) {
                        Log.i("====>EverHubRequest", "getNewFollowCount onSuccess $respJson")
                    }
                    if (httpStatusCode == 200 && respJson != null && respJson.isNotEmpty()) {
                        val responseJson = JSONObject(respJson)
                        val count = responseJson.getInt("counter")
                        block(count)
                    }
                }
            })
        }
    }

}
