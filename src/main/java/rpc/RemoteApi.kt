package rpc

import com.evernote.thrift.transport.TTransportException
import java.io.IOException
import org.json.JSONObject
import remote.JsonCall

interface RemoteApi {

    val isConnected: Boolean

    @Throws(TTransportException::class, IOException::class)
    fun sendRequest(url: String): Int

    fun cancelRequest(url: String)

    fun postJson(uri: String, body: String): JsonCall<JSONObject>

    fun fetchJson(uri: String): JsonCall<JSONObject>

    /**
     * Payload entries may be null.
     */
    fun logEvent(event: Int, vararg payload: Any?)
}
