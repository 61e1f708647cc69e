/*
 * Fetches the current account's order list from WalletOrderApi, built on the shared Retrofit
 * instance, passing the account IMEI (an empty string when null) with the request. It returns the
 * orders from the response body, or null when there is no body.
 */
package com.obnevio.eldaren.repository

import logging.Logger2
import app.network.ApiClient
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.bean.OrderHistoryInfo
import com.obnevio.eldaren.bean.OrderHistoryResponse
import com.obnevio.eldaren.repository.network.WalletOrderApi
import com.obnevio.wallet.request.param.ListOrdersRequest
import retrofit2.Response

object OrderHistoryRepository {

    suspend fun getOrderList(
        listOrdersRequest: ListOrdersRequest,
    ): List<OrderHistoryInfo>? {
        val orderApi: WalletOrderApi = ApiClient.getInstance().getRetrofit()!!.create(WalletOrderApi::class.java)
        val response: Response<OrderHistoryResponse> = orderApi.listOrders(
            ServiceLocator.accountManager().account.info().imei ?: "", listOrdersRequest
        )
        val body = response.body()

        // Only when priority 6 is loggable is the body logged, along with the calling thread's
        // name.
        if (Logger2.isLoggable(6, null)) {
            Logger2.log(6, null, null, "thread  ${Thread.currentThread().name}  getOrderList : $body")
        }
        return body?.orders
    }
}
