/*
 * Declares the wallet's order-history endpoint, which takes the auth token as a header and a JSON
 * body.
 */
package com.obnevio.eldaren.repository.network

import com.obnevio.eldaren.bean.OrderHistoryResponse
import com.obnevio.wallet.request.param.ListOrdersRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * It does not extend ServiceApi and returns a raw Retrofit Response, so callers check the status
 * and body themselves.
 */
interface WalletOrderApi {

	/*
		订单历史
	 */
	@Headers("Content-Type: application/json")
	@POST("/third/wallet/orders/v2/list")
	suspend fun listOrders(@Header("authToken") token: String,
						   @Body request: ListOrdersRequest): Response<OrderHistoryResponse>
}
