/*
 * Passes the share URL response to the activity only while its share dialog exists and is showing.
 * Otherwise the response is dropped.
 */
package com.obnevio.eldaren.activity

import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.ShareUrlResponse

internal class ShareUrlResultHandler(private val activity: BasePublishSolviraDetailActivity) :
    (ResponseJson<ShareUrlResponse>) -> Unit {
    override fun invoke(response: ResponseJson<ShareUrlResponse>) {
        if (activity.shareDialog != null && activity.shareDialog?.isShowing == true) {
            activity.onShareUrlLoaded(activity.shareDialog!!, response)
        }
    }
}
