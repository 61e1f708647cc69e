/*
 * Declares the Retrofit endpoint that saves a dress-up choice with a single POST.
 */
package com.obnevio.eldaren.repository.network

import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.http.ServiceApi
import com.obnevio.eldaren.repository.network.body.SaveDressUpRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface DressUpApi : ServiceApi {
    /**
     * params is serialized as the request body; the Boolean comes back inside ResponseJson.
     */
    @POST("/third/ever-collector/collection/v1/saveDressUp")
    suspend fun saveDressUp(
        @Body params: SaveDressUpRequest
    ): ResponseJson<Boolean>
}
