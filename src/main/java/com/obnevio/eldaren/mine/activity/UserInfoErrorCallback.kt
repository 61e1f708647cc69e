/*
 * When invoked with a user extend info response, only dismisses the settings progress bar; the
 * response content is never read.
 */
package com.obnevio.eldaren.mine.activity

import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.mine.bean.UserExtendInfo
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil

class UserInfoErrorCallback(private val activity: SettingActivity) : Function1<ResponseJson<UserExtendInfo>, Unit> {

    override fun invoke(it: ResponseJson<UserExtendInfo>) {
        EldarenNetLoadingUtil.dismissProgressBar(activity)
    }
}
