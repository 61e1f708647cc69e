/*
 * Handles the WeChat bind row: when already bound, it asks for confirmation in a dialog before
 * unbinding. Otherwise it checks that WeChat is installed and sends an auth request through the
 * shared WeChat API. The dialog's confirm, cancel and cancel-dismiss listeners each receive the
 * activity. The unbound path starts with onWechatBindStart and ends with hideProgress whether or
 * not a request was sent.
 */
package com.obnevio.eldaren.mine.activity

import android.content.Context
import android.view.View
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.obnevio.eldaren.R
import com.obnevio.eldaren.dialog.KTAlertDialogBuilder
import com.obnevio.wxapi.WechatApiHolder

class WeChatBindClickListener(private val activity: AccountBindingActivity, private val isBound: Boolean) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (isBound) {
            KTAlertDialogBuilder(activity)
                    .setTitle(R.string.unbind_alert_title)
                    .setMessage(R.string.unbind_des)
                    .setPositiveButton(R.string.confirm, WechatUnbindConfirmListener(activity))
                    .setNegativeButton(R.string.cancel, WechatUnbindCancelListener(activity))
                    .setOnCancelListener(LoadingCancelListener(activity))
                    .create()
                    .show()
        } else {
            activity.onWechatBindStart()
            val wechatApi = WechatApiHolder.getWxApi()
            val context: Context = activity.getContext()
            var wxAppInstalled = wechatApi.isWXAppInstalled
            if (!wxAppInstalled) {
                // fall back to checking the WeChat package directly
                wxAppInstalled = ScreenUtils.isPackageInstalled(context, "com.tencent.mm")
            }
            if (!wxAppInstalled) {
                // The toast text for a missing app depends on whether the context is an
                // EvernotePreferenceActivity.
                if (context is EvernotePreferenceActivity) {
                    ToastUtils.showWithGravity(R.string.wechat_not_installed_account_preference, 1, 0)
                } else {
                    ToastUtils.showWithGravity(R.string.wechat_please_install, 1, 0)
                }
            }
            if (wxAppInstalled) {
                // The auth request asks for the snsapi_userinfo scope and carries a fixed state
                // string.
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_login_obnevio_eldaren"
                WechatApiHolder.getWxApi().sendReq(req)
            }
            // hideProgress runs as soon as sendReq returns, without waiting for any auth reply.
            activity.hideProgress()
        }
    }
}
