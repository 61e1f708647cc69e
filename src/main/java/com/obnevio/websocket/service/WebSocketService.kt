package com.obnevio.websocket.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import app.service.EmptyServiceConnection
import app.service.ResultListener
import app.splash.SplashPresenter
import app.sync.SyncStarter
import bus.RxBus
import com.balysv.materialmenu.CommonUtils
import com.bun.miitmdid.R
import com.evernote.Evernote
import com.evernote.client.ServerEnvironment
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.helper.ServiceHostProvider
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.obnevio.velvitra.request.VelvitraRequestManager
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.notice.ExportNoticeManager
import com.obnevio.library.http.LibrarySyncService
import com.obnevio.profile.db.ProfileDbManager
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketBadgeBean
import com.obnevio.websocket.bean.WebSocketCloseBean
import com.obnevio.websocket.bean.WebSocketVelviTraBean
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.bean.WebSocketStatus
import com.obnevio.websocket.db.WebSocketDao
import connection.ConnectionHelper
import connectivity.UserAgentProvider
import velvitra.SpaceRemover
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import eldaren.nav.EldarenIntents
import logging.Logger2
import notice.MessageNoticeManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.json.JSONObject
import sharing.ShareManager
import java.util.concurrent.TimeUnit

/**
 * WebSocket 消息服务
 */
class WebSocketService : Service(), ResultListener, AnkoLogger {

    private var connectionHelper: ConnectionHelper? = null

    private var retryCount = 0

    /** Set once closeSocket let the socket go: its failure then is no reason to reconnect. */
    private var closedOnPurpose = false

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Exceptions from createWebSocket are swallowed. When this is called from onFailure, a throw
     * ends the retry chain with only a stack trace.
     */
    internal fun connectSafely() {
        if (!android.support.v4.media.session.SessionUtils.isLoggedIn("Global.accountManager()")) {
            return
        }
        try {
            createWebSocket()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal var webSocket: WebSocket? = null
    private var clientBuilder: OkHttpClient.Builder? = null
    private fun createWebSocket() {
        if (!android.support.v4.media.session.SessionUtils.isLoggedIn("Global.accountManager()")) {
            return
        }
        // The device id is sent as its md5 hash, not as the raw value.
        val deviceId = ShareManager.getInstance().md5(ScreenUtils.getAndroidId())
        val env = ServiceLocator.accountManager().account.info().serviceUrl
        // A custom service wins first, then the production check, then the first serviceUrl
        // substring that matches. A serviceUrl matching none of them goes to the plain stage endpoint.
        val url = when {
            // The custom service (the stand-in) takes the socket on its own host.
            ServiceHostProvider.getCustomServiceUrl() != null -> {
                "ws://" + ServiceHostProvider.getInstance().host + "/ws"
            }
            ServerEnvironment.isProduction() -> {
                "wss://wss.app.obnevio.com/ws"
            }
            env.contains("stage-3") -> {
                "wss://wss.stage-3.obnevio.com/ws"
            }
            env.contains("stage-4") -> {
                "wss://wss.stage-4.obnevio.com/ws"
            }
            env.contains("stage-8") -> {
                "wss://wss.stage-8.obnevio.com/ws"
            }
            env.contains("stage-10") -> {
                "wss://wss.stage-10.obnevio.com/ws"
            }
            env.contains("stage-11") -> {
                "wss://wss.stage-11.obnevio.com/ws"
            }
            else -> {
                "wss://wss.stage.obnevio.com/ws"
            }
        }
        val userAgent = UserAgentProvider.buildUserAgent("YXBJ Eldaren")
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "WebSocketService createWebSocket userAgent=$userAgent")
        }
        val request = Request.Builder()
            .addHeader("token", ServiceLocator.accountManager().account.authToken)
            .addHeader("userId", ServiceLocator.accountManager().account.userId.toString())
            .addHeader("deviceId", deviceId)
            .addHeader("user-agent", userAgent)
            .url(url)
            .build()
        val builder = OkHttpClient.Builder()
        // Read and write timeouts are 10 minutes (600,000 ms). The builder is kept so it can be
        // cleared together with the socket.
        clientBuilder = builder.apply {
            val _retryCount = retryCount
            // The connect timeout grows by 3 s per consecutive failure. Retry 0 gives 60,000 ms,
            // retry 4 gives 72,000 ms, and at the cap of 10 it gives 90,000 ms.
            connectTimeout(60_000L + _retryCount * 3000, TimeUnit.MILLISECONDS)
            readTimeout(10 * 60_000L, TimeUnit.MILLISECONDS)
            writeTimeout(10 * 60_000L, TimeUnit.MILLISECONDS)
        }
        webSocket = builder.build().newWebSocket(request, object : WebSocketListener() {
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                info { "WebSocketService onClosing --- $reason" }
            }

            // A clean close resets the retry budget but does not reconnect.
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                info { "WebSocketService onClosed --- $reason" }
                connectionHelper!!.onDisconnected()
                retryCount = 0
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                info { "WebSocketService onFailure --- Throwable:$t --- response:$response" }
                connectionHelper!!.onDisconnected()
                this@WebSocketService.webSocket?.cancel()
                this@WebSocketService.webSocket?.close(
                    WebSocketStatus.CODE.NORMAL_CLOSE,
                    WebSocketStatus.TIP.NORMAL_CLOSE
                )
                // Clearing both fields lets connectSafely build a new client and socket, not reuse
                // the failed ones.
                this@WebSocketService.webSocket = null
                clientBuilder = null
                if (closedOnPurpose) {
                    return
                }
                // At most 10 reconnects in a row come from failures. retryCount goes back to 0 in
                // onClosed and after a handled message, so a connection that delivers a message
                // gets a fresh budget. Once the cap is reached, only the network coming back
                // reconnects (NetworkChangeReceiver).
                if (retryCount < 10) {
                    retryCount++
                    connectSafely()
                }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                info { "WebSocketService onMessage --- $text" }
                try {
                    val msg = try {
                        EldarenApiManager.gson
                            .fromJson(text, WebSocketReceiveBean::class.java)
                    } catch (e: Exception) {
                        if (Logger2.isLoggable(Log.ERROR, null)) {
                            Logger2.log(Log.ERROR, null, e, "WebSocketService")
                        }
                        null
                    } ?: return
                    if (Logger2.isLoggable(Log.DEBUG, null)) {
                        Logger2.log(
                            Log.DEBUG, null, null,
                            "WebSocketService onMessage, type=${msg.type}, data=${msg.data}"
                        )
                    }
                    // 不处理
                    if (msg.type == "-1") {
                        return
                    }
                    // 回复服务端
                    val sendBean = WebSocketSendBean()
                    sendBean.id = msg.id
                    sendBean.type = msg.type
                    sendBean.data = WebSocketSendBean.receiveDataToSendData(msg.data)
                    sendBean.data.clientActionType = 0
                    sendMsgToWebSocketServer(sendBean)

                    // 处理数据
                    SyncStarter.onReceive(msg)
                    // 自定义消息类型不展示
                    val subType = msg.data.subType
                    // && binds tighter than ||, so this reads (subType == 12) || type "10". Such
                    // messages are already acknowledged and passed to SyncStarter, but are never
                    // stored, counted or shown.
                    if (subType != null && subType == 12 || msg.type == "10") {
                        return
                    }
                    CommonUtils.handleExportNotice(msg, true)
                    // customData 可以转成非 0 的 int 且 shard 不为空时，先写入数据库再处理，否则直接处理
                    if (msg.type == "1") {
                        val customData = try {
                            // Non-numeric customData becomes 0 and takes the direct path. For
                            // example, "abc" gives 0, while "5" with a non-empty shard and
                            // showViewDetail() inserts the attachment first.
                            msg.data.customData.toInt()
                        } catch (e: Exception) {
                            info { e.toString() }
                            0
                        }
                        if (customData != 0 && !TextUtils.isEmpty(msg.data.shard) && msg.data.showViewDetail()) {
                            ProfileDbManager.insertAttachment(msg.data.guid,
                                msg.data.shard,
                                customData,
                                object : ProfileDbManager.InsertCallback {
                                    override fun onComplete() {
                                        // onMessageSuccess runs only once the insert reports
                                        // completion, so the stored attachment exists before the
                                        // message is shown.
                                        onMessageSuccess(this@WebSocketService, msg)
                                    }
                                })
                        } else {
                            onMessageSuccess(this@WebSocketService, msg)
                        }
                    } else {
                        onMessageSuccess(this@WebSocketService, msg)
                    }
                } catch (e: Exception) {
                    if (Logger2.isLoggable(Log.ERROR, null)) {
                        Logger2.log(Log.ERROR, null, e, "WebSocketService onMessage")
                    }
                }
                // 收到消息，重置重连次数
                retryCount = 0
            }

            override fun onOpen(webSocket: WebSocket, response: Response) {
                info { "WebSocketService onOpen --- $response" }
                this@WebSocketService.connectionHelper!!.onConnected()
            }
        })
    }

    /**
     * The !! calls throw when no socket exists. closeWebSocket catches and logs that, and it does
     * so after onDisconnected has already run.
     */
    private fun closeSocket() {
        closedOnPurpose = true
        connectionHelper!!.onDisconnected()
        webSocket!!.cancel()
        webSocket!!.close(WebSocketStatus.CODE.NORMAL_CLOSE, WebSocketStatus.TIP.NORMAL_CLOSE)
        webSocket = null
        clientBuilder = null
    }

    override fun sendMessage(msg: String) {
        // With no scheduler given, the emitter runs on the calling thread. If webSocket is null,
        // send is skipped and onNext still runs. Errors reach an empty onError and are dropped.
        val observable = Observable.create(MessageEmitter(this, msg))
        observable.subscribe(object : Observer<String> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(ignored: String) {
                info { "sendMessageToServer Success: $msg" }
            }

            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
    }

    private class MessageEmitter(private val service: WebSocketService, private val msg: String) :
        ObservableOnSubscribe<String> {
        override fun subscribe(emitter: ObservableEmitter<String>) {
            try {
                service.webSocket?.send(msg)
                emitter.onNext(msg)
                emitter.onComplete()
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    override fun onCreate() {
        super.onCreate()
        RxBus.getDefault().register(this)
        connectionHelper = ConnectionHelper(this)
        connectSafely()

        // 注册网络监听
        intentFilter = IntentFilter()
        intentFilter!!.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // The receiver logs network availability and, once onFailure's retries are used up,
        // reconnects when the network is available again.
        networkReceiver = NetworkChangeReceiver(connectionHelper)
        registerReceiver(networkReceiver, intentFilter)
    }

    private var intentFilter: IntentFilter? = null
    private var networkReceiver: NetworkChangeReceiver? = null
    override fun onDestroy() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver)
        }
        // RxBus delivers on a later pass of the main looper, after the unregister below, so the
        // socket is closed here directly rather than through a posted close event.
        closeWebSocket(WebSocketCloseBean())
        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @RxBusSubscribe
    @Keep
    fun closeWebSocket(bean: WebSocketCloseBean) {
        try {
            closeSocket()
        } catch (e: Exception) {
            info { e.toString() }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    @RxBusSubscribe
    @Keep
    fun sendMsgToWebSocketServer(bean: WebSocketSendBean) {
        val json = Gson().toJson(bean)
        sendMessage(json)
    }

    @RxBusSubscribe
    @Keep
    fun sendMsgToWebSocketServer(msgList: List<WebSocketSendBean>) {
        for (sendBean in msgList) {
            // Each bean is serialized and sent separately, in list order. An empty list sends
            // nothing.
            sendMsgToWebSocketServer(sendBean)
        }
    }

    @Keep
    class SpeechToTextSuccessEvent(val id: String)

    inner class NetworkChangeReceiver constructor(helper: ConnectionHelper?) : BroadcastReceiver(), AnkoLogger {
        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager =
                Evernote.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                // activeNetworkInfo is null when there is no network. The !! throw is caught and
                // logged as an exception.
                if (connectivityManager.activeNetworkInfo!!.isAvailable) {
                    info { "网络可用" }
                    if (retryCount >= 10 && webSocket == null && !closedOnPurpose) {
                        retryCount = 0
                        connectSafely()
                    }
                } else {
                    info { "网络不可用" }
                }
            } catch (e: Exception) {
                info { e.toString() }
            }
        }
    }

    companion object {
        private var badgeBase = 0
        private var unreadCount = 0

        //服务连接对象
        private var serviceConnection: EmptyServiceConnection? = null
        private var serviceBound = false

        private fun onMessageSuccess(service: WebSocketService, msg: WebSocketReceiveBean) {
            if (Logger2.isLoggable(Log.INFO, null)) {
                Logger2.log(
                    Log.INFO, null, null,
                    "[SCAN_PEN] - WebSocketService onMessageSuccess type=${msg.type}"
                )
            }
            // Only these six types get the full path. Every other type is only stored as unread
            // and the badge re-posted, without incrementing unreadCount.
            if (msg.type == "1" || msg.type == "2" || msg.type == "4" || msg.type == "7" || msg.type == "12" || msg.type == "5") {
                // Agree "4" on types "2" and "1" returns early: no storage, no badge and no
                // notification. Other types with agree "4" fall through to storage but skip the
                // notification block further down.
                if (msg.data.agree == "4") {
                    when (msg.type) {
                        // 拒绝空间加入申请
                        "2" -> {
                            if (VelvitraRequestManager.instance == null) {
                                synchronized(VelvitraRequestManager::class.java) {
                                    VelvitraRequestManager.instance = VelvitraRequestManager()
                                }
                            }
                            VelvitraRequestManager.instance!!.respondToJoinRequest(
                                msg.data.guid,
                                msg.data.senderId,
                                false,
                                null
                            )
                            return
                        }
                        // 拒绝资源加入申请
                        "1" -> {
                            val receiverIdList = JsonArray()
                            receiverIdList.add(msg.data.senderId)
                            if (MessageNoticeManager.getInstance() == null) {
                                synchronized(MessageNoticeManager::class.java) {
                                    MessageNoticeManager.setInstance(MessageNoticeManager())
                                }
                            }
                            MessageNoticeManager.getInstance()!!
                                .sendNotice(
                                    receiverIdList,
                                    androidx.appcompat.view.AccountLookupUtils.userIdText("Global.accountManager()"),
                                    8,
                                    msg.data.guid,
                                    ServiceLocator.accountManager().account.info().accountType.toString()
                                )
                            return
                        }
                    }
                }
                // 同意空间加入申请
                if (msg.data.agree == "3") {
                    if (msg.type == "2") {
                        if (VelvitraRequestManager.instance == null) {
                            synchronized(VelvitraRequestManager::class.java) {
                                VelvitraRequestManager.instance = VelvitraRequestManager()
                            }
                        }
                        VelvitraRequestManager.instance!!.respondToJoinRequest(
                            msg.data.guid,
                            msg.data.senderId,
                            true,
                            null
                        )
                        return
                    }
                    if (msg.type == "1") {
                        val receiverIdList = JsonArray()
                        receiverIdList.add(msg.data.senderId)
                        if (MessageNoticeManager.getInstance() == null) {
                            synchronized(MessageNoticeManager::class.java) {
                                MessageNoticeManager.setInstance(MessageNoticeManager())
                            }
                        }
                        MessageNoticeManager.getInstance()!!
                            .sendNotice(
                                receiverIdList,
                                androidx.appcompat.view.AccountLookupUtils.userIdText("Global.accountManager()"),
                                7,
                                msg.data.guid,
                                ServiceLocator.accountManager().account.info().accountType.toString()
                            )
                        return
                    }
                }

                //处理语音消息
                if (msg.type == "7") {
                    if (Logger2.isLoggable(Log.INFO, null)) {
                        Logger2.log(Log.INFO, null, null, "[SCAN_PEN] - WebSocketService message speech")
                    }
                    LibrarySyncService.instance.getInfo(msg.data.guid)
                }
                //更新消息为未读
                msg.data.isRead = false

                //将未读消息保存到数据库
                WebSocketDao.insert(msg)

                // 推送消息到全局
                val emptyEvent = WebSocketNotificationEmptyBean()
                RxBus.getDefault().post(emptyEvent)

                //更新未读消息徽章
                unreadCount++
                val badgeEvent = WebSocketBadgeBean()
                // Both counters live in the companion object, so they outlive a single service
                // instance and are cleared only by resetBadgeCounts. For example, badgeBase 2 and
                // three messages give a badge of 5.
                badgeEvent.badgeCount = unreadCount + badgeBase
                RxBus.getDefault()
                    .post(badgeEvent)

                // Notifications and space removal happen only when agree is neither "3" nor "4".
                // Types "7" and "4" skip the notification but still reach the customData handling
                // below.
                if (msg.data.agree != "3" && msg.data.agree != "4") {
                    if (msg.type != "7" && msg.type != "4") {
                        // One fixed channel id is used, so on O and later all messages share a
                        // single channel, named after the app.
                        val channelId = "websocket_message"
                        val title = if (TextUtils.isEmpty(msg.data.title))
                            service.resources.getString(R.string.app_name)
                        else
                            msg.data.title
                        val content = msg.data.content
                        SplashPresenter.enabled = true
                        val intent = EldarenIntents.createNotificationIntent(service)
                        if (intent != null) {
                            val notification: Notification
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                val notificationChannel = NotificationChannel(
                                    channelId, service.resources.getString(R.string.app_name),
                                    NotificationManager.IMPORTANCE_HIGH
                                )
                                val notificationManager = service.getSystemService(
                                    Context.NOTIFICATION_SERVICE
                                ) as NotificationManager
                                notificationManager.createNotificationChannel(notificationChannel)
                                notification =
                                    Notification.Builder(service.applicationContext, channelId)
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .setContentTitle(title)
                                        .setContentText(content)
                                        .setLargeIcon(
                                            BitmapFactory.decodeResource(
                                                service.resources,
                                                com.obnevio.eldaren.R.mipmap.ic_launcher_round
                                            )
                                        )
                                        .setSmallIcon(com.obnevio.eldaren.R.mipmap.ic_launcher_round)
                                        .setAutoCancel(true)
                                        .setContentIntent(
                                            PendingIntent.getActivity(
                                                service,
                                                0,
                                                intent,
                                                0
                                            )
                                        )
                                        .build()
                            } else {
                                notification = NotificationCompat.Builder(
                                    service.applicationContext
                                )
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setContentTitle(title)
                                    .setContentText(content)
                                    .setLargeIcon(
                                        BitmapFactory.decodeResource(
                                            service.resources,
                                            com.obnevio.eldaren.R.mipmap.ic_launcher_round
                                        )
                                    )
                                    .setSmallIcon(com.obnevio.eldaren.R.mipmap.ic_launcher_round)
                                    .setAutoCancel(true)
                                    .setContentIntent(
                                        PendingIntent.getActivity(
                                            service,
                                            0,
                                            intent,
                                            0
                                        )
                                    )
                                    .build()
                            }
                            val mNotificationManager =
                                service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            // The fixed id 1 means each new notification replaces the previous
                            // one, not stacks with it.
                            mNotificationManager.notify(1, notification)
                        }
                    }
                    val rawData = msg.data.customData
                    if (!TextUtils.isEmpty(rawData)) {
                        try {
                            // customData that is not a JSON object, such as the plain numbers
                            // accepted for type "1", throws here and is only logged.
                            val jsonObject = JSONObject(rawData)
                            if (jsonObject.has("type")) {
                                val velvitraType = jsonObject.optInt("type")
                                // The local space is removed before the bean is posted, so
                                // subscribers see it already gone.
                                if (velvitraType == WebSocketVelviTraBean.REMOVE_MEMBER || velvitraType == WebSocketVelviTraBean.DELETE_SPACE || velvitraType == WebSocketVelviTraBean.STOP_SHARE_SPACE) {
                                    SpaceRemover.removeSpace(msg.data.guid)
                                    // 通知空间已移除
                                    val velvitraBean = WebSocketVelviTraBean()
                                    velvitraBean.type = velvitraType
                                    velvitraBean.spaceId = msg.data.guid
                                    RxBus.getDefault().post(velvitraBean)
                                }
                            }
                        } catch (e: Exception) {
                            service.info { e.toString() }
                        }
                    }
                }
            } else {
                // Other types are stored as unread, and the badge is posted again at its current
                // value.
                msg.data.isRead = false
                WebSocketDao.insert(msg)
                val badgeEvent = WebSocketBadgeBean()
                badgeEvent.badgeCount = badgeBase + unreadCount
                RxBus.getDefault().post(badgeEvent)
            }
        }

        /**
         * This also clears export notices, so the badge and those notices are reset together.
         */
        @JvmStatic
        fun resetBadgeCounts() {
            unreadCount = 0
            badgeBase = 0
            ExportNoticeManager.clearAll()
        }

        /** Connects the message socket for the signed-in account (binds the service). */
        @JvmStatic
        fun start(context: Context) = bindService(context)

        @JvmStatic
        fun stop(context: Context) = unbindService(context)

        /** Connects the message socket unless it is already bound. */
        @JvmStatic
        fun startIfNeeded() {
            if (!serviceBound) {
                bindService(Evernote.getAppContext())
            }
        }

        /** The unread count shown on the message badge. */
        @JvmStatic
        fun badgeCount(): Int = badgeBase + unreadCount

        /** Sets the count of unread chat messages the badge adds to the socket's unread notices, and posts the new badge. */
        @JvmStatic
        fun setMessageCount(count: Int) {
            badgeBase = count
            val badgeEvent = WebSocketBadgeBean()
            badgeEvent.badgeCount = badgeBase + unreadCount
            RxBus.getDefault().post(badgeEvent)
        }

        @JvmStatic
        fun bindService(context: Context) {
            if (!android.support.v4.media.session.SessionUtils.isLoggedIn("Global.accountManager()")) {
                return
            }
            try {
                serviceConnection = EmptyServiceConnection()
                val service = Intent(context, WebSocketService::class.java)
                // BIND_AUTO_CREATE starts the service if needed. serviceBound keeps the result,
                // and unbindService acts only when it is true.
                serviceBound = context.bindService(
                    service, serviceConnection!!, Context.BIND_AUTO_CREATE
                )
                if (Logger2.isLoggable(Log.DEBUG, null)) {
                    Logger2.log(
                        Log.DEBUG, null, null,
                        "WebSocketService start, service started success, isServiceBind=${serviceBound}"
                    )
                }
            } catch (t: Throwable) {
                if (Logger2.isLoggable(Log.ERROR, null)) {
                    Logger2.log(
                        Log.ERROR, null, null,
                        "WebSocketService" + "WebSocketService bindService error =${t.message}"
                    )
                }
            }
        }

        @JvmStatic
        fun unbindService(context: Context) {
            try {
                val connection = serviceConnection
                // The connection is unbound only once. Both fields are then cleared, so a repeated
                // call does nothing.
                if (connection != null && serviceBound) {
                    context.unbindService(connection)
                    serviceBound = false
                    serviceConnection = null
                }
            } catch (t: Throwable) {
                if (Logger2.isLoggable(Log.ERROR, null)) {
                    Logger2.log(
                        Log.ERROR, null, null,
                        "WebSocketService" + "WebSocketService unbindService error =${t.message}"
                    )
                }
            }
        }
    }

}
