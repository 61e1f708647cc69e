/*
 * Runs a phone-number registration flow: sendOneTimeCode asks the server to send a code to a
 * number, and registerMobile submits that number together with the code. Both build their URL from
 * getServiceUrl and put getAuthToken in the "auth" header, so each request reads the current
 * account again. sendOneTimeCode gives each caller a fresh LiveData. registerMobile reports
 * through the shared lazyLiveData, so callers must observe that field before calling it. In every
 * path, a failed request or a body that cannot be parsed is published as null rather than thrown.
 */
package com.obnevio.discoveryinxiang.college.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.evernote.Evernote
import com.evernote.ui.expungeuser.model.OneTimePasswordResponse
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.wxapi.WechatLoginHelper
import app.download.ResponseCallback
import network.HttpClient
import request.HttpRequest2
import logging.Logger2
import login.LoginResult
import org.json.JSONObject

class CollegeMobileAuthViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created on first access and shared by all registerMobile calls, so it holds only the latest
     * result and each new call overwrites it. Null means offline, a failed request or an
     * unparseable body.
     */
    val lazyLiveData: MutableLiveData<LoginResult?> by lazy {
        MutableLiveData<LoginResult?>()
    }

    /**
     * Starts at -1; no method of this class reads or changes it.
     */
    var bindingType = -1

    /**
     * Returns "" when the device reports no network and also when reading the current account
     * throws, so callers cannot tell the two apart. Otherwise it returns that account's token,
     * read fresh on each call.
     */
    fun getAuthToken() = if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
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
     * Follows the same rules as getAuthToken. When it returns "", the URL built from it is just
     * the relative path, for example "/third/auth/v1/sendOneTimeCode".
     */
    fun getServiceUrl() = if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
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
     * The returned LiveData starts empty and receives the parsed response or null when the request
     * finishes. This method does no network check of its own, so offline it still sends the
     * request, with an empty base URL and token.
     */
    fun sendOneTimeCode(mobile: String?): LiveData<OneTimePasswordResponse?> {
        val liveData: MutableLiveData<OneTimePasswordResponse?> = MutableLiveData()
        val json = JSONObject()
        json.put("phoneNumber", mobile)
        // Called after phoneNumber is set and before the body is logged and serialized, so any
        // fields it puts on json are sent with the request.
        WechatLoginHelper.addSignature(json)
        // The level check keeps the message from being built when that level is off; building it
        // calls getServiceUrl, which reads the account again.
        if (Logger2.DEFAULT.isLoggable(4, null)) {
            Logger2.DEFAULT.log(
                4,
                null,
                null,
                StringBuilder("[EVER_PIN] - ").append("serviceUrl = ").append(getServiceUrl())
                    .append("/third/auth/v1/sendOneTimeCode, json = ").append(json)
                    .toString()
            )
        }
        val request: HttpRequest2 = HttpClient.getInstance().newRequest()
        request.url(getServiceUrl() + "/third/auth/v1/sendOneTimeCode")
        request.addHeader("auth", getAuthToken())
        request.setBody(json.toString())
        // Results reach the caller only through this callback, which fills the LiveData returned
        // at the end of the method.
        request.execute(object : ResponseCallback() {
            override fun onSuccess(status: Int, response: String?) {
                if (Logger2.DEFAULT.isLoggable(4, null)) {
                    Logger2.DEFAULT.log(
                        4,
                        null,
                        null,
                        StringBuilder("[EVER_PIN] - ")
                            .append("college = ").append(getServiceUrl())
                            .append("/third/auth/v1/sendOneTimeCode,response:").append(response)
                            .toString()
                    )
                }
                // A null response fails the !!, and a body Gson cannot map throws; both land in
                // the catch and publish null, so observers see the same value as for a failed
                // request.
                try {
                    val obj = Gson().fromJson(
                        response!!,
                        OneTimePasswordResponse::class.java
                    )
                    // setValue hands the value straight to active observers; it is LiveData's
                    // main-thread setter, unlike the postValue used in CollegeViewModel.
                    liveData.setValue(obj)
                } catch (e: Exception) {
                    liveData.setValue(null)
                    if (Logger2.DEFAULT.isLoggable(4, null)) {
                        Logger2.DEFAULT.log(
                            4,
                            null,
                            null,
                            StringBuilder("[EVER_PIN] - ")
                                .append("college = ").append(getServiceUrl())
                                .append("/third/auth/v1/sendOneTimeCode,error:")
                                .append(e.message).toString()
                        )
                    }
                }
            }

            // The status and error text are only logged; the caller just gets null.
            override fun onFailure(status: Int, error: String?) {
                liveData.setValue(null)
                if (Logger2.DEFAULT.isLoggable(4, null)) {
                    Logger2.DEFAULT.log(
                        4,
                        null,
                        null,
                        StringBuilder("[EVER_PIN] - ")
                            .append("college = ").append(getServiceUrl())
                            .append("/third/auth/v1/sendOneTimeCode,statusCode:").append(status)
                            .append(" error:")
                            .append(error).toString()
                    )
                }
            }
        })
        return liveData
    }

    /**
     * Returns nothing; the outcome arrives in lazyLiveData. Unlike sendOneTimeCode, it publishes
     * null at once and sends nothing when the device is offline.
     */
    fun registerMobile(mobile: String?, code: String?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            lazyLiveData.value = null
            return
        }
        // The body carries the number and the code the user entered, in the form
        // {"phoneNumber":…,"oneTimeCode":…}; unlike sendOneTimeCode, it is not passed to
        // addSignature.
        val json = JSONObject().apply {
            put("phoneNumber", mobile)
            put("oneTimeCode", code)
        }
        if (Logger2.DEFAULT.isLoggable(4, null)) {
            Logger2.DEFAULT.log(
                4,
                null,
                null,
                StringBuilder("[EVER_PIN] - ").append("serviceUrl = ")
                    .append(getServiceUrl())
                    .append("/third/academy-service/restful/register/yx-mobile, json = ")
                    .append(json).toString()
            )
        }
        val httpRequest2 = HttpClient.getInstance().newRequest()
        httpRequest2.url(getServiceUrl() + "/third/academy-service/restful/register/yx-mobile")
        httpRequest2.addHeader("auth", getAuthToken())
        httpRequest2.setBody(json.toString())
        httpRequest2.execute(object : ResponseCallback() {

            override fun onSuccess(status: Int, response: String?) {
                if (Logger2.DEFAULT.isLoggable(4, null)) {
                    Logger2.DEFAULT.log(
                        4,
                        null,
                        null,
                        StringBuilder("[EVER_PIN] - ").append("college = ")
                            .append(getServiceUrl())
                            .append("/third/academy-service/restful/register/yx-mobile,response:")
                            .append(response).toString()
                    )
                }
                try {
                    // fastjson maps the body onto LoginResult; a body it cannot parse throws into
                    // the catch, which publishes null.
                    lazyLiveData.value = JSON.parseObject(response, LoginResult::class.java)
                } catch (e: Exception) {
                    lazyLiveData.value = null
                    if (Logger2.DEFAULT.isLoggable(4, null)) {
                        Logger2.DEFAULT.log(
                            4,
                            null,
                            null,
                            StringBuilder("[EVER_PIN] - ").append("college = ")
                                .append(getServiceUrl())
                                .append("/third/academy-service/restful/register/yx-mobile,error:")
                                .append(e.message).toString()
                        )
                    }
                }
            }

            // A failed request publishes null into the same shared field, replacing any earlier
            // successful result.
            override fun onFailure(status: Int, error: String?) {
                lazyLiveData.value = null
                if (Logger2.DEFAULT.isLoggable(4, null)) {
                    Logger2.DEFAULT.log(
                        4,
                        null,
                        null,
                        StringBuilder("[EVER_PIN] - ")
                            .append("college = ").append(getServiceUrl())
                            .append("/third/academy-service/restful/register/yx-mobile,statusCode:")
                            .append(status).append(" error:").append(error).toString()
                    )
                }
            }
        })
    }
}
