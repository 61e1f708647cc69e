/*
 * Handles a failed user statistics request by logging a debug message only; the response itself is
 * not read.
 */
package com.obnevio.eldaren.fragment

import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.mine.bean.UserStatisticsInfo
import app.util.AppUtils

internal object UserStatisticsErrorCallback : (ResponseJson<UserStatisticsInfo>) -> Unit {
    override fun invoke(it: ResponseJson<UserStatisticsInfo>) {
        AppUtils.logDebug("MINE 获取用户信息失败")
    }
}
