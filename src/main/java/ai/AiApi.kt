package ai

import com.obnevio.ai.bean.AiParseResponse
import com.obnevio.ai.bean.AiRequestLimit
import cw.GET
import cw.Header
import cw.QueryMap
import vo.t_2

interface AiApi {

    /**
     * Query parameters come from a map, so each caller decides which keys are sent.
     */
    @GET("/third/ai-resource/ai-parse-resource")
    fun parseAiResource(
        @Header("auth") token: String,
        @Header("User-Agent") userAgent: String,
        @QueryMap params: HashMap<String, Any>,
    ): t_2<AiParseResponse>

    /**
     * Only app_type is sent as a query value; auth and User-Agent go as headers.
     */
    @GET("/third/ai-gateway/user-request-counter")
    fun getRequestLimit(
        @Header("auth") auth: String,
        @Header("User-Agent") userAgent: String,
        @cw.Query("app_type") appType: Int,
    ): t_2<AiRequestLimit>
}
