/*
 * Wraps three MaterialApi calls so each runs on the IO dispatcher and comes back as an Either:
 * Right with the payload, or Left with whatever Throwable was raised on the way. Every call sends
 * an auth token, falling back to an empty string when the lookup returns null. Search and detail
 * also parse each material's content JSON with the injected Gson into its materialImage before
 * returning.
 */
package com.obnevio.library.repository

import com.google.gson.Gson
import com.obnevio.library.bean.ResponseStatus
import com.obnevio.library.bean.ThirdPartyMaterial
import com.obnevio.library.bean.ThirdPartyMaterialDetailRequest
import com.obnevio.library.bean.ThirdPartyMaterialImage
import com.obnevio.library.bean.ThirdPartyMaterialProductInfo
import com.obnevio.library.bean.ThirdPartySearchRequest
import com.obnevio.library.http.MaterialApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.error.ErrorException
import app.common.Either

/**
 * The service and gson are the only state, shared read-only by all three methods, so calls need no
 * particular order.
 */
class LibraryRepository(val service: MaterialApi, private val gson: Gson) {
    suspend fun search(request: ThirdPartySearchRequest): Either<Throwable, List<ThirdPartyMaterial?>> {
        return try {
            // body() is null for an unsuccessful HTTP response; the !! turns that into an
            // exception that ends as Left.
            val response = withContext(Dispatchers.IO) {
                service.searchThirdPartyMaterials(
                    androidx.appcompat.view.AccountLookupUtils.authToken(
                        "Global.accountManager()",
                        "Global.accountManager().account.info()"
                    ) ?: "", request
                ).body()
            }!!
            if (response.commonResponse.success) {
                val dataList = response.searchResult?.data
                dataList?.forEach {
                    // Malformed content JSON throws here, turning the whole search into Left
                    // rather than skipping one item.
                    it.materialImage = gson.fromJson(it.content, ThirdPartyMaterialImage::class.java)
                }
                // A successful response without a searchResult throws at the !! and also ends as
                // Left.
                Either.Right(response.searchResult!!.data)
            } else {
                throw Exception(response.commonResponse.msg)
            }
        } catch (e: Throwable) {
            // Catching Throwable also turns coroutine cancellation into a Left value.
            Either.Left(e)
        }
    }

    suspend fun productInfo(productCode: String): Either<Throwable, ThirdPartyMaterialProductInfo?> {
        return try {
            val response = withContext(Dispatchers.IO) {
                service.getProduct(
                    androidx.appcompat.view.AccountLookupUtils.authToken(
                        "Global.accountManager()",
                        "Global.accountManager().account.info()"
                    ) ?: "", productCode
                ).body()
            }!!
            // The commonResponse flag is not checked here, so a null product comes back as
            // Right(null).
            Either.Right(response.product)
        } catch (e: Throwable) {
            Either.Left(e)
        }
    }

    suspend fun detail(request: ThirdPartyMaterialDetailRequest): Either<Throwable, ThirdPartyMaterial?> {
        return try {
            val response = withContext(Dispatchers.IO) {
                service.getMaterialDetail(
                    androidx.appcompat.view.AccountLookupUtils.authToken(
                        "Global.accountManager()",
                        "Global.accountManager().account.info()"
                    ) ?: "", request
                ).body()
            }!!
            if (response.commonResponse.success) {
                // A successful response with null data throws here and ends as Left.
                val data = response.data!!
                data.materialImage =
                    gson.fromJson(data.content, ThirdPartyMaterialImage::class.java)
                Either.Right(response.data)
            } else if (response.commonResponse.status == ResponseStatus.SERVER_BUSY.id) {
                throw ErrorException(response.commonResponse.msg.orEmpty())
            } else {
                throw Exception(response.commonResponse.msg)
            }
        } catch (e: Throwable) {
            Either.Left(e)
        }
    }
}
