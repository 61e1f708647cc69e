/*
 * Run as a callback once a share request returns; it turns the response's status code into either
 * a tips dialog or a generic failure toast.
 */
package com.obnevio.eldaren.activity

import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.dialog.TipsDialog

class ShareResultAction(private val activity: BasePublishSolviraDetailActivity,
private val shareInfo: ResponseJson<*>):()->Unit {
    override fun invoke() {
        // Only 6014, 6010, 6012 and 3001 map to a message; any other code, or a null status,
        // yields "" and falls through to the failure toast.
        val str:String=when(shareInfo.status?.code){
            6014->activity.getString(R.string.eldaren_item_share_tips_review)
            6010,
            6012->activity.getString(R.string.eldaren_item_share_tips_review_failed)
            3001->activity.getString(R.string.publish_solvira_content_not_exist)
            else->""
        }
        if (str.isNotEmpty()){
            TipsDialog(activity,null).bindTexts(
                activity.getString(R.string.ever_hub_share),
                str,
                "",
                activity.getString(R.string.eldaren_got_it)
            )
            return
        }
        ToastUtils.showText(activity.getString(R.string.share_failed), 1)
    }
}
