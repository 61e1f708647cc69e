/*
 * Error handler for the user statistics request; it ignores the response and only writes a fixed
 * debug log line.
 */
package com.obnevio.eldaren.mine.activity

import app.util.AppUtils
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.mine.bean.UserStatisticsInfo

internal object UserStatisticsErrorCallback : (ResponseJson<UserStatisticsInfo>) -> Unit {
    override fun invoke(it: ResponseJson<UserStatisticsInfo>) {
        AppUtils.logDebug("MINE 获取用户信息失败")
    }
}
