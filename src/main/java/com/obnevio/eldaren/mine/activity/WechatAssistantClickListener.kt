/*
 * On the settings screen, a tap opens the WeChat mini program when wxBound is set. Otherwise it
 * shows a TipsDialog whose action lambda starts WeChat login. The wechat_add click is tracked in
 * either branch.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View
import com.obnevio.eldaren.R
import com.obnevio.eldaren.dialog.TipsDialog
import com.obnevio.eldaren.util.EldarenTracker

internal class WechatAssistantClickListener constructor(private val activity: SettingActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (activity.wxBound) {
            activity.openWechatMiniProgram()
        } else {
            TipsDialog(
                activity,
                {
                    activity.startWechatLogin()
                }
            )
                .bindTexts(
                    "",
                    activity.getString(R.string.setting_wechat_assistant_tips),
                    activity.getString(R.string.cancel),
                    activity.getString(R.string.eldaren_wechat_assistant_link)
                )
        }

        // Tracked after the branch, so both the bound and unbound paths are counted.
        EldarenTracker.track {
            category = "wechat_add"
            action = "click"
            page = "setting"
            type = "click"
        }
    }
}
