package com.obnevio.eldaren.membership

/**
 * value is the server memoServiceLevel int. 0 means the level is unknown.
 */
enum class MembershipLevel(val value: Int = 0) {
    DEFAULT(0),// 未知
    BASIC(1),// 免费版
    PREMIUM(2),// 付费版
}
