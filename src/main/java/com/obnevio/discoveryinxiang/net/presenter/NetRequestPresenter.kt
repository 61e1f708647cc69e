/*
 * Sends profile requests to the account's "/third/profile/" service and reports each outcome as a
 * bean posted on the RxBus event bus instead of returning it. requestProfile first checks the URL
 * and the account, then fetches a session auth token on a background thread. It adds the
 * parameters and sends the request on the UI thread. Each path posts one bean whose httpCode holds
 * the HTTP status, or 404 or 500 for local failures, and subscribers tell results apart by bean
 * type.
 */
package com.obnevio.discoveryinxiang.net.presenter

import android.text.TextUtils
import com.evernote.client.EvernoteService
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.net.bean.ZYNetBaseBean
import com.obnevio.discoveryinxiang.net.bean.ZYNetQueryBean
import com.obnevio.discoveryinxiang.net.bean.ZYNetUpdateBean
import bus.RxBus as EventBus
import app.download.ResponseCallback
import network.HttpClient
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class NetRequestPresenter : NetPresenter {

    init {
        // Registers this instance on the same bus that receives its result beans.
        EventBus.getInstance().register(this)
    }

    /**
     * profile查询相关的请求
     */
    @Synchronized
    fun requestProfile(url: String, vararg any: Any) {
        // any holds positional extras: any[0] becomes the "type" parameter, and any[1] becomes
        // "notebookGuid" for "updateSpecialNotebook". Callers must pass at least one value, or two
        // for that URL, or the index access throws. @Synchronized covers only the checks and the
        // request setup; the doAsync work runs after this method returns.
        if (!(TextUtils.isEmpty(url))) {
            val accountManager = ServiceLocator.accountManager()
            val account = accountManager.account
            // An account that is not ready to sync ends with a 500 error bean before any request
            // is built.
            if (!account.isReadyToSync()) {
                postErrorBean(url, 500)
                return
            }

            val request = HttpClient.getInstance().post()
            // The request is tagged with this presenter instance.
            request.tag = this
            val url_head = account.accountInfo.serviceUrl + "/third/profile/"
            // For example, url "updateSpecialNotebook" gives serviceUrl +
            // "/third/profile/updateSpecialNotebook".
            request.url(url_head + url)
            // The session and token calls run off the main thread. Building the parameters and
            // executing the request happen back on the UI thread through uiThread.
            doAsync {
                var authToken: String? = null
                try {
                    authToken = EvernoteService.getSession(account).authenticationToken
                    val client = EvernoteService.getSession(account).userStoreClient
                    try {
                        // Swaps the session token for a session authentication token from the user
                        // store client.
                        authToken = client.createSessionAuthenticationToken(authToken!!)
                    } catch (e: Exception) {
                        // keeps the account's own token
                        e.printStackTrace()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    // If the session itself cannot be obtained, a 404 error bean is posted and no
                    // request is sent.
                    postErrorBean(url, 404)
                    return@doAsync
                }
                // Copied into a val so the uiThread lambda captures a fixed value instead of the
                // var.
                val finalAuthToken = authToken
                uiThread {
                    request.addParam("userId", account.userId.toString())
                    request.addParam("type", any[0].toString())
                    request.addParam("token", finalAuthToken)
                    when (url) {
                        "updateSpecialNotebook" -> {
                            request.addParam("notebookGuid", any[1].toString())
                        }
                    }

                    request.execute(object : ResponseCallback() {
                        override fun onFailure(httpStatusCode: Int, respJson: String?) {
                            postErrorBean(url, httpStatusCode)
                        }

                        override fun onSuccess(httpStatusCode: Int, respJson: String?) {
                            // A success callback with any status other than 200 is reported the
                            // same way as a failure.
                            if (httpStatusCode != 200) {
                                postErrorBean(url, httpStatusCode)
                                return
                            }
                            when (url) {
                                "fetchSpecialNotebookByUserIdAndType" -> {
                                    // If the JSON fails to parse, an empty bean of the expected
                                    // type is posted instead, so subscribers still receive that
                                    // type with httpCode 200.
                                    var bean: ZYNetBaseBean
                                    try {
                                        bean = Gson().fromJson(respJson, ZYNetQueryBean::class.java)

                                    } catch (e: Exception) {
                                        bean = ZYNetQueryBean()
                                    }
                                    bean.httpCode = httpStatusCode
                                    EventBus.getInstance().post(bean)
                                }
                                "deleteSpecialNotebookByType" -> {
                                    var bean: ZYNetBaseBean
                                    try {
                                        // The delete and update cases both parse into
                                        // ZYNetUpdateBean, so subscribers cannot tell them apart
                                        // by type.
                                        bean = Gson().fromJson(respJson, ZYNetUpdateBean::class.java)
                                    } catch (e: Exception) {
                                        bean = ZYNetUpdateBean()
                                    }
                                    bean.httpCode = httpStatusCode
                                    EventBus.getInstance().post(bean)
                                }
                                "updateSpecialNotebook" -> {
                                    var bean: ZYNetBaseBean
                                    try {
                                        bean = Gson().fromJson(respJson, ZYNetUpdateBean::class.java)
                                    } catch (e: Exception) {
                                        bean = ZYNetUpdateBean()
                                    }
                                    bean.httpCode = httpStatusCode
                                    EventBus.getInstance().post(bean)
                                }
                                else->{
                                    // Other URLs get no body parsing; only the status reaches
                                    // subscribers.
                                    val bean = ZYNetBaseBean()
                                    bean.httpCode = httpStatusCode
                                    EventBus.getInstance().post(bean)
                                }
                            }
                        }

                    })
                }
            }

        } else {
            postErrorBean(url, 404)
            return
        }
    }

    /**
     * The error bean carries only the status, not the URL, so a subscriber cannot tell from the
     * bean alone which request failed.
     */
    fun postErrorBean(url: String, status: Int) {
        val errorBean = ZYNetBaseBean()
        errorBean.httpCode = status
        EventBus.getInstance().post(errorBean)
    }
}
