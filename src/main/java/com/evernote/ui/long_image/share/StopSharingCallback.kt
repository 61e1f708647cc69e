/*
 * Turns the stop-sharing server response into a toast. Success requires both HTTP 200 and a JSON
 * body whose "code" reads as "200"; every other outcome, including a network failure or an
 * unparsable body, shows the failure message.
 */
package com.evernote.ui.long_image.share

import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

import app.download.ResponseCallback

import org.json.JSONException
import org.json.JSONObject

class StopSharingCallback(private val dialog: ShareLongImageDialog) : ResponseCallback() {

    override fun onFailure(statusCode: Int, error: String) {
        ToastUtils.showLong(R.string.share_wechat_miniprogram_stop_public_sharing_failed)
    }

    override fun onSuccess(statusCode: Int, response: String) {
        if (statusCode != 200) {
            ToastUtils.showLong(R.string.share_wechat_miniprogram_stop_public_sharing_failed)
        } else {
            try {
                val jsonObject = JSONObject(response)
                // optString returns numbers as text, so both {"code":200} and {"code":"200"} count
                // as success, while {"code":"0"} falls through to the failure toast.
                if (jsonObject.has("code") && (java.lang.String.valueOf(200) == jsonObject.optString("code"))) {
                    ToastUtils.showLong(R.string.share_wechat_miniprogram_stop_public_sharing_success)
                    return
                }
            } catch (ignored: JSONException) {
                ignored.printStackTrace()
            }
            ToastUtils.showLong(R.string.share_wechat_miniprogram_stop_public_sharing_failed)
        }
    }

}
