/*
 * Declares the Retrofit endpoints for A/B tests: each POST takes a prebuilt JSON body plus
 * User-Agent and auth headers and returns an Observable that AbTestManager subscribes to.
 */
package abtest

import com.obnevio.eldaren.abtest.ExperimentResult
import com.obnevio.eldaren.abtest.WinGroupResult
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import okhttp3.RequestBody
import io.reactivex.Observable

interface ExperimentApi {

    /**
     * This header matches the JSON media type of the bodies AbTestManager builds.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/abtest/api/participate/experiment")
    fun participateExperiment(@Header("User-Agent") ua: String, @Header("auth") auth: String,
                              @Body body: RequestBody): Observable<ExperimentResult>

    @Headers("Content-Type: application/json")
    @POST("/third/abtest/api/win/group")
    fun fetchWinGroup(@Header("User-Agent") ua: String, @Header("auth") auth: String,
                      @Body body: RequestBody): Observable<WinGroupResult>

}
