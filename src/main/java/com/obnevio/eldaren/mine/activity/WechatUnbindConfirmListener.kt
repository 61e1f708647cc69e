/*
 * Confirm handler for WeChat unbinding on AccountBindingActivity. It shows the loading indicator
 * and calls queryAccount with the account's auth token. The confirm dialog is dismissed right
 * after the callback is handed over. In the callback, code 412 shows the unbind-refused dialog and
 * stops. Any other result refreshes the binding status and posts WechatBindingStatusBean(false) on
 * the bus.
 */
package com.obnevio.eldaren.mine.activity

import android.content.DialogInterface
import bus.RxBus as EventBus
import com.obnevio.eldaren.bean.WechatBindingStatusBean
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import com.obnevio.login.LoginUtils
import com.obnevio.wxapi.WechatCallback
import org.json.JSONObject

internal class WechatUnbindConfirmListener constructor(private val activity: AccountBindingActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, index: Int) {
        EldarenNetLoadingUtil.show(activity)
        activity.wechatApi.queryAccount(activity.account.info().authToken, object :
            WechatCallback {
            override fun onResult(json: JSONObject) {
                // Both branches hide the loading indicator shown above, so neither path leaves it
                // on screen.
                if (json.optInt("code") == 412) {
                    EldarenNetLoadingUtil.hide(activity)
                    LoginUtils.showUnbindRefuseDialog(activity)
                    return
                }

                activity.refreshBindingStatus()
                EventBus.getInstance().post(WechatBindingStatusBean(false))
                EldarenNetLoadingUtil.hide(activity)
            }
        })
        di.dismiss()
    }
}
