/*
 * Holds profile fields, each nullable with a default, so UserProfile() needs no arguments;
 * equality and copy use all seven fields.
 */
package com.obnevio.eldaren.membership.bean

import androidx.annotation.Keep

@Keep
data class UserProfile(
    // 用户头像
    var avatarUrl: String? = null,
    // 用户自定义昵称
    var nickname: String? = null,
    // 用户id
    var userId: Int? = 0,
    // 用户个人简介
    var introduction: String? = null,
    // 用户主页背景图
    var backgroundImageUrl: String? = null,
    // 注册时间
    var registerTime: Long? = 0,
    // 加密后的用户id
    var encryptedUserId: String? = null
) {
}
