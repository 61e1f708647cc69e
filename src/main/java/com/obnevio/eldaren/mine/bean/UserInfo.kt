/*
 * Open base for user profile data: service level, registration time, membership, avatar and
 * nickname, all mutable with defaults.
 */
package com.obnevio.eldaren.mine.bean

import androidx.annotation.Keep

import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.membership.MembershipLevel
import com.obnevio.eldaren.membership.bean.CollectorMembership

import tiers.ServiceLevel

@Keep
open class UserInfo {

    /**
     * 订阅等级
     */
    var serviceLevel: ServiceLevel = ServiceLevel.PLUS_MINUS

    /**
     * 注册时间
     */
    var registerTime: Long = 0

    /**
     * 会员状态
     */
    var membership: CollectorMembership? = null

    /**
     * 头像地址
     */
    var avatarUrl:String? = null

    /**
     * 昵称
     */
    var nickName: String? = null

    /**
     * 是否Pro会员
     */
    fun isProUser(): Boolean {
        // isProUser ignores this object's fields and reads the current account through
        // ServiceLocator, so it can disagree with membership or serviceLevel.
        val accountManager = ServiceLocator.accountManager()
        val ainfo = accountManager.account.info()
        return ainfo.eldarenServiceLevel == MembershipLevel.PREMIUM.value
    }


}
