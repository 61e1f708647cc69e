package callback

import com.obnevio.retrofit.error.VelviTraError

/** Result of a co-space request: the values it returned (the reply bean first), or the request's error. */
interface CoSpaceCallback {
    fun onResult(vararg anys: Any?)

    fun onFailure(e: VelviTraError.RequestException?)
}
