/*
 * Retrofit service for the material library, the file upload and download services, and
 * third-party material lookups. Most calls carry an auth token, an Int account type and a
 * User-Agent as headers, while the third-party calls send a single auth header and are suspend
 * functions returning Response. The other calls return either a Retrofit Call, which the caller
 * executes or enqueues, or an RxJava Observable, which sends its request once subscribed. Paths
 * starting with a slash replace the base URL's path, and paths without one are resolved relative
 * to it.
 */
package com.obnevio.library.http

import com.evernote.util.ServiceLocator
import com.google.gson.JsonObject
import com.obnevio.library.bean.ApiTranslate
import com.obnevio.library.bean.LibrarySearchBean
import com.obnevio.library.bean.ThirdPartyDetailResponse
import com.obnevio.library.bean.ThirdPartyMaterialDetailRequest
import com.obnevio.library.bean.ThirdPartyMaterialProductResponse
import com.obnevio.library.bean.ThirdPartySearchRequest
import com.obnevio.library.bean.ThirdPartySearchResponse
import library.LibraryAccountType as AccountType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming

interface MaterialApi {

    /**
     * The metadata query takes all of its parameters from the map, each entry sent as one query
     * pair. The body type is nullable.
     */
    @GET("/material-lib-service/restful/materials/metadatas")
    @Headers("Content-Type: application/json")
    fun getMaterialMetadatas(@Header("yxbj-auth-token") token: String,
            @Header("yxbj-account-type") accountType: Int,
            @Header("User-Agent") userAgent: String,
            @QueryMap map: Map<String, String>): Call<ResponseBody?>

    /**
     * The three upload methods share one endpoint and one signature. serviceType and serviceData
     * go in the query string, and the file bytes form the body.
     */
    @POST("/files/common-services/uploaded/single")
    fun uploadFile(@Header("yxbj-auth-token") token: String,
            @Header("yxbj-account-type") accountType: Int,
            @Header("User-Agent") userAgent: String,
            @Query("serviceType") serviceType: Int,
            @Query("serviceData") serviceData: String,
            @Body requestBody: RequestBody): Call<ResponseBody>

    /**
     * The request is identical to uploadFile. Whether it runs synchronously or asynchronously
     * depends only on whether the caller executes or enqueues the returned Call.
     */
    @POST("/files/common-services/uploaded/single")
    fun uploadFileAsync(
        @Header("yxbj-auth-token") token: String,
        @Header("yxbj-account-type") accountType: Int,
        @Header("User-Agent") userAgent: String,
        @Query("serviceType") serviceType: Int,
        @Query("serviceData") serviceData: String,
        @Body requestBody: RequestBody): Call<ResponseBody>

    @POST("/files/common-services/uploaded/single")
    fun uploadFileSync(@Header("yxbj-auth-token") token: String,
            @Header("yxbj-account-type") accountType: Int,
            @Header("User-Agent") userAgent: String,
            @Query("serviceType") serviceType: Int,
            @Query("serviceData") serviceData: String,
            @Body requestBody: RequestBody): Call<ResponseBody>

    @Streaming
    @GET("/files/common-services/binary-datas")
    fun downloadBinaryData(@Header("yxbj-auth-token") token: String,
            @Header("yxbj-account-type") type: Int,
            @Header("User-Agent") userAgent: String,
            @Header("Range") range: String,
            @Query("serviceType") serviceType: Int,
            @Query("serviceData") serviceData: String): Observable<ResponseBody>

    /**
     * All four search inputs travel as query parameters, and the Observable emits the parsed
     * LibrarySearchBean after subscription.
     */
    @GET("/material-lib-service/restful/materials/search")
    @Headers("Content-Type: application/json")
    fun getMaterialDetailSearch(@Header("yxbj-auth-token") token: String,
            @Header("yxbj-account-type") accountType: Int,
            @Header("User-Agent") userAgent: String,
            @Query("keyword") keyword: String,
            @Query("lastId") lastId: String,
            @Query("lastScore") lastScore: Float,
            @Query("pageSize") pageSize: Int): Observable<LibrarySearchBean?>

    /**
     * Unlike the other library calls, this one sends no account-type header. The JsonObject is
     * serialized as the POST body.
     */
    @POST("/material-lib-service/restful/materials/translate")
    @Headers("Content-Type: application/json")
    fun translateMaterial(@Header("yxbj-auth-token") token: String,
            @Header("User-Agent") userAgent: String,
            @Body body: JsonObject): Observable<ApiTranslate?>

    // 三方素材搜索
    @POST("third/3rd-material/search")
    @Headers("Content-Type: application/json")
    suspend fun searchThirdPartyMaterials(
        @Header("auth") token: String,
        @Body searchRequest: ThirdPartySearchRequest
    ): Response<ThirdPartySearchResponse>

    // 三方素材详情
    @POST("third/3rd-material/detail")
    @Headers("Content-Type: application/json")
    suspend fun getMaterialDetail(
        @Header("auth") token: String,
        @Body request: ThirdPartyMaterialDetailRequest
    ): Response<ThirdPartyDetailResponse>

    // 三方素材商品信息
    @GET("third/product/v1/products/{productCode}")
    @Headers("Content-Type: application/json")
    suspend fun getProduct(
        @Header("auth") token: String,
        @Path("productCode") productCode: String
    ): Response<ThirdPartyMaterialProductResponse>

    companion object {
        // The account is read on every access with no caching, so a change of account shows up on
        // the next read. A business account maps to the BUSINESS id, and any other account maps to
        // INDIVIDUAL.
        val currentAccountType: Int
            get() = if (ServiceLocator.accountManager().account.info().isBusinessAccount) AccountType.BUSINESS.id else AccountType.INDIVIDUAL.id
    }
}
