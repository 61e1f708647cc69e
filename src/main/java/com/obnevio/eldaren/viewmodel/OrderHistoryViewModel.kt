/*
 * Exposes a paged list of collector-VIP order history and an action that cancels the VIP payment
 * agreement. vipStatus is computed from the account info on first access and recomputed after a
 * successful cancellation, so observers see the new state. pagingData builds a Pager whose factory
 * creates a fresh OrderHistoryDataSource for each generation. That source requests pages of 10
 * from OrderHistoryRepository, numbering pages from 0. The flow is cached in viewModelScope, so
 * collectors share loaded pages for as long as the ViewModel lives.
 */
package com.obnevio.eldaren.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.OrderHistoryInfo
import com.obnevio.eldaren.bean.UnSignAgreementResponse
import com.obnevio.eldaren.membership.PaymentMode
import com.obnevio.eldaren.repository.OrderHistoryRepository
import com.obnevio.utils.GsonUtils
import com.obnevio.wallet.request.param.ListOrdersRequest
import connectivity.UserAgentProvider
import network.HttpClient
import kotlinx.coroutines.flow.Flow
import logging.Logger2
import eldaren.model.PaymentResultCode
import eldaren.model.VipPrivilege
import app.download.ResponseCallback

class OrderHistoryViewModel(app: Application): AndroidViewModel(app){
    val vipStatus by lazy {
        val info = ServiceLocator.accountManager().account.info()
        // A user counts as VIP only if the VIP is active and paid by neither ITUNES nor
        // PRESENT_MODE; unsignAgreement repeats this test, so the two must change together.
        val isVip = info.isVipActive && info.vipPayMethod != PaymentMode.ITUNES.value && info.vipPayMethod != PaymentMode.PRESENT_MODE.value
        MutableLiveData<Boolean>(isVip)
    }
    /**
     * The page size of 10 matches the pageSize sent in each request, because each key step asks
     * the server for exactly one page; prefetchDistance 1 starts the next load when the list is
     * within one item of its end.
     */
    val pagingData: Flow<PagingData<OrderHistoryInfo>> = Pager(
        PagingConfig(
            pageSize = 10,
            initialLoadSize = 10,
            prefetchDistance = 1,
        ),
        null
    ) {
        OrderHistoryDataSource()
    }.flow.cachedIn(viewModelScope)

    inner class OrderHistoryDataSource: PagingSource<Int, OrderHistoryInfo>() {
        // Returning null makes every refresh start from a null key, which load turns into page 0.
        override fun getRefreshKey(state: PagingState<Int, OrderHistoryInfo>): Int? = null

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OrderHistoryInfo> {
            return try {
                // The first load has no key, so it asks for page 0. Keys 0 and 1 get no prevKey,
                // while key 3 gets prevKey 2.
                val pageIndex = params.key ?: 0
                val prevKey = if (pageIndex > 1) pageIndex - 1 else null
                val orderList = OrderHistoryRepository.getOrderList(ListOrdersRequest().apply {
                    commonParams.apply {
                        pageNumber = pageIndex
                        pageSize = 10
                        productType = VipPrivilege.COLLECTOR_VIP.value
                    }
                })
                // An empty first page is reported as an error
                if (orderList?.isEmpty() == true && pageIndex == 0) {
                    LoadResult.Error(Exception())
                } else {
                    // A null list from the repository throws here and is caught below as a
                    // LoadResult.Error. An empty later page ends paging; for example, a full page
                    // 2 gives nextKey 3.
                    val nextKey = if (orderList!!.isEmpty()) null else pageIndex + 1
                    LoadResult.Page(
                        data = orderList,
                        prevKey = prevKey,
                        nextKey = nextKey
                    )
                }
            } catch (e: Exception) {
                if (Logger2.isLoggable(6, null)) {
                    Logger2.log(6, null, null, "OrderHistoryDataSource load error:$e")
                }
                // Returning Error instead of throwing lets Paging show an error state that can be
                // retried.
                LoadResult.Error(e)
            }
        }
    }

    /**
     * The request carries the session's auth token, with an empty header when the token is null,
     * and the business name as payType. Only HTTP 200 with a non-empty body whose parsed code is
     * SUCCESS updates the account; every other path shows the failure toast.
     */
    fun unsignAgreement() {
        val sessionInfo = ServiceLocator.accountManager().account.info()
        HttpClient.builder()
            .newRequest().apply {
                addHeader("auth", sessionInfo.authToken ?: "")
                addHeader("User-Agent", UserAgentProvider.getUserAgent())
                addParam("payType", sessionInfo.businessInfo.name)
                addParam("productType", VipPrivilege.COLLECTOR_VIP.value.toString())
                url(sessionInfo.serviceUrl + "/third/wallet/balances/v1/unSignAgreement")
            }.execute(object : ResponseCallback() {
                override fun onSuccess(code: Int, body: String?) {
                    if (code == 200 && !body.isNullOrEmpty()) {
                        try {
                            val response = GsonUtils.fromJson(body, UnSignAgreementResponse::class.java)
                            if (response?.code == PaymentResultCode.SUCCESS) {
                                // The account info is read again here rather than reusing
                                // sessionInfo, so the flag and VIP test use the state as it is
                                // when the reply arrives.
                                val accountInfo = ServiceLocator.accountManager().account.info()
                                accountInfo.setVipAgreementSigned(false)
                                val isVip = accountInfo.vipPayMethod != PaymentMode.ITUNES.value && accountInfo.vipPayMethod != PaymentMode.PRESENT_MODE.value
                                // postValue may be called from whatever thread runs the callback.
                                vipStatus.postValue(accountInfo.isVipActive && isVip)
                                ToastUtils.showLong(R.string.unsign_success)
                            } else {
                                ToastUtils.showLong(R.string.unsign_failed)
                            }
                        } catch (e: Throwable) {
                            // Catching Throwable means malformed JSON ends in the failure toast
                            // instead of a crash.
                            ToastUtils.showLong(R.string.unsign_failed)
                        }
                    } else {
                        ToastUtils.showLong(R.string.unsign_failed)
                    }
                }

                override fun onFailure(code: Int, body: String?) {
                    ToastUtils.showLong(R.string.unsign_failed)
                }
            })
    }
}
