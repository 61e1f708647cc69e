/*
 * Wraps a Retrofit channel API to fetch every category, fetch one category page and save the
 * user's chosen categories. The service is built once, when the object is first used, so its base
 * URL stays the account service URL read at that moment. Each call reads the current account's
 * auth token, or an empty string if there is none. The fetch-all and update calls run on the IO
 * dispatcher, catch thrown errors and return Either, with Right only when the body's
 * commonResponse reports success.
 */
package com.obnevio.discoveryinxiang.repository

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import api.ChannelApiService
import com.evernote.util.ServiceLocator
import com.obnevio.discoveryinxiang.model.ChannelResponse
import com.obnevio.discoveryinxiang.model.ChannelUpdateRequest
import com.obnevio.discoveryinxiang.model.ListCategoryResponse
import com.obnevio.discoveryinxiang.model.SingleChannelRequest
import retrofit2.converter.gson.GsonConverterFactory
import app.common.Either
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object ChannelRepository {
    val apiService: ChannelApiService = run {
        val retrofit = Retrofit.Builder()
            .client(OkHttpClient.Builder().apply {
                // Connect waits up to 60000 ms (one minute), while read and write allow 600000 ms
                // (ten minutes) each.
                connectTimeout(1 * 60000, TimeUnit.MILLISECONDS)
                readTimeout(10 * 60000, TimeUnit.MILLISECONDS)
                writeTimeout(10 * 60000, TimeUnit.MILLISECONDS)
            }.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(ServiceLocator.accountManager().account.info().serviceUrl)
            .build()
        retrofit.create(ChannelApiService::class.java)
    }

    suspend fun fetchAllChannel(): Either<Throwable, ListCategoryResponse> = kotlin.runCatching {
        withContext(Dispatchers.IO) {
            val authToken = ServiceLocator.accountManager().account.info().stringAuthToken() ?: ""
            apiService.fetchAllChannels(authToken).body()
        }
    }.fold({
        // A null body or a missing commonResponse ends in Left, whose message is then null.
        if (it != null && it.commonResponse != null && it.commonResponse.success) {
            Either.Right(it)
        } else {
            // A failed or missing response is reported with the server's message
            Either.Left(Exception(it?.commonResponse?.msg))
        }
    }, {
        // Network and parsing errors thrown inside runCatching arrive here unchanged.
        Either.Left(it)
    })

    suspend fun getCategoryById(singleChannelRequest: SingleChannelRequest): ChannelResponse? {
        // Runs on the caller's dispatcher with no catching, so errors reach the caller and a
        // failed response gives null.
        return apiService.getChannelByCategory(accessToken=ServiceLocator.accountManager().account.info().stringAuthToken()?:"", categoryId = singleChannelRequest.categoryId, pageSize = singleChannelRequest.pagination.pageSize, pageBreak = singleChannelRequest.pagination.pageBreak)
            .body()

    }

    suspend fun updateChannel(categoryIds:List<Int>): Either<Throwable, Boolean> = kotlin.runCatching {
        withContext(Dispatchers.IO) {
            val authToken = ServiceLocator.accountManager().account.info().stringAuthToken() ?: ""
            val channelUpdateReq=ChannelUpdateRequest(categoryIds)
            apiService.updateChannels(accessToken=authToken,channelUpdateRequest = channelUpdateReq).body()
        }
    }.fold({
        if (it != null && it.commonResponse != null &&it.commonResponse.success) {
            // Only success is reported; the body's other content is dropped.
            Either.Right(true)
        } else {
            Either.Left(Exception(it?.commonResponse?.msg))
        }
    }, {
        Either.Left(it)
    })


}
