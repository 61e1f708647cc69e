/*
 * Holds LiveData for the main screen and refreshes the signed-in user's profile. getUserInfo loads
 * it from MineRepository off the main thread. It then pushes a changed avatar URL into
 * CommonUserInfoManager and the membership fields into the account info. Finally it posts the user
 * to userInfoLiveData.
 */
package com.obnevio.eldaren.tab

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.evernote.util.ServiceLocator
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.eldaren.clip.ClipEvent
import com.obnevio.eldaren.membership.AutorenewStatus
import com.obnevio.eldaren.mine.bean.UserInfo
import com.obnevio.eldaren.mine.repository.MineRepository

import logging.Logger2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(application: Application)
    : AndroidViewModel(application) {

    /**
     * Each LiveData is created lazily on first access, so every observer and poster shares that
     * one instance.
     */
    val clipEventLiveData by lazy { MutableLiveData<ClipEvent>() }
    val loadingLiveData by lazy { MutableLiveData<Boolean>() }
    val userInfoLiveData by lazy { MutableLiveData<UserInfo>() }
    private val createTagLiveData by lazy { MutableLiveData<Boolean>() }

    /** True asks the open tag dialog to start a new tag; the dialog sets it back to false. */
    fun createTagEvent(): MutableLiveData<Boolean> = createTagLiveData

    private val repository by lazy { MineRepository() }

    /**
     * Runs in viewModelScope, so the work is cancelled along with the view model. On failure
     * nothing is updated or posted; on success the data is posted even when it is null.
     */
    fun getUserInfo() {
        viewModelScope.launch {
            val userInfo = withContext(Dispatchers.IO) { repository.getUserInfo() }
            if (userInfo.isSuccess()) {
                userInfo.data?.let {
                    it.avatarUrl?.let { url ->
                        if (url != CommonUserInfoManager.getInstance().avatarUrl) {
                            // 头像有变化时更新
                            CommonUserInfoManager.getInstance().updateAvatarUrl(url)
                        }
                    }
                    it.membership?.let { membership ->
                        val logger = Logger2.shared
                        if (logger.isLoggable(3, null)) {
                            logger.log(3, null, null, "KUserInfoManager handleUserInfo $membership")
                        }
                        // autoRenew is true only when autorenewStatus equals
                        // AutorenewStatus.RECURRING's value; any other status, including null,
                        // sets false.
                        ServiceLocator.accountManager().account.info().apply {
                            setEldarenServiceLevel(membership.serviceLevel)
                            setPresentSource(membership.presentSource)
                            setPurchaseType(membership.purchaseType)
                            setPaymentMode(membership.paymentMode)
                            setNpd(membership.npd)
                            setAutoRenew(AutorenewStatus.RECURRING.value == membership.autorenewStatus)
                        }
                    }
                }
                userInfoLiveData.postValue(userInfo.data)
            }
        }
    }
}
