/*
 * Extends UserInfo with optional email and phone number, plus two boolean statuses that default to
 * false.
 */
package com.obnevio.eldaren.mine.bean

import androidx.annotation.Keep

@Keep
class UserExtendInfo : UserInfo() {

    /**
     * 邮箱
     */
    var email: String? = null
    /**
     * 手机号
     */
    var phoneNumber: String? = null

    /**
     * 微信支付状态
     */
    var wxStatus:Boolean = false
    /**
     * 微博支付状态
     */
    var weiboStatus:Boolean  = false

}
