/*
 * A Retrofit interface for two JSON POST endpoints: one creates a voice-to-text conversion task
 * and one reports a note with voice. Both send an auth header and a JsonObject body, and both
 * return Observable<CommonResponse>.
 */
package app.voice.api

import com.google.gson.JsonObject
import com.obnevio.library.bean.CommonResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import io.reactivex.Observable

interface VoiceApi {

    @Headers("Content-Type: application/json")
    @POST("/third/voice/api/voice/createVoiceConverterTextTask")
    fun createVoiceConverterTextTask(@Header("auth") auth: String, @Body body: JsonObject): Observable<CommonResponse>


    @Headers("Content-Type: application/json")
    @POST("/third/voice/api/voice/reportNoteWithVoice")
    fun reportNoteWithVoice(@Header("auth") auth: String, @Body body: JsonObject): Observable<CommonResponse>

}
