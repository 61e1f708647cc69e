package abtest

import com.obnevio.eldaren.abtest.ExperimentResult
import com.obnevio.eldaren.abtest.WinGroupResult
import cw.a_2
import cw.i_2
import cw.k_2
import cw.o_2
import okhttp3.RequestBody
import vo.t_2

/**
 * Both calls take the user agent, an auth token that may be empty, and a JSON body.
 */
interface ExperimentApi {

    @k_2("Content-Type: application/json")
    @o_2("/third/abtest/api/participate/experiment")
    fun participateExperiment(@i_2("User-Agent") ua: String, @i_2("auth") auth: String,
                              @a_2 body: RequestBody): t_2<ExperimentResult>

    /**
     * Asked before participateExperiment; no data or a failed call falls back to it.
     */
    @k_2("Content-Type: application/json")
    @o_2("/third/abtest/api/win/group")
    fun fetchWinGroup(@i_2("User-Agent") ua: String, @i_2("auth") auth: String,
                      @a_2 body: RequestBody): t_2<WinGroupResult>

}
