/*
 * Requests a session code for an isolated consumer key from the SSO endpoint and publishes the
 * outcome through LiveData. getCode builds a POST carrying the user agent and the current
 * account's auth token, and its callback turns every outcome into an HttpResult posted to
 * mCodeData: a 200 response, another status, a parse error or a transport failure. HttpResult is a
 * parcelable holding a success flag, error text and data.
 */
package com.obnevio.ssologin

import android.annotation.SuppressLint
import android.app.Application
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.download.ResponseCallback
import com.evernote.util.ServiceLocator
import connectivity.UserAgentProvider
import network.HttpClient
import logging.Logger2
import org.json.JSONObject
import server.ServerConfig

class YxSsoViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Filled with postValue from the HTTP callback, so any thread may write it while observers
     * receive the value on the main thread.
     */
    val mCodeData = MutableLiveData<HttpResult>()

    @SuppressLint("CheckResult")
    fun getCode(consumerKey: String) {
        val builder = HttpClient.getInstance().post()
        builder.url(ServerConfig.getBaseUrl() + "/third/auth/v1/sso/sessionCode")
        builder.addHeader("User-Agent", UserAgentProvider.getUserAgent())
        val accountManager = ServiceLocator.accountManager()
        val account = accountManager.account
        // The token is read from the signed-in account each time getCode runs, not cached.
        val auth = account.info()
        builder.addHeader("auth", auth.authToken)
        builder.addParam("isolatedConsumerKey", consumerKey)
        builder.execute(object : ResponseCallback() {
            override fun onSuccess(statusCode: Int, response: String) {
                runCatching {
                    // Only 200 counts as success; for example, a 204 posts a failure whose error
                    // is "statusCode=204".
                    if (statusCode == 200) {
                        // optString yields "" when "code" is absent, so a 200 without a code still
                        // posts success with empty data.
                        val codeValue = JSONObject(response).optString("code")
                        mCodeData.postValue(HttpResult(true, "", codeValue.toString()))
                    } else mCodeData.postValue(HttpResult(false, "statusCode=$statusCode", ""))
                    if (Logger2.isLoggable(3, null)) {
                        Logger2.log(3, null, null, "AuthViewModel getCode response onSuccess")
                    }
                }.exceptionOrNull()?.let {
                    // Reached when the body is not valid JSON; the exception message becomes the
                    // error text and data stays empty.
                    mCodeData.postValue(
                        HttpResult(
                            false,
                            it.message.toString(),
                            ""
                        )
                    )
                    if (Logger2.isLoggable(6, null)) {
                        Logger2.log(6, null, null, "AuthViewModel getCode error :${Log.getStackTraceString(it)}")
                    }
                }
            }

            override fun onFailure(statusCode: Int, error: String) {
                mCodeData.postValue(HttpResult(false, error, ""))
                if (Logger2.isLoggable(6, null)) {
                    Logger2.log(6, null, null, "AuthViewModel getCode error :$error")
                }
            }
        })

    }

    data class HttpResult(
        val success: Boolean = false,
        val error: String = "",
        val data: String = "",
    ) : Parcelable {
        /**
         * The write order (success as 1 or 0, then error, then data) must match the read order in
         * createFromParcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (success) 1 else 0)
            dest.writeString(error)
            dest.writeString(data)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<HttpResult> {
            /**
             * The non-null assertions hold for parcels written by writeToParcel, because both
             * string fields are non-null.
             */
            override fun createFromParcel(source: Parcel): HttpResult =
                HttpResult(source.readInt() != 0, source.readString()!!, source.readString()!!)

            override fun newArray(size: Int): Array<HttpResult?> = arrayOfNulls(size)
        }
    }
}
