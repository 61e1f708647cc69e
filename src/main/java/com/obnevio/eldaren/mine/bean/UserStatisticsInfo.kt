package com.obnevio.eldaren.mine.bean

import androidx.annotation.Keep

/**
 * 统计数据
 */
@Keep
class UserStatisticsInfo : UserInfo() {

    /**
     * 用户今日阅读时长
     */
    var todayReadingTime: Long = 0

    /**
     * 用户收集总数量
     */
    var collectionTotal: Int = 0

    /**
     * 用户收集笔记总数量
     */
    var archiveTotal: Int = 0
}
