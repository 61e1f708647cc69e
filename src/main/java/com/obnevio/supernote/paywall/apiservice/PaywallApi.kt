/*
 * Retrofit endpoint that posts the free-trial update with the token in an auth header, emitting
 * PaywallInfo.
 */
package com.obnevio.supernote.paywall.apiservice

import com.obnevio.supernote.paywall.model.PaywallInfo
import retrofit2.http.Header
import retrofit2.http.POST
import io.reactivex.Observable

/**
 * 提交单次试用标记需要用到的接口
 */
interface PaywallApi {
    @POST("third/limitation/updateUserFreeTrial")
    fun updateUserFreeTrial(@Header("auth") auth: String): Observable<PaywallInfo>
}
