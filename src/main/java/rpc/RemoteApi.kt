/*
 * Contract for a remote endpoint that covers connection checks, sending and cancelling requests,
 * JSON post and fetch calls returned as RxJava Singles, and event logging.
 */
package rpc

import com.evernote.thrift.transport.TTransportException
import java.io.IOException
import org.json.JSONObject
import io.reactivex.Single

interface RemoteApi {

    fun isConnected(): Boolean

    @Throws(TTransportException::class, IOException::class)
    fun sendRequest(url: String): Int

    fun cancelRequest(url: String?)

    fun postJson(uri: String?, body: String?): Single<JSONObject>

    fun fetchJson(uri: String?): Single<JSONObject>

    fun logEvent(event: Int, vararg payload: Any?)
}
