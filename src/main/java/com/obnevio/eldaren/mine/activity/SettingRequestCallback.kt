package com.obnevio.eldaren.mine.activity

import com.obnevio.eldaren.bean.WechatBindingStatusBean
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import com.obnevio.wxapi.WechatCallback
import org.json.JSONObject
import bus.RxBus as EventBus

/**
 * Gets the binding reply for this account: dismisses the progress bar and, on code 200, publishes
 * the bound status that SettingActivity.receiveResult shows.
 */
internal class SettingRequestCallback(private val activity: SettingActivity) : WechatCallback {
    override fun onResult(result: JSONObject?) {
        EldarenNetLoadingUtil.dismissProgressBar(activity)
        if (result?.optInt("code") == 200) {
            EventBus.getDefault().post(WechatBindingStatusBean(true))
        }
    }
}
