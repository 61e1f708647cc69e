/*
 * Fetches the website configuration for the current account and caches the raw response body in
 * preferences under CLIP_BLACK_WHITE_LIST. The request carries the account's auth token in the
 * "auth" header. A failure only logs the status code, so any value cached earlier stays in place.
 */
package com.obnevio.eldaren.clip

import app.download.ResponseCallback
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.obnevio.utils.PrefUtil
import network.HttpClient
import app.util.AppUtils

object BlackAndWhiteListRequest
{
    const val CLIP_BLACK_WHITE_LIST = "clip_black_white_list"

    fun requestList() {
        val accountInfo = ServiceLocator.accountManager().account.info()
        val url = accountInfo.serviceUrl + "/third/ever-collector/v1/getWebsiteConfiguration"
        val request = HttpClient.getInstance().newRequest()
        request.addHeader("auth", accountInfo.authToken)
        request.url(url)
        request.execute(object : ResponseCallback() {
            override fun onFailure(statusCode: Int, error: String) {
                AppUtils.logDebug("BlackAndWhiteListRequest getWebsiteConfigurationRequest error statusCode is $statusCode")
            }

            override fun onSuccess(statusCode: Int, response: String) {
                // The body is stored unparsed, and each success overwrites the previous value.
                PrefUtil.putString(Evernote.getAppContext(), CLIP_BLACK_WHITE_LIST, response)
                AppUtils.logDebug("BlackAndWhiteListRequest getWebsiteConfigurationRequest success$response")
            }
        })
    }
}
