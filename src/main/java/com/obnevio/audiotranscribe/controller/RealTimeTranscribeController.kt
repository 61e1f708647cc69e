/*
 * Drives live transcription for a note editor. Starting binds a WebSocket service, and status and
 * result events arriving on the event bus then move the session forward. A status code of 66201,
 * whether from a bus event or from the note report, starts the recorder and the recording sync,
 * notifies the listener and reports the note with its voice id to the server, whose reply is fed
 * back into the same status handler. Final text segments are inserted into the note as HTML spans,
 * highlighted when they cover the moment set by markEndTime. The constructor registers with the
 * bus and a connectivity callback, and cancelTranscription undoes both.
 */
package com.obnevio.audiotranscribe.controller

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.text.TextUtils
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.google.gson.JsonObject
import com.obnevio.everscan.ui.transcription.sync.RecordingSyncManager
import com.obnevio.eldaren.R
import com.obnevio.library.bean.CommonResponse
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.ClickThrottle
import com.obnevio.websocket.bean.WebSocketConnectStatusBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService
import bus.RxBus as EventBus
import app.network.ApiClient as ApiClientProvider
import logging.Logger2 as Logger
import recorder.TranscribeCallback
import recorder.AudioRecorder as TranscribeRecorder
import servicebinding.ServiceConnectionBase
import tips.RealTimeSession
import tracking.TranscribeTracking as Analytics
import transcribe.TranscribeListener
import app.voice.api.VoiceApi as TranscribeApi
import transcribeconfig.RequestType
import protocol.BizType as ServiceKind
import transcribeconfig.ServiceType
import transcribeconfig.WordType
import java.util.UUID

class RealTimeTranscribeController(override val fragment: NewNoteFragment<RichTextComposer<*>>) : BaseController(fragment) {

    /**
     * Created lazily on the first 66201 code and kept across sessions; stopTranscribe only stops
     * it.
     */
    private var recorder: TranscribeRecorder? = null
    /**
     * Set on start and cleared by stopTranscribe, so each start after a stop binds with a fresh
     * connection object.
     */
    private var serviceConnection: ServiceConnectionBase? = null
    /**
     * Wall-clock milliseconds when recording began and when markEndTime was called; buildSpanHtml
     * matches their difference against segment times, and zero in either disables highlighting.
     */
    private var startTime = 0L
    private var endTime = 0L
    private var networkCallback: NetworkStateCallback? = null

    private var transcribeCallback: TranscribeCallback? = null
    /**
     * Voice id sent both when binding and in the note report; reset empties it, and the next
     * start, recording or report generates a new one.
     */
    private var voiceUuid = ""
    private var voiceTitle = ""

    init {
        // requireActivity throws when the fragment has no activity, in which case runCatching
        // leaves statusView unassigned; every use below is null-safe.
        runCatching {
            statusView = RealTimeSession(fragment.requireActivity(), ServiceType.AUDIO_REAL_TIME.value)
        }
        EventBus.getDefault().register(this)

        voiceUuid = UUID.randomUUID().toString()

        // 注册网络监听
        registerNetworkCallback()
    }

    /**
     * Expects the Context as the first vararg. Returns with no effect when clicked within 500 ms
     * of the last click, when offline, when canStart refuses or when called with no arguments;
     * otherwise it disables audio recording on the fragment until stopTranscribe re-enables it,
     * and binds the service. Recording itself starts only later, when status code 66201 arrives.
     */
    override fun startTranscribe(vararg objects: Any?) {
        if (ClickThrottle.isFastClick(500L)) {
            return
        }
        Analytics.trackEvent("audio_recording_click_asr", fragment.noteGuid)
        if (ScreenUtils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            statusView?.showNetworkUnavailable()
            return
        }
        if (!canStart()) {
            return
        }
        if (objects.isEmpty()) {
            return
        }
        fragment.setAudioRecordingEnabled(false)

        val context = objects[0] as Context

        if (serviceConnection == null) {
            serviceConnection = RealTimeServiceConnection()
        }
        // Unbind runs before every bind with the same connection object, so a second start while
        // bound goes through a fresh bind.
        serviceConnection?.let {
            RealTimeWebSocketService.unbindRealTimeService(context, it)

            if (TextUtils.isEmpty(voiceUuid)) {
                voiceUuid = UUID.randomUUID().toString()
            }
            RealTimeWebSocketService.bindRealTimeService(
                ServiceKind.AUDIO_TRANSCRIPTION.value,
                voiceUuid,
                context,
                it
            )
        }
    }

    /**
     * Expects the Context as the first vararg and does nothing without it. Re-enables fragment
     * audio recording, stops the recorder and the sync manager, unbinds and drops the connection,
     * then tells the callback; it is also the cleanup path for every error code in
     * handleStatusCode.
     */
    override fun stopTranscribe(vararg objects: Any?) {
        if (objects.isEmpty()) {
            return
        }
        fragment.setAudioRecordingEnabled(true)
        val context = objects[0] as Context
        recorder?.stop()
        RecordingSyncManager.stop()
        serviceConnection?.let {
            RealTimeWebSocketService.unbindRealTimeService(context, it)
            serviceConnection = null
        }
        transcribeCallback?.onTranscribeStop()
    }

    /**
     * Ends this instance's session for good: afterwards no bus events or network callbacks arrive,
     * and only the constructor registers them.
     */
    override fun cancelTranscription() {
        stopTranscribe(fragment.requireActivity())
        unregisterNetworkCallback()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Marks the moment whose covering segment buildSpanHtml highlights; endTime keeps this value
     * for later segments until called again.
     */
    fun markEndTime() {
        endTime = System.currentTimeMillis()
    }

    fun setVoiceTitle(title: String?) {
        voiceTitle = title ?: ""
    }

    fun setTranscribeCallback(callback: TranscribeCallback) {
        this.transcribeCallback = callback
    }

    /** Shows the transcription's start, interim text and stop on the recording panel. */
    fun setTranscribeListener(listener: TranscribeListener) {
        setTranscribeCallback(object : TranscribeCallback {
            override fun onTranscribeStart() = listener.showTranscribing()

            override fun onTextChanged(text: String?) = listener.setTranscribeText(text)

            override fun onTranscribeStop() = listener.hideTranscribing()
        })
    }

    /**
     * Handles text pushed over the bus; only the first segment of each message is used, and null
     * or empty messages are ignored.
     */
    @Keep
    @RxBusSubscribe
    fun onReceiveTranscribeResult(data: WebSocketReceiveRealTimeBean?) {
        if (data == null) return

        val segments = data.segmentList

        if (segments.isNullOrEmpty()) {
            return
        }

        val segment = segments[0]

        // Interim segments send their text to the listener; a final segment clears it to a single
        // space and is inserted into the note as a span instead.
        transcribeCallback?.onTextChanged(if (segment.finalStatus) " " else segment.result)
        if (segment.finalStatus) {
            val html = buildSpanHtml(segment)
            if (!TextUtils.isEmpty(html)) {
                fragment.insertHtml(html)
            }
        }
    }

    /**
     * Connection events with status true are dropped; the rest are wrapped as a CommonResponse and
     * handled like a server reply, unless the fragment has no attached activity.
     */
    @Keep
    @RxBusSubscribe
    fun onReceiveWebSocketStatusCode(statusBean: WebSocketConnectStatusBean) {
        if (statusBean.status) return
        val statusCode = statusBean.code
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "RealTimeTranscribeController onReceiveWebSocketStatusCode ,code=$statusCode")
        }

        if (fragment.attachedActivity == null) {
            return
        }
        val response = CommonResponse(statusCode, "", statusBean.message, statusBean.data)

        handleStatusCode(fragment.requireActivity(), response, fragment.noteGuid)
    }

    /**
     * Expects an Activity, a CommonResponse and a note guid string, in that order; a missing
     * argument or a wrong type throws inside runCatching and ends in the onFailure branch.
     */
    override fun handleStatusCode(vararg objects: Any?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "RealTimeTranscribeController handleStatusCode ,init")
        }

        if (objects.isEmpty()) {
            return
        }

        runCatching {
            val activity = objects[0] as Activity
            val response = objects[1] as CommonResponse
            val noteGuid = objects[2] as String
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "RealTimeTranscribeController handleStatusCode ,code=${response.code}")
            }
            // Codes 0 and 66200 change nothing, 66201 starts recording and reports the note, and
            // every other code shows a message and stops; for example, 66203 shows the resource
            // limit from the response data before stopping.
            when (response.code) {
                0,
                66200
                -> {
                }
                66201
                -> {
                    transcribeCallback?.onTranscribeStart()
                    toggleRecording()
                    transcribeAudioInNote(activity, noteGuid)
                    Analytics.trackEvent("audio_recording_asr_success", noteGuid)
                }
                66705
                -> {
                    statusView?.showError()
                    stopTranscribe(activity)
                }
                66204
                -> {
                    statusView?.showTranscribeFailed(noteGuid)
                    stopTranscribe(activity)
                }
                66203
                -> {
                    statusView?.showResourceLimit(response.data)
                    stopTranscribe(activity)
                }
                else -> {
                    statusView?.showError()
                    stopTranscribe(activity)
                }
            }
        }.onFailure {
            statusView?.showError()
            stopTranscribe(fragment.requireActivity())
        }

    }

    /**
     * Wraps the HTML-escaped segment text in a span. Example: recording started at 10000 and
     * markEndTime at 13000 give 3000; a segment with beginTime 2500 and endTime 3200 contains it
     * and gets the green background style, while one ending at 2900 gets the data-en-clipboard
     * attribute unless consumePunctuationHighLight returns true for it.
     */
    private fun buildSpanHtml(data: WebSocketReceiveRealTimeBean.Segment?): String {
        if (data == null) return ""
        val startTimeDuration = endTime - startTime

        // Whether the marked moment falls inside this segment
        val containsTimeDuration = endTime > 0
                && startTime > 0
                && startTimeDuration > 0
                && ((data.beginTime <= startTimeDuration) && (data.endTime >= startTimeDuration))

        // Called for every segment, so the shared flag is updated even when the span ends up
        // unhighlighted.
        val isSpanActive = consumePunctuationHighLight(containsTimeDuration, data)
        val spanStyle = if (isSpanActive || containsTimeDuration) {
            """style="background-color: rgb(200, 240, 215)""""
        } else {
            """data-en-clipboard="true""""
        }
        return "<span $spanStyle>${TextUtils.htmlEncode(data.result ?: "")}</span>"
    }

    /**
     * If the recorder already runs, it only shows the in-progress message and leaves the sync
     * manager and startTime untouched; otherwise it starts recording, begins syncing under
     * voiceUuid and stamps startTime.
     */
    private fun toggleRecording() {
        if (recorder?.isRecording() == true) {
            statusView?.showRecordingInProgress()
            return
        } else {
            if (this.recorder == null) {
                this.recorder = TranscribeRecorder()
            }
            this.recorder?.start()
        }
        if (TextUtils.isEmpty(voiceUuid)) {
            voiceUuid = UUID.randomUUID().toString()
        }

        RecordingSyncManager.start(voiceUuid)

        startTime = System.currentTimeMillis()
    }

    /**
     * Does nothing when no user is logged in; an empty note guid or no network shows a message
     * instead. The report runs on the io scheduler and its reply comes back on the main thread,
     * where it goes through handleStatusCode, so a reply code of 0 or 66200 leaves the session
     * running.
     */
    private fun transcribeAudioInNote(activity: Activity, noteGuid: String) {
        val userAccount = ServiceLocator.accountManager().account
        if (!userAccount.isLoggedIn) {
            return
        }
        if (TextUtils.isEmpty(noteGuid)) {
            statusView?.showToast(fragment.getString(R.string.toast_sync_note))
            return
        }

        if (ScreenUtils.isNetworkUnreachable(activity)) {
            statusView?.showNetworkUnavailable()
            return
        }

        if (TextUtils.isEmpty(voiceUuid)) {
            voiceUuid = UUID.randomUUID().toString()
        }

        val bodyJson = JsonObject()
        bodyJson.addProperty("requestType", RequestType.YX.value)
        bodyJson.addProperty("noteGuid", noteGuid)
        bodyJson.addProperty("voiceUUID", voiceUuid)
        bodyJson.addProperty("voiceTitle", voiceTitle)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "RealTimeTranscribeController transcribeAudioInNote,$voiceTitle ,$voiceUuid")
        }
        // runCatching covers the !! on the Retrofit instance and the request setup; errors from
        // the request itself go to the subscribe error handler, which shows an error but does not
        // stop the session.
        runCatching {
            ApiClientProvider.getInstance()
                .getRetrofit()!!
                .create(TranscribeApi::class.java)
                .reportNoteWithVoice(userAccount.authToken, bodyJson)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "RealTimeTranscribeController transcribeAudioInNote,$it")
                        }
                        handleStatusCode(activity, it, noteGuid)
                    }, {
                        statusView?.showError()
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, null, "RealTimeTranscribeController transcribeAudioInNote error=$it")
                        }
                    })
        }
    }

    /**
     * Clears voiceUuid so that the next start, recording or report creates a new id, and drops the
     * network callback; the bus registration stays.
     */
    fun reset() {
        voiceUuid = ""
        unregisterNetworkCallback()
    }

    // Highlighting stays on until a segment that starts with punctuation arrives
    private fun consumePunctuationHighLight(
        containsTimeDuration: Boolean,
        data: WebSocketReceiveRealTimeBean.Segment
    ): Boolean {
        // Returns true only for a segment whose first word is punctuation while the flag is set,
        // and clears the flag then; segments in between return false, so only the containing
        // segment and that punctuation segment get the highlight style.
        if (containsTimeDuration) {
            highLightActive = true
        }
        if (highLightActive) {
            val wordList = data.wordList
            if (!wordList.isNullOrEmpty()) {
                if (wordList[0].type == WordType.TYPE_PUNCTUATION.value) {
                    highLightActive = false
                    return true
                }
            }
        }
        return false
    }

    companion object {
        /**
         * Held in the companion object, so every controller instance shares the flag and it keeps
         * its value from one instance to the next.
         */
        private var highLightActive: Boolean = false
    }

    /**
     * 注册网络变化监听
     */
    private fun registerNetworkCallback() {
        // The callback object is created once and reused, so unregisterNetworkCallback can later
        // remove the same instance.
        if (networkCallback == null) {
            networkCallback = NetworkStateCallback()
        }
        // Registration failures are logged, and the controller carries on without network
        // callbacks.
        try {
            val request = NetworkRequest.Builder().build()

            val connectivityManager = Evernote.getEvernoteApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager?

            connectivityManager?.registerNetworkCallback(request, networkCallback!!)
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "RealTimeTranscribeController,registerNetworkCallback error:$e")
            }
        }
    }

    /**
     * 反注册网络变化监听
     */
    private fun unregisterNetworkCallback() {
        // Only unregisters; networkCallback keeps its object, so a later register reuses it.
        // Errors, such as those from unregistering a callback that is not registered, are logged
        // and swallowed.
        try {
            if (networkCallback != null) {
                val connectivityManager =
                    Evernote.getEvernoteApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE
                    ) as ConnectivityManager?
                connectivityManager?.unregisterNetworkCallback(networkCallback!!)
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "RealTimeTranscribeController, unregisterNetworkCallback error:$e")
            }
        }
    }

    /**
     * Logs network availability and loss; it does not change the transcription session.
     */
    private inner class NetworkStateCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "RealTimeTranscribeController, onAvailable ,$network")
            }
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            val unavailable = !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "RealTimeTranscribeController,  onLost $network")
            }
        }
    }
}
