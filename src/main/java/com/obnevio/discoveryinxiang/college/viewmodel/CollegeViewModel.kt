/*
 * Wraps the academy-service account endpoints for the current user: log in, bind by a numeric
 * type, bind with a wxAuth code, and unbind. Each method builds a new request from serviceUrl,
 * sends authToken in the "auth" header, and returns its own new LiveData, which the request
 * callback fills. Results are published with postValue, so the callbacks may run on any thread. A
 * null value covers a failed request, an empty body and a body that cannot be parsed. The class
 * keeps no fields; every request looks up the account again through the two computed properties.
 */
package com.obnevio.discoveryinxiang.college.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.evernote.Evernote
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import app.download.ResponseCallback
import network.HttpClient
import logging.Logger2
import login.LoginResult
import org.json.JSONObject

class CollegeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Computed on every read, not stored. It is "" when offline or when the account lookup throws,
     * otherwise the current account's token, so a request can go out with an empty "auth" header.
     */
    val authToken: String
        get() = if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ""
        } else {
            try {
                val switchAccount =
                    ServiceLocator.accountManager().account
                val account = switchAccount.info()
                account.authToken
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

    /**
     * Same rules as authToken. An empty value turns each request URL into the bare relative path,
     * such as "/third/academy-service/restful/login".
     */
    val serviceUrl: String
        get() = if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ""
        } else {
            try {
                val switchAccount =
                    ServiceLocator.accountManager().account
                val account = switchAccount.info()
                account.serviceUrl
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

    /**
     * Sends no body, only the auth header; the returned LiveData later receives the parsed
     * LoginResult or null. Unlike registerMobile in CollegeMobileAuthViewModel, it does not check
     * the network first.
     */
    fun login(): LiveData<LoginResult?> {
        val liveData: MutableLiveData<LoginResult?> = MutableLiveData<LoginResult?>()
        if (Logger2.DEFAULT.isLoggable(4, null)) {
            Logger2.DEFAULT.log(
                4,
                null,
                null,
                StringBuilder("[EVER_PIN] - ")
                    .append("serviceUrl = ").append(serviceUrl)
                    .append("/third/academy-service/restful/login")
                    .toString()
            )
        }
        val httpRequest2 = HttpClient.getInstance().newRequest()
        httpRequest2.url(serviceUrl + "/third/academy-service/restful/login")
        httpRequest2.addHeader("auth", authToken)
        // postValue may be called from any thread and hands the value to the main thread; if
        // several posts land before that happens, observers see only the last.
        httpRequest2.execute(object : ResponseCallback() {
            override fun onSuccess(statusCode: Int, response: String?) {
                if (Logger2.DEFAULT.isLoggable(4, null)) {
                    Logger2.DEFAULT.log(
                        4,
                        null,
                        null,
                        StringBuilder("[EVER_PIN] - ")
                            .append("college: ")
                            .append("/third/academy-service/restful/login ")
                            .append(" statusCode:").append(statusCode).append(" response:")
                            .append(response).toString()
                    )
                }
                try {
                    // TextUtils.isEmpty treats null and "" alike, so both publish null without a
                    // parse; the return only leaves onSuccess.
                    if (TextUtils.isEmpty(response)) {
                        liveData.postValue(null)
                        return
                    }
                    // fastjson fills a LoginResult from the body; malformed JSON throws and is
                    // handled below, where it is logged at level 6 with the exception attached and
                    // null is posted.
                    liveData.postValue(JSON.parseObject(response, LoginResult::class.java))
                } catch (e: Exception) {
                    if (Logger2.DEFAULT.isLoggable(6, null)) {
                        Logger2.DEFAULT.log(
                            6,
                            null,
                            e,
                            StringBuilder("college: /third/academy-service/restful/login :")
                                .append(e.message).toString()
                        )
                    }
                    liveData.postValue(null)
                }
            }

            // The status and error text are only logged; the caller receives null, the same as for
            // an empty or unparseable body.
            override fun onFailure(statusCode: Int, error: String?) {
                if (Logger2.DEFAULT.isLoggable(4, null)) {
                    Logger2.DEFAULT.log(
                        4,
                        null,
                        null,
                        StringBuilder("[EVER_PIN] - ")
                            .append("college: ")
                            .append("/third/academy-service/restful/login ")
                            .append(" statusCode:").append(statusCode).append(" error:")
                            .append(error).toString()
                    )
                }
                liveData.postValue(null)
            }
        })
        return liveData
    }

    /**
     * The type is sent unchanged as yxBindingType, so bindAccount(2) sends {"yxBindingType":2}.
     * The reply is parsed as a LoginResult, as in login.
     */
    fun bindAccount(type: Int): LiveData<LoginResult?> {
        val liveData: MutableLiveData<LoginResult?> = MutableLiveData<LoginResult?>()
        val json = JSONObject()
        json.put("yxBindingType", type)
        if (Logger2.DEFAULT.isLoggable(4, null)) {
            Logger2.DEFAULT.log(
                4,
                null,
                null,
                StringBuilder("[EVER_PIN] - ").append("serviceUrl = ").append(serviceUrl)
                    .append("/third/academy-service/restful/register/yx-binding")
                    .append(" json = ").append(json).toString()
            )
        }
        val httpRequest2 = HttpClient.getInstance().newRequest()
        httpRequest2.url(serviceUrl + "/third/academy-service/restful/register/yx-binding")
        httpRequest2.addHeader("auth", authToken)
        httpRequest2.setBody(json.toString())
        // Each call has its own LiveData, so two quick calls report their results separately
        // instead of overwriting one shared value.
        httpRequest2.execute(object : ResponseCallback() {
            override fun onSuccess(statusCode: Int, response: String?) {
                if (Logger2.DEFAULT.isLoggable(4, null)) {
                    Logger2.DEFAULT.log(
                        4,
                        null,
                        null,
                        StringBuilder("[EVER_PIN] - ")
                            .append("college: ")
                            .append("/third/academy-service/restful/register/yx-binding ")
                            .append(" statusCode:").append(statusCode)
                            .append(" response:")
                            .append(response).toString()
                    )
                }
                try {
                    if (TextUtils.isEmpty(response)) {
                        liveData.postValue(null)
                        return
                    }
                    // Same parse rules as login: a non-empty body that fastjson cannot read posts
                    // null from the catch.
                    liveData.postValue(JSON.parseObject(response, LoginResult::class.java))
                } catch (e: Exception) {
                    if (Logger2.DEFAULT.isLoggable(6, null)) {
                        Logger2.DEFAULT.log(
                            6,
                            null,
                            e,
                            StringBuilder("error: /third/academy-service/restful/register/yx-binding ")
                                .append(
                                    e.message
                                )
                                .append(' ').toString()
                        )
                    }
                    liveData.postValue(null)
                }
            }

            // Posts null and then logs; failures here are logged at level 6, while login logs its
            // failures at level 4.
            override fun onFailure(statusCode: Int, error: String?) {
                liveData.postValue(null)
                if (Logger2.DEFAULT.isLoggable(6, null)) {
                    Logger2.DEFAULT.log(
                        6,
                        null,
                        null,
                        StringBuilder("error: /third/academy-service/restful/register/yx-binding ")
                            .append("statusCode:").append(statusCode).append("  error:")
                            .append(error).append(
                                " "
                            )
                            .toString()
                    )
                }
            }
        })
        return liveData
    }

    /**
     * Wraps the code in a nested object, so the body has the form
     * {"wxAuth":{"verificationCode":…,"channelId":…}}; an empty wxAuth is sent as is.
     */
    fun bindWechat(wxAuth: String): LiveData<LoginResult?> {
        val liveData: MutableLiveData<LoginResult?> = MutableLiveData()
        val json =
            JSONObject()
        val jsonObject2 = JSONObject()
        jsonObject2.put("verificationCode", wxAuth)
        // A fixed string sent unchanged with every call.
        jsonObject2.put("channelId", "YOUR_WECHAT_APP_ID")
        json.put("wxAuth", jsonObject2)
        if (Logger2.DEFAULT.isLoggable(4, null)) {
            Logger2.DEFAULT.log(
                4,
                null,
                null,
                StringBuilder("[EVER_PIN] - ").append("serviceUrl = ").append(serviceUrl)
                    .append(
                        "/third/academy-service/restful/register/yx-wechat"
                    )
                    .append(" json = ").append(json).toString()
            )
        }
        val httpRequest2 = HttpClient.getInstance().newRequest()
        httpRequest2.url(serviceUrl + "/third/academy-service/restful/register/yx-wechat")
        httpRequest2.addHeader("auth", authToken)
        httpRequest2.setBody(json.toString())
        httpRequest2.execute(object : ResponseCallback() {
            override fun onSuccess(statusCode: Int, response: String?) {
                if (Logger2.DEFAULT.isLoggable(4, null)) {
                    Logger2.DEFAULT.log(
                        4,
                        null,
                        null,
                        StringBuilder("[EVER_PIN] - ")
                            .append("college: ")
                            .append("/third/academy-service/restful/register/yx-wechat ")
                            .append(" statusCode:").append(statusCode).append(
                                " response:"
                            )
                            .append(response)
                            .toString()
                    )
                }
                try {
                    if (TextUtils.isEmpty(response)) {
                        liveData.postValue(null)
                        return
                    }
                    // Same outcomes as bindAccount: a parsed LoginResult on success, and null for
                    // an empty body, a parse error or a failed request.
                    liveData.postValue(JSON.parseObject(response, LoginResult::class.java))
                } catch (e: Exception) {
                    if (Logger2.DEFAULT.isLoggable(6, null)) {
                        Logger2.DEFAULT.log(
                            6,
                            null,
                            e,
                            StringBuilder("error:").append(e.message).toString()
                        )
                    }
                    liveData.postValue(null)
                }
            }

            override fun onFailure(statusCode: Int, error: String?) {
                liveData.postValue(null)
                if (Logger2.DEFAULT.isLoggable(4, null)) {
                    Logger2.DEFAULT.log(
                        4,
                        null,
                        null,
                        StringBuilder("[EVER_PIN] - ")
                            .append("college: ")
                            .append("/third/academy-service/restful/register/yx-wechat ")
                            .append(" statusCode:").append(statusCode).append(" error:")
                            .append(error)
                            .toString()
                    )
                }
            }
        })
        return liveData
    }

    /**
     * Unlike the other calls, it sends no body and yields only the numeric "status" field of the
     * reply, not a LoginResult.
     */
    fun unbind(): LiveData<Int?> {
        val liveData: MutableLiveData<Int?> = MutableLiveData()
        if (Logger2.DEFAULT.isLoggable(4, null)) {
            Logger2.DEFAULT.log(
                4,
                null,
                null,
                StringBuilder("[EVER_PIN] - ").append("serviceUrl = ").append(serviceUrl)
                    .append(
                        "/third/academy-service/restful/unbind"
                    )
                    .toString()
            )
        }
        val httpRequest2 = HttpClient.getInstance().newRequest()
        httpRequest2.url(serviceUrl + "/third/academy-service/restful/unbind")
        httpRequest2.addHeader("auth", authToken)
        httpRequest2.execute(object : ResponseCallback() {
            override fun onSuccess(statusCode: Int, response: String?) {
                if (Logger2.DEFAULT.isLoggable(4, null)) {
                    Logger2.DEFAULT.log(
                        4,
                        null,
                        null,
                        StringBuilder("[EVER_PIN] - ")
                            .append("college: ")
                            .append("/third/academy-service/restful/unbind ")
                            .append(" statusCode:").append(statusCode).append(" response:")
                            .append(response)
                            .toString()
                    )
                }
                try {
                    if (TextUtils.isEmpty(response)) {
                        liveData.postValue(null)
                        return
                    }
                    // optInt returns 0 when "status" is missing or cannot be read as an integer,
                    // so {"status":1} posts 1 but {} posts 0. A body that is not a JSON object
                    // makes the JSONObject constructor throw, and the catch posts null.
                    liveData.postValue(
                        JSONObject(
                            response!!
                        )
                            .optInt("status"))
                } catch (e: Exception) {
                    if (Logger2.DEFAULT.isLoggable(6, null)) {
                        Logger2.DEFAULT.log(
                            6,
                            null,
                            e,
                            StringBuilder("error:").append(
                                e.message
                            ).append(
                                " college:/third/academy-service/restful/unbind"
                            )
                                .toString()
                        )
                    }
                    liveData.postValue(null)
                }
            }

            // A failed request posts null, which observers can tell apart from a parsed status of
            // 0.
            override fun onFailure(statusCode: Int, error: String?) {
                liveData.postValue(null)
                if (Logger2.DEFAULT.isLoggable(4, null)) {
                    Logger2.DEFAULT.log(
                        4,
                        null,
                        null,
                        StringBuilder("[EVER_PIN] - ")
                            .append("college: ")
                            .append("/third/academy-service/restful/unbind ")
                            .append(" statusCode:").append(statusCode).append(" error:")
                            .append(error)
                            .toString()
                    )
                }
            }
        })
        return liveData
    }
}
