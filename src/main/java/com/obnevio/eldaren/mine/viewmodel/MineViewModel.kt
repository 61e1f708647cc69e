/*
 * Fetches user statistics and collector info through MineRepository. getUserStatisticsInfo
 * collects the repository flow in viewModelScope. For each response that carries membership, it
 * copies the membership fields into the current account info before posting the response to
 * userStatisticsLiveData, so the account is already updated when observers react.
 * checkMyCollectorInfo goes through performRequest and posts only whether the returned collection
 * list is non-empty.
 */
package com.obnevio.eldaren.mine.viewmodel

import accounts.AccountInfoHelper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.membership.AutorenewStatus
import com.obnevio.eldaren.mine.bean.UserStatisticsInfo
import com.obnevio.eldaren.mine.repository.MineRepository
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import logging.Logger2

class MineViewModel : BaseUniversalViewModel() {

    private val repository by lazy { MineRepository() }

    val userStatisticsLiveData by lazy { MutableLiveData<ResponseJson<UserStatisticsInfo>>() }

    val hasCollectorLiveData = MutableLiveData<Boolean>()

    fun getUserStatisticsInfo(activity: AppCompatActivity) {
        viewModelScope.launch {
            // Emissions are handled one at a time, so the account update and the post happen once
            // per emitted response; collection stops when the flow completes or the scope is
            // cancelled.
            repository.getUserStatisticsInfo().collect { response: ResponseJson<UserStatisticsInfo> ->
                val membership = response.data?.membership

                // 更新最新的会员信息
                membership?.let {
                    val logger = Logger2.instance
                    // level 3: debug
                    if (logger.isLoggable(3, null)) {
                        logger.log(3, null, null, "KUserInfoManager handleUserInfo $it")
                    }
                    val accountInfo = AccountInfoHelper.currentAccountInfo(
                        "Global.accountManager()",
                        "Global.accountManager().account.info()"
                    )
                    accountInfo.setEldarenServiceLevel(it.serviceLevel)
                    accountInfo.setPresentSource(it.presentSource)
                    accountInfo.setPurchaseType(it.purchaseType)
                    accountInfo.setPaymentMode(it.paymentMode)
                    accountInfo.setNpd(it.npd)
                    // Auto-renew is true only when the status equals RECURRING's value; any
                    // other or null status clears it.
                    accountInfo.setAutoRenew(AutorenewStatus.RECURRING.value == it.autorenewStatus)
                }

                // 数据传递出去
                userStatisticsLiveData.postValue(response)
            }
        }
    }

    fun checkMyCollectorInfo() {
        performRequest(actionFlow = { repository.getMineCollectorInfoFlow() }, callbackSuccess = {
            it.data?.collectionInfos?.let { items ->
                hasCollectorLiveData.postValue(items.size > 0)
            }
        })
    }

}
