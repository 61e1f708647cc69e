/*
 * A bound Android service that opens an OkHttp WebSocket to the account's service host for
 * real-time speech conversion. It sends the audio bytes it receives over RxBus and posts
 * connection status, limit codes and transcription results back on RxBus. Binding passes the biz
 * type and uuid extras, which onBind reads. The client then calls LocalBinder.configure with
 * state, language and biz code, which fills the query and connects. Every send goes through an
 * Observable built on SendMessageObservable, which writes to whatever webSocket currently holds.
 * onDestroy queues an end marker, closes the socket and unregisters from RxBus.
 */
package com.obnevio.websocket.realtimeservice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.TranslateLimitBean
import com.obnevio.websocket.bean.WebSocketConnectStatusBean
import com.obnevio.websocket.bean.WebSocketRealTimeBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.UUID
import java.util.concurrent.TimeUnit
import logging.Logger2 as AppLogger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.json.JSONObject
import protocol.Bit1Code
import protocol.Bit3Code
import protocol.Bit4Code
import protocol.BizType
import transcribeconfig.Language
import bus.RxBus
import app.service.EmptyServiceConnection
import app.service.ResultListener

open class RealTimeWebSocketService : Service(), ResultListener {

    /**
     * Set only in onDestroy. onFailure checks it so that no disconnected status is posted once the
     * service is going away.
     */
    private var destroyed = false
    /**
     * Each unit adds 3000 ms to the connect timeout. onClosed and the non-status message path
     * reset it to 0.
     */
    private var retryCount = 0
    /**
     * Internal so that SendMessageObservable can write to it. It is null before connect, after a
     * failure and after onDestroy, and sends are skipped while it is null.
     */
    internal var webSocket: WebSocket? = null
    private var clientBuilder: OkHttpClient.Builder? = null

    /**
     * Exceptions from connect, such as Request.Builder rejecting a malformed URL, are printed and
     * swallowed so that configure never throws to the binder's caller.
     */
    private fun connectIfLoggedIn() {
        if (ServiceLocator.accountManager().isLoggedIn) {
            try {
                connect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun connect() {
        if (!ServiceLocator.accountManager().isLoggedIn()) {
            return
        }
        // Kept in the field and used in the query below. A null auth token becomes an empty
        // string.
        token = ServiceLocator.accountManager().account.info().authToken ?: ""

        val currentState = if (!TextUtils.isEmpty(state)) {
            state
        } else {
            ""
        }
        // Values are appended without URL encoding. With state null and an empty token, the query
        // reads "biz=<bizCode>&state=&lang=<language>&token=".
        val tokenRequest = StringBuilder("biz=").append(bizCode)
                .append("&state=").append(currentState)
                .append("&lang=").append(language)
                .append("&token=").append(token).toString()

        val session = ServiceLocator.accountManager().account.info()
        val webUrl = StringBuilder("wss://").append(session.serviceHost)
                .append("/third/voice/ws/actualTimeConverterText?")
                .toString() + tokenRequest

        // The log line is cut before "&token=" so the token never reaches the log.
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "[SCAN_PEN] - webUrl = " + webUrl.substringBefore("&token="))
        }
        val request = Request.Builder()
                .url(webUrl)
                .build()
        clientBuilder = OkHttpClient.Builder()
        // With retryCount 2 the connect timeout is 60000 + 2 × 3000 = 66000 ms. Read and write
        // timeouts are fixed at 600000 ms, which is ten minutes.
        clientBuilder!!.connectTimeout(60000L + retryCount * 3000, TimeUnit.MILLISECONDS)
        clientBuilder!!.readTimeout(600000L, TimeUnit.MILLISECONDS)
        clientBuilder!!.writeTimeout(600000L, TimeUnit.MILLISECONDS)
        val client = clientBuilder!!.build()
        // OkHttp runs these callbacks on its own background threads, so every result leaves them
        // through RxBus posts.
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onClosed(webSocket: WebSocket?, code: Int, reason: String) {
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onClosed --- $reason")
                }
                retryCount = 0
                // For audio transcription a normal close posts no disconnected status. Only
                // onFailure reports the drop in that mode.
                if (bizType != BizType.AUDIO_TRANSCRIPTION.value) {
                    RxBus.getDefault().post(WebSocketConnectStatusBean(false))
                }
            }

            override fun onClosing(webSocket: WebSocket?, code: Int, reason: String) {
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onClosing --- $reason ---$code")
                }
                if (bizType != BizType.AUDIO_TRANSCRIPTION.value) {
                    RxBus.getDefault().post(WebSocketConnectStatusBean(false))
                }
            }

            override fun onFailure(webSocket: WebSocket?, t: Throwable, response: Response?) {
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onFailure --- Throwable:$t --- response:$response")
                }

                // After a failure the socket and builder are dropped, so later sends do nothing
                // until a new connect builds a fresh client.
                if (!destroyed) {
                    RxBus.getDefault().post(WebSocketConnectStatusBean(false))
                }
                if (this@RealTimeWebSocketService.webSocket != null) {
                    this@RealTimeWebSocketService.webSocket!!.cancel()
                }
                this@RealTimeWebSocketService.webSocket = null
                clientBuilder = null
            }

            override fun onMessage(webSocket: WebSocket?, text: String) {
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onMessage --- $text")
                }
                try {
                    // A status message is JSON with an int "code" and a string "message". getInt
                    // or getString throw when either is missing or mistyped, which moves the text
                    // to the catch branch as a transcription result.
                    val json = JSONObject(text)
                    val code = json.getInt("code")
                    val message = json.getString("message")
                    val data = json.optString("data")
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService code --- $code ----$message--$data")
                    }

                    // In pen mode only code 66612 is forwarded, as a TranslateLimitBean. In audio
                    // transcription mode every status message is forwarded with its code, data and
                    // message.
                    if (bizType == BizType.PEN.value) {
                        if (code == 66612) {
                            RxBus.getDefault().post(TranslateLimitBean(code))
                        }
                    } else if (bizType == BizType.AUDIO_TRANSCRIPTION.value) {
                        RxBus.getDefault().post(WebSocketConnectStatusBean(code, data, message))
                    }
                } catch (e1: Exception) {
                    // Not a status message: try to read it as a real-time transcription result
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onMessage e...... " + e1.message)
                    }
                    try {
                        var bean: WebSocketReceiveRealTimeBean? = null
                        try {
                            bean = Gson().fromJson(text, WebSocketReceiveRealTimeBean::class.java)
                        } catch (e2: Exception) {
                            if (AppLogger.isLoggable(3, null)) {
                                AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onMessage ee = " + e2.message)
                            }
                        }
                        // The bean is posted when it is null, when its segment list is null, or
                        // when the list has items. Only an empty segment list is dropped here.
                        if (bean == null || bean.segmentList == null || bean.segmentList!!.size != 0) {
                            if (AppLogger.isLoggable(3, null)) {
                                AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onMessage  post" + bean!!.segmentList)
                            }
                            // A null bean can't be posted: it throws, and the catch below logs it.
                            RxBus.getDefault().post(bean!!)
                        } else {
                            if (AppLogger.isLoggable(3, null)) {
                                AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onMessage ...... ")
                            }
                            // Returning here skips the retryCount reset below, so an empty result
                            // leaves the count as it was.
                            return
                        }
                    } catch (e2: Exception) {
                        if (AppLogger.isLoggable(3, null)) {
                            AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onMessage eee......" + e2.message + " ")
                        }
                    }

                    // Reached after any parse or post attempt that wasn't dropped for an empty
                    // list.
                    retryCount = 0
                }
            }

            override fun onOpen(webSocket: WebSocket, response: Response?) {
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onOpen --- $response")
                }
                // Connected status is posted for every biz type.
                RxBus.getDefault().post(WebSocketConnectStatusBean(true))
            }
        })
    }

    /** Text goes out as its UTF-8 bytes, the way the binary messages go. */
    override fun sendMessage(msg: String) {
        sendMessage(ByteString.encodeUtf8(msg))
    }

    /**
     * No scheduler is set, so SendMessageObservable.subscribe runs on the caller's thread. The
     * send is queued before this method returns.
     */
    open fun sendMessage(sendMsg: ByteString) {
        Observable.create(SendMessageObservable(this, sendMsg))
                .subscribe(SendResultObserver())
    }

    /**
     * bizCode, language and state come from LocalBinder.configure and go into the connection
     * query. bizType and uuid come from onBind and pick the message routing and the end marker.
     */
    private var bizCode: Int = BizType.PEN.value
    private var language: String = Language.EN.value
    private var token: String = ""
    private var state: String? = null
    private var bizType: Int = BizType.PEN.value
    private var uuid: String = ""

    /**
     * Only logs each emitted send. Completion and errors are ignored.
     */
    class SendResultObserver : Observer<String> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(value: String) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService sendMessageToServer Success")
            }
        }

        /**
         * An exception thrown inside SendMessageObservable.subscribe is routed here by
         * Observable.create and is dropped.
         */
        override fun onError(e: Throwable) {

        }

        override fun onComplete() {

        }

    }

    override fun onResult(result: String?) {

    }

    /**
     * Android calls onBind once per distinct intent, and extras don't count toward that. Later
     * bindings with other extras reuse this binder and don't update bizType or uuid.
     */
    override fun onBind(intent: Intent): IBinder? {
        bizType = intent.getIntExtra("extra_biz_type", BizType.PEN.value)
        uuid = intent.getStringExtra("extra_uuid_string")
                ?: ""
        return binder
    }

    @RequiresApi(24)
    override fun onCreate() {
        super.onCreate()
        // Registration lets RxBus deliver WebSocketRealTimeBean posts to sendMsgToWebSocketServer
        // for the life of the service.
        RxBus.getDefault().register(this)
    }

    override fun onDestroy() {
        destroyed = true
        // Without a uuid extra, a random UUID still gives the end marker an id.
        val uuidStr = if (TextUtils.isEmpty(uuid)) UUID.randomUUID().toString() else uuid
        // Any biz type other than the two named ones falls back to the pen code.
        val bit3Code: String = when (bizType) {
            BizType.PEN.value -> {
                Bit3Code.BIT3_PEN.value
            }
            BizType.AUDIO_TRANSCRIPTION.value -> {
                Bit3Code.BIT3_LONG_SPEECH.value
            }
            else -> {
                Bit3Code.BIT3_PEN.value
            }
        }
        // Send the end marker of this session before the socket is closed
        val headerStr = Bit1Code.BIT_1_2_YX.value + bit3Code + Bit4Code.BIT4_END.value + uuidStr
        // The marker's bytes are the UTF-8 encoding of the three protocol codes followed by the
        // uuid, copied into the array that is sent as one binary frame.
        val byteArray = ByteArray(headerStr.length)
        val bytes1 = headerStr.toByteArray(Charsets.UTF_8)
        val bytes2 = headerStr.toByteArray(Charsets.UTF_8)
        System.arraycopy(bytes1, 0, byteArray, 0, bytes2.size)
        val sendMsg = ByteString.of(byteArray, 0, byteArray.size)
        // OkHttp's close sends queued messages first, so the marker queued here goes out before
        // the socket is closed below.
        this.sendMessage(sendMsg)
        // Close code 1000 is a normal closure. Clearing the fields makes any later send a no-op.
        if (webSocket != null) {
            webSocket!!.close(1000, null)
            webSocket = null
            clientBuilder = null
        }

        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onDestroy")
        }
        // Unregistering after the close means no further audio beans arrive at this instance.
        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * configure must be called after binding to open the connection. Each call stores the new
     * values and runs connect again.
     */
    inner class LocalBinder : Binder() {
        fun configure(state: String?, language: String, bizCode: Int) {
            this@RealTimeWebSocketService.state = state
            this@RealTimeWebSocketService.language = language
            this@RealTimeWebSocketService.bizCode = bizCode
            connectIfLoggedIn()
        }
    }

    /**
     * A single binder per service instance, handed out by every onBind call.
     */
    private val binder: RealTimeWebSocketService.LocalBinder = LocalBinder()

    @RxBusSubscribe
    @Keep
    fun sendMsgToWebSocketServer(bean: WebSocketRealTimeBean) {
        try {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[SCAN_PEN] - SendRecordingToServerController sendMsgToWebSocketServer")
            }
            sendMessage(bean.byteArray)
        } catch (e: Exception) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService e = " + e.message)
            }
        }
    }

    companion object {

        @JvmStatic
        fun bindRealTimeService(bizType: Int, uuidString: String, context: Context, serviceConnection: EmptyServiceConnection) {
            // When logged out nothing is bound, so no service is created. BIND_AUTO_CREATE starts
            // the service if it isn't running.
            if (!ServiceLocator.accountManager().isLoggedIn) {
                return
            }
            val intent = Intent(context, RealTimeWebSocketService::class.java)
            intent.putExtra("extra_biz_type", bizType)
            intent.putExtra("extra_uuid_string", uuidString)
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }

        @JvmStatic
        fun unbindRealTimeService(context: Context, connection: EmptyServiceConnection) {
            // unbindService throws for a connection that was never bound, which is caught below.
            try {
                context.unbindService(connection)
            } catch (e: Exception) {
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService stop e = " + e.message)
                }
            }

        }
    }
}
