/*
 * Declares two Retrofit GET calls that send an auth token and a User-Agent header and return
 * RxJava Observables. One parses an AI resource from arbitrary query parameters; the other reads
 * the request counter for an app type.
 */
package ai

import com.obnevio.ai.bean.AiParseResponse
import com.obnevio.ai.bean.AiRequestLimit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.QueryMap
import io.reactivex.Observable

interface AiApi {

    @GET("/third/ai-resource/ai-parse-resource")
    fun parseAiResource(
        @Header("auth") token: String,
        @Header("User-Agent") userAgent: String,
        @QueryMap params: HashMap<String, Any>,
    ): Observable<AiParseResponse>

    @GET("/third/ai-gateway/user-request-counter")
    fun getRequestLimit(
        @Header("auth") auth: String,
        @Header("User-Agent") userAgent: String,
        @retrofit2.http.Query("app_type") appType: Int,
    ): Observable<AiRequestLimit>
}
