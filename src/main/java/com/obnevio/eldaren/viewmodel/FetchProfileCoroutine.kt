/*
 * Refreshes the signed-in account's local profile from the server's user info. The request runs on
 * the IO dispatcher; the membership fields, nickname and avatar are then copied into the account
 * info, and the view model's LiveData is updated. Membership is written before the member check. A
 * nickname or avatar that has changed and is not empty triggers the userInfo update and a local
 * avatar-changed broadcast. Any failure is logged and leaves userInfo holding an empty UserInfo.
 */
package com.obnevio.eldaren.viewmodel

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import collector.api.CollectorApi
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.membership.AutorenewStatus
import com.obnevio.eldaren.mine.bean.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2 as Logger

/**
 * 拉取用户资料，同步会员信息、昵称和头像
 */
suspend fun KPaymentViewModel.fetchProfile() {
    try {
        val accountInfo = ServiceLocator.accountManager().account.info()
        // Only the network call leaves the caller's dispatcher; after withContext returns, the
        // rest of the function, including the LiveData writes, runs back in the calling context.
        val body = withContext(Dispatchers.IO) {
            EldarenApiManager.instance.getService(CollectorApi::class.java).getUserInfo()
        }
        if (body.isSuccess()) {
            val userInfo = body.data as UserInfo?
            if (userInfo != null) {
                val membership = userInfo.membership
                if (membership != null) {
                    val logger = Logger.instance
                    if (logger.isLoggable(3, null)) {
                        logger.log(3, null, null, "KUserInfoManager handleUserInfo $membership")
                    }
                    val accountInfoInner = ServiceLocator.accountManager().account.info()
                    accountInfoInner.setEldarenServiceLevel(membership.serviceLevel)
                    accountInfoInner.setEldarenPresentSource(membership.presentSource)
                    accountInfoInner.setEldarenPurchaseType(membership.purchaseType)
                    accountInfoInner.setEldarenPaymentMode(membership.paymentMode)
                    accountInfoInner.setEldarenNpd(membership.npd)
                    // Auto-renew is stored as a boolean that is true only when the server status
                    // equals RECURRING's value.
                    accountInfoInner.setEldarenAutoRenew(AutorenewStatus.RECURRING.value == membership.autorenewStatus)
                }
                // Read again after the membership fields are written, so isEldarenMember sees
                // the new values.
                val accountInfoInner = ServiceLocator.accountManager().account.info()
                if (accountInfoInner.isEldarenMember()) {
                    // This function only ever sets processing to true; for a non-member it leaves
                    // the current value unchanged.
                    processing.value = true
                }
                //更新 nickname
                val nickName = userInfo.nickName
                //更新 avatar
                val avatarUrl = userInfo.avatarUrl
                var isUsNickName = false
                var isUsAvatarUrl = false
                // The comparison falls back to the username when no nickname is stored, so a
                // server nickname equal to the username is not written.
                val currentNickName = if (accountInfo.hasEldarenNickname()) {
                    accountInfo.getEldarenNickname()
                } else {
                    accountInfo.getUsername()
                }
                if (currentNickName != nickName && !nickName.isNullOrEmpty()) {
                    isUsNickName = true
                    accountInfo.setEldarenNickname(nickName)
                }
                // A null or empty avatar from the server never clears the stored one, and the same
                // holds for the nickname above.
                if (accountInfo.getEldarenAvatarUrl() != avatarUrl && !avatarUrl.isNullOrEmpty()) {
                    isUsAvatarUrl = true
                    CommonUserInfoManager.getInstance().updateAvatarUrl(avatarUrl)
                    accountInfo.setEldarenAvatarUrl(avatarUrl)
                }
                if (isUsAvatarUrl || isUsNickName) {
                    this.userInfo.value = userInfo
                    val intent = Intent("action_avatar_is_update")
                    LocalBroadcastManager.getInstance(Evernote.getAppContext()).sendBroadcast(intent)
                }

            }
        }
    } catch (e: Throwable) {
        val logger = Logger.instance
        if (logger.isLoggable(6, null)) {
            logger.log(6, null, null, "fetchProfile error:$e")
        }
        // On failure userInfo gets an empty UserInfo rather than staying unset, so observers still
        // receive a value.
        userInfo.value = UserInfo()
    }
}
