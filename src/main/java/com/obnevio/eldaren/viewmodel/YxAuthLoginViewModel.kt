/*
 * Exchanges an authorization code for an authentication token. The signature is built from the
 * code, the consumer key and secret, the device id and description, and a fixed suffix, then
 * hashed to lowercase hex MD5. All of these values, with the hash as "sn", are posted to the SSO
 * login endpoint. The callback receives the parsed token with true, or an empty string with false.
 */
package com.obnevio.eldaren.viewmodel

import android.app.Application
import android.support.v4.media.session.SessionUtils
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import app.download.ResponseCallback
import com.evernote.client.NoteStoreClient
import com.evernote.ui.helper.ScreenUtils
import connectivity.UserAgentProvider
import server.ServerConfig as ApiEndpoints
import org.json.JSONObject
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import network.HttpClient

/**
 * 印象授权登录流程
 */
class YxAuthLoginViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * 获取自己的authenticationToken
     *
     * @param code 取得授权得到的code信息
     */
    fun requestSsoLogin(code: String, callback: (authenticationToken: String, isSuccess: Boolean) -> Unit) {
        val deviceIdentifier = ScreenUtils.getAndroidId()
        val deviceDescription = ScreenUtils.getDeviceDescription()
        // The signature covers the same five values sent as parameters below, in this order and
        // followed by the fixed suffix; changing either changes sn.
        val signature = SessionUtils.builderOf(
            code,
            NoteStoreClient.getConsumerKey(),
            NoteStoreClient.getConsumerSecret(),
            deviceIdentifier,
            deviceDescription
        ).append("SSO_SIGN_SALT_PLACEHOLDER").toString()
        val signatureMd5 = if (!TextUtils.isEmpty(signature)) {
            try {
                val instance = MessageDigest.getInstance("MD5")
                val digest = instance.digest(signature.toByteArray())

                val stringBuilder = StringBuilder()
                for (b in digest) {
                    // The mask turns the signed byte into 0..255, so byte -1 becomes 255 ("ff"). A
                    // value like 10 gives "a", which is padded to "0a", so every byte yields two
                    // characters and the digest yields 32.
                    val num = b.toInt() and 0xff
                    var hex = Integer.toHexString(num)
                    if (hex.length == 1) {
                        hex = "0$hex"
                    }
                    stringBuilder.append(hex)
                }
                stringBuilder.toString()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                ""
            }
        } else {
            ""
        }

        val request = HttpClient.getInstance()
            .newRequest()
        request.url = "${ApiEndpoints.getBaseUrl()}/third/auth/v1/sso/login"
        request.addHeader("User-Agent", UserAgentProvider.getUserAgent())
        request.addParam("code", code)
        request.addParam("consumerKey", NoteStoreClient.getConsumerKey())
        request.addParam("consumerSecret", NoteStoreClient.getConsumerSecret())
        request.addParam("deviceIdentifier", deviceIdentifier)
        request.addParam("deviceDescription", deviceDescription)
        request.addParam("sn", signatureMd5)
        request.execute(object : ResponseCallback() {
            override fun onFailure(code: Int, error: String) {
                callback.invoke("", false)
            }

            override fun onSuccess(code: Int, response: String) {
                try {
                    // optString yields an empty string for a missing key, so a body without
                    // authenticationToken reports failure. A body that is not JSON throws and is
                    // caught below.
                    val optString = JSONObject(response).optString("authenticationToken")
                    if (optString.isNullOrEmpty()) {
                        callback.invoke("", false)
                    } else {
                        callback.invoke(optString, true)
                    }
                } catch (e: Throwable) {
                    callback.invoke("", false)
                }
            }
        })
    }
}
