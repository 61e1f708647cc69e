package com.obnevio.wxapi

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.json.JSONObject

/**
 * Asks WeChat for an auth code to bind the signed-in account: sends the same auth request as
 * [WechatLoginHelper.launchWechatAuth], waits once for the code that [WXEntryActivity] broadcasts,
 * and hands it to [callback] as {"verificationCode": code} (empty when the user denied).
 */
fun IWXAPI.bindWeChat(activity: Activity, callback: WechatCallback) {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            activity.unregisterReceiver(this)
            callback.onResult(JSONObject().put(WechatLoginHelper.VERIFICATION_CODE, intent.getStringExtra("WECHAT_CODE") ?: ""))
        }
    }
    activity.registerReceiver(receiver, IntentFilter("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE"), Context.RECEIVER_NOT_EXPORTED)
    val req = SendAuth.Req()
    req.scope = "snsapi_userinfo"
    req.state = "wechat_sdk_login_example_app"
    sendReq(req)
}
