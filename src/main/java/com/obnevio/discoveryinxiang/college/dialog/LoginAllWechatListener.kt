/*
 * Starts WeChat login from the login-all dialog. If WeChat is not detected by the SDK or by
 * package lookup, it shows a long toast. Otherwise it sends an SDK auth request, and the dialog is
 * dismissed in both cases.
 */
package com.obnevio.discoveryinxiang.college.dialog

import android.view.View
import android.widget.Toast
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.obnevio.eldaren.R
import com.obnevio.wxapi.WechatUtil

internal class LoginAllWechatListener(private val dialog: EverHubCollegeLoginAllDialog) :
        View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = dialog.requireActivity()
        val api = WechatUtil.getWXAPI()
        var installed = api.isWXAppInstalled
        if (!installed) {
            // Fall back to looking for the WeChat package itself
            installed = ScreenUtils.isPackageInstalled(activity, "com.tencent.mm")
        }
        if (!installed) {
            ToastUtils.showWithGravity(
                    R.string.wechat_not_installed_account_preference,
                    Toast.LENGTH_LONG,
                    0
            )
        }
        if (installed) {
            // Only one of the two branches runs, because the installed value is not changed
            // between them.
            val req = SendAuth.Req()
            // The snsapi_userinfo scope asks WeChat to authorize reading the user's basic profile.
            req.scope = "snsapi_userinfo"
            // The state comes back unchanged in the auth response, so the receiver can tie that
            // response to this request.
            req.state = "wechat_sdk_login_obnevio"
            WechatUtil.getWXAPI().sendReq(req)
        }
        dialog.dismiss()
    }
}
