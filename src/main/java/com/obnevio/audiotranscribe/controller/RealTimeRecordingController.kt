/*
 * Drives real-time audio transcription inside a note fragment. startTranscription binds a
 * websocket service under voiceUUID, and server codes are routed through handleStatusCode. Code
 * 66201 starts the recorder and sync, then reports the note and voice to the server. Transcript
 * results arrive through the event bus, and final segments are inserted into the note as HTML
 * spans. A span is highlighted when its timing overlaps the startRecording/markStopTime window, or
 * when it closes a highlighted sentence. stopTranscription and release undo the binding, the
 * recorder and the listeners that init registered.
 */
package com.obnevio.audiotranscribe.controller

import tracking.TranscribeTracking as Analytics
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.IBinder
import android.text.TextUtils
import androidx.annotation.Keep
import app.voice.api.VoiceApi as TranscribeApi
import app.network.ApiClient as ApiClientProvider
import com.evernote.Evernote
import com.evernote.audio.RecordingService
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.obnevio.everscan.ui.transcription.sync.RecordingSyncManager
import com.obnevio.eldaren.R
import com.obnevio.library.bean.CommonResponse
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.ClickThrottle
import com.obnevio.websocket.bean.WebSocketConnectStatusBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService
import transcribeconfig.Language
import transcribeconfig.RequestType
import protocol.BizType as ServiceKind
import transcribeconfig.ServiceType
import transcribeconfig.WordType
import bus.RxBus as EventBus
import io.reactivex.functions.Consumer
import logging.Logger2 as Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import recorder.AudioRecorder
import recorder.TranscribeCallback
import transcribe.TranscribeListener
import recording.RecordingState
import io.reactivex.schedulers.Schedulers
import servicebinding.ServiceConnectionBase as BaseServiceConnection
import statushandler.RealTimeStatusHandler
import java.util.UUID

/**
 * Constructing one registers it with the event bus and a network callback, so release must be
 * called to undo both.
 */
class RealTimeRecordingController(override val fragment: NewNoteFragment<RichTextComposer<*>>) :
    BaseRealTimeController(fragment) {

    companion object {

        /**
         * Lives in the companion, so the highlight state is shared by every controller instance in
         * the process.
         */
        private var highlightActive = false
    }

    /**
     * Created lazily by prepareSession. Until then every recorder call on it is skipped through
     * the safe call.
     */
    private var asrSession: AudioRecorder? = null

    /**
     * Created in startTranscription and nulled in stopTranscription once unbound.
     */
    private var serviceConnection: BaseServiceConnection? = null

    // only when start Recording we track the start and end time
    // transcript can trigger highlight when it's overlapping with recording time
    private var startTime: Long = 0

    /**
     * Set by markStopTime. buildSpan needs both this and startTime to be positive before it
     * highlights anything.
     */
    private var stopTime: Long = 0

    private var networkCallback: RealTimeNetworkCallback? = null

    private var transcribeCallback: TranscribeCallback? = null

    val noteGuid: String
        get() = ""

    /**
     * Names the voice in the websocket bind, the sync manager and the report request. reset
     * empties it, and each of those paths creates a new UUID when it is empty.
     */
    private var voiceUUID = ""

    /**
     * Taken from the session name in prepareSession and sent as voiceTitle in the report request.
     */
    private var voiceTitle = ""

    init {
        // If the fragment has no activity, requireActivity throws, runCatching swallows it, and
        // statusHandler stays unset.
        kotlin.runCatching {
            statusHandler = RealTimeStatusHandler(
                fragment.requireActivity(),
                ServiceType.AUDIO_REAL_TIME.value
            )
        }
        EventBus.getDefault().register(this)
        voiceUUID = UUID.randomUUID().toString()
        registerNetworkListener()
    }

    /**
     * Once an in-window segment switches highlighting on, it stays on for later segments until one
     * whose first word is punctuation. That segment returns true and switches it off. Example: an
     * in-window segment "hello" sets the flag and returns false; a following out-of-window segment
     * starting with "." returns true, so its span is still highlighted.
     */
    private fun updateHighlight(isHighLight: Boolean, segment: WebSocketReceiveRealTimeBean.Segment): Boolean {
        if (isHighLight) {
            highlightActive = true
        }
        if (highlightActive) {
            val words = segment.wordList
            // Only punctuation in data block representing the end of a sentence..
            if (words != null && words.isNotEmpty() && words[0].type == WordType.TYPE_PUNCTUATION.value) {
                highlightActive = false
                return true
            }
        }
        return false
    }

    private fun buildSpan(segment: WebSocketReceiveRealTimeBean.Segment?): String {
        if (segment != null) {
            // Segment beginTime and endTime are compared with this millisecond span. Example:
            // start 1000 and stop 6000 give 5000, so a segment from 4000 to 5500 is in bound and
            // one from 1000 to 3000 is not.
            val transcriptDuration = stopTime - startTime
            val inRecordingBound = stopTime > 0 && startTime > 0 && transcriptDuration > 0 &&
                    segment.beginTime <= transcriptDuration && segment.endTime >= transcriptDuration
            val hasHighLight = updateHighlight(inRecordingBound, segment)
            // Neither branch closes its attribute quote; the returned string supplies the closing
            // quote before the tag ends.
            val color = if (inRecordingBound || hasHighLight) {
                "style=\"background-color: rgb(200, 240, 215)"
            } else {
                "data-en-clipboard=\"true"
            }
            // The segment text is HTML-escaped; a null result yields an empty span.
            return "<span $color\">${segment.result?.let { TextUtils.htmlEncode(it) } ?: ""}</span>"
        }
        return ""
    }

    /**
     * If the recorder is already running, this only reports that. Otherwise it starts the
     * recorder, starts sync under voiceUUID, and stamps startTime for highlighting.
     */
    private fun startRecording() {
        if (asrSession != null && asrSession!!.isRecording()) {
            statusHandler?.onRecordingInProgress()
            return
        }
        asrSession?.start()
        // reset() clears voiceUUID, so a fresh id is generated before RecordingSyncManager.start.
        if (TextUtils.isEmpty(voiceUUID)) {
            voiceUUID = UUID.randomUUID().toString()
        }
        RecordingSyncManager.start(voiceUUID)
        startTime = java.lang.System.currentTimeMillis()
    }

    /*网络监听相关 start*/
    private inner class RealTimeNetworkCallback : ConnectivityManager.NetworkCallback() {

        /**
         * Only logs; availability changes do not affect the transcription state.
         */
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            if (Logger.isLoggable(3, null)) {
                Logger.log(
                    3, null, null,
                    "RealTimeRecordingController, onAvailable ,$network"
                )
            }
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {

                } else {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {

                    }
                }
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            if (Logger.isLoggable(3, null)) {
                Logger.log(
                    3, null, null,
                    "RealTimeRecordingController,  onLost $network"
                )
            }
        }
    }

    /**
     * A single callback instance is kept so unregisterNetworkListener can remove the same object.
     * Any registration failure is logged and ignored.
     */
    private fun registerNetworkListener() {
        if (networkCallback == null) {
            networkCallback = RealTimeNetworkCallback()
        }
        try {
            val build: NetworkRequest = NetworkRequest.Builder().build()
            val systemService = Evernote.getEvernoteApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)
            val connectivityManager: ConnectivityManager = systemService as ConnectivityManager
            connectivityManager.registerNetworkCallback(build, networkCallback!!)
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(
                    6, null, null,
                    "RealTimeRecordingController,registerNetworkCallback error:$e"
                )
            }
        }
    }

    /**
     * Guards on login, a non-empty note id and network before reporting the note and voice pair to
     * the server. The response is routed back through handleStatusCode with the same activity and
     * note id. A failed request shows a transcription error.
     */
    private fun transcribeInNote(context: Activity, noteId: String) {
        val account = ServiceLocator.accountManager().account
        if (!account.isLoggedIn) {
            return
        }
        if (TextUtils.isEmpty(noteId)) {
            statusHandler?.showMessage(fragment.getString(R.string.toast_sync_note))
            return
        }
        if (ScreenUtils.isNetworkUnreachable(context)) {
            statusHandler?.onNetworkUnavailable()
            return
        }
        if (TextUtils.isEmpty(voiceUUID)) {
            voiceUUID = UUID.randomUUID().toString()
        }
        val jsonObject = JsonObject()
        jsonObject.addProperty("requestType", RequestType.YX.value)
        jsonObject.addProperty("noteGuid", noteId)
        jsonObject.addProperty("voiceUUID", voiceUUID)
        jsonObject.addProperty("voiceTitle", voiceTitle)
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3,
                null,
                null,
                "RealTimeRecordingController transcribeAudioInNote,$voiceTitle ,$voiceUUID"
            )
        }
        // If the Retrofit instance is null, the !! throws and runCatching swallows it, so no
        // request is sent.
        kotlin.runCatching {
            ApiClientProvider.getInstance().getRetrofit()!!.create(TranscribeApi::class.java)
                .reportNoteWithVoice(
                    account.authToken,
                    jsonObject
                )
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(
                            3, null, null,
                            "RealTimeRecordingController transcribeAudioInNote,$it"
                        )
                    }
                    handleStatusCode(context, it, noteId)
                }, Consumer {
                    statusHandler?.onTranscribeError()
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(
                            6, null, null,
                            "RealTimeRecordingController transcribeAudioInNote error=$it"
                        )
                    }
                })
        }
    }

    /**
     * Unregistering a callback that is not registered throws, and that is logged here.
     * networkCallback is kept, so a later registration reuses the same instance.
     */
    private fun unregisterNetworkListener() {
        try {
            if (networkCallback != null) {
                val systemService = Evernote.getEvernoteApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)
                (systemService as ConnectivityManager?)?.unregisterNetworkCallback(networkCallback!!)
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(
                    6, null, null,
                    "RealTimeRecordingController, unregisterNetworkCallback error:$e"
                )
            }
        }
    }

    /**
     * Reports IDLE when no session has been prepared.
     */
    fun getRecordingState(): RecordingState {
        return asrSession?.currentState() ?: RecordingState.IDLE
    }

    /**
     * Expects an Activity, a CommonResponse and a note id in that order. Fewer than three
     * arguments, or a wrong type, throws inside runCatching and is handled as an error that stops
     * transcription. No arguments at all returns without doing anything.
     */
    override fun handleStatusCode(vararg anys: Any?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3,
                null,
                null,
                "RealTimeRecordingController handleStatusCode ,init"
            )
        }
        if (anys.isEmpty()) return
        kotlin.runCatching {
            val activity = anys[0] as Activity
            val commonResponse = anys[1] as CommonResponse
            val noteId = anys[2] as String
            if (Logger.isLoggable(3, null)) {
                Logger.log(
                    3, null, null,
                    "RealTimeRecordingController handleStatusCode ,code=${commonResponse.code}"
                )
            }
            // 66201 starts recording, reports the note and tracks success. 0 and 66200 do nothing.
            // 66204, 66705, 66203 and any other code show their message and then stop
            // transcription.
            when (commonResponse.code) {
                66201 -> {

                    transcribeCallback?.onTranscribeStart()
                    startRecording()
                    transcribeInNote(activity, noteId)
                    Analytics.trackEvent(
                        "audio_recording_asr_success",
                        noteId
                    )
                }
                66204 -> {
                    statusHandler?.onNoteUnavailable(noteId)
                    stopTranscription(activity)
                }
                66705 -> {
                    statusHandler?.onTranscribeError()
                    stopTranscription(activity)
                }
                0, 66200 -> {
                }
                66203 -> {
                    statusHandler?.onTranscribeLimited(commonResponse.data)
                    stopTranscription(activity)
                }
                else -> {
                    statusHandler?.onTranscribeError()
                    stopTranscription(activity)
                }
            }
        }.onFailure {
            statusHandler?.onTranscribeError()
            stopTranscription(fragment.requireActivity())
        }
    }

    /**
     * Stops transcription first, then removes the network callback and the event bus registration
     * taken in init.
     */
    override fun release() {
        stopTranscription(fragment.requireActivity())
        unregisterNetworkListener()
        EventBus.getDefault().unregister(this)
    }

    fun pause() {
        asrSession?.pause()
    }

    @RxBusSubscribe
    @Keep
    fun onReceiveTranscribeResult(bean: WebSocketReceiveRealTimeBean?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3,
                null,
                null,
                "onReceiveTranscribeResult " + Gson().toJson(bean)
            )
        }
        // Only the first segment of each result is used. Interim text goes to the callback as
        // typed. A final segment sends a single space to the callback and is inserted into the
        // note as a span.
        if (bean != null) {
            val segmentList = bean.segmentList
            if (segmentList != null && segmentList.isNotEmpty()) {
                val segment = segmentList[0]
                transcribeCallback?.onTextChanged(if (segment.finalStatus) " " else segment.result)
                if (segment.finalStatus) {
                    val span = buildSpan(segment)
                    if (!TextUtils.isEmpty(span)) {
                        fragment.insertHtml(span)
                    }
                }
            }
        }
    }

    @RxBusSubscribe
    @Keep
    fun onReceiveWebSocketStatusCode(statusBean: WebSocketConnectStatusBean) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3,
                null,
                null,
                "onReceiveWebSocketStatusCode " + Gson().toJson(statusBean)
            )
        }
        // A true status needs no handling. Only failures are wrapped in a CommonResponse and sent
        // to handleStatusCode.
        if (statusBean.status) {
            return
        }
        val code = statusBean.code
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3, null, null,
                "RealTimeRecordingController onReceiveWebSocketStatusCode ,code=$code"
            )
        }
        // Skipped when no activity is attached, since handleStatusCode needs one.
        val context = fragment.attachedActivity
        if (context != null) {
            val commonResponse = CommonResponse(code, "", statusBean.message, statusBean.data)
            handleStatusCode(fragment.requireActivity(), commonResponse, fragment.noteGuid)
        }
    }

    fun stopSession() {
        asrSession?.stopSession()
    }

    /**
     * Closes the highlight window that startRecording opened.
     */
    fun markStopTime() {
        stopTime = java.lang.System.currentTimeMillis()
    }

    fun setTranscribeCallback(callback: TranscribeCallback) {
        this.transcribeCallback = callback
    }

    /** Shows the transcription's start, interim text and stop on the recording panel. */
    fun setTranscribeListener(listener: TranscribeListener) {
        // Replaces any earlier callback with an adapter that forwards to the listener.
        setTranscribeCallback(object : TranscribeCallback {
            override fun onTranscribeStart() = listener.showTranscribing()

            override fun onTextChanged(text: String?) = listener.setTranscribeText(text)

            override fun onTranscribeStop() = listener.hideTranscribing()
        })
    }

    /**
     * Records the microphone into [path] for the recording panel (a new session named after the
     * file); [start] runs once it records, [stop] when the microphone can't be opened.
     */
    fun startRecording(path: String, start: Runnable, stop: Runnable) {
        // The file name becomes voiceTitle for the report. stop is passed as both the error
        // callback and the max-size callback.
        prepareSession(java.io.File(path).name, stop, stop, 0L)
        asrSession?.startSession(path, start, stop)
    }

    fun resume() {
        asrSession?.resume()
    }

    fun setVolumeListener(volumeListener: RecordingService.RecordingListener) {
        asrSession?.setVolumeListener(volumeListener)
    }

    /**
     * Reuses an existing recorder and prepares it again. A null name gives an empty title.
     */
    fun prepareSession(
        sessionName: String?,
        errorCallback: Runnable,
        maxSizeReachedCallback: Runnable,
        volumeThreshold: Long
    ) {
        voiceTitle = sessionName?:""
        if (asrSession == null) {
            asrSession = AudioRecorder()
        }
        asrSession?.prepare()
    }

    /**
     * Ignores a click within 500 ms of the previous one, then checks network and permission before
     * disabling audio recording in the fragment. Any earlier bind on this connection is removed
     * before binding again, so repeated starts do not stack bindings. Recording itself starts only
     * when handleStatusCode later sees 66201.
     */
    override fun startTranscription(vararg anys: Any?) {
        if (ClickThrottle.isFastClick(500L)) return
        Analytics.trackEvent(
            "audio_recording_click_asr",
            fragment.noteGuid
        )
        if (ScreenUtils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            statusHandler?.onNetworkUnavailable()
            return
        }
        if (!checkPermission()) {
            return
        }
        if (anys.isEmpty()) return
        fragment.setAudioRecordingEnabled(false)
        val context = anys[0] as Context
        if (serviceConnection == null) {
            serviceConnection = RealTimeServiceConnection()
        }
        serviceConnection?.let { connection ->
            RealTimeWebSocketService.unbindRealTimeService(context, connection)
            if (TextUtils.isEmpty(voiceUUID)) {
                voiceUUID = UUID.randomUUID().toString()
            }
            RealTimeWebSocketService.bindRealTimeService(
                ServiceKind.AUDIO_TRANSCRIPTION.value,
                voiceUUID,
                context,
                connection
            )
        }
    }

    /**
     * Empties voiceUUID so the next start generates a new one. The network callback stays
     * unregistered, because only init registers it.
     */
    fun reset() {
        asrSession?.reset()
        voiceUUID = ""
        unregisterNetworkListener()
    }

    /**
     * Re-enables audio recording in the fragment, stops the recorder and sync, drops the service
     * bind, and notifies the callback. With no connection, only the unbind step is skipped.
     */
    override fun stopTranscription(vararg anys: Any?) {
        if (anys.isEmpty()) return
        fragment.setAudioRecordingEnabled(true)
        val context = anys[0] as Context
        asrSession?.stop()
        RecordingSyncManager.stop()
        serviceConnection?.let {
            RealTimeWebSocketService.unbindRealTimeService(context, it)
            serviceConnection = null
        }
        transcribeCallback?.onTranscribeStop()
    }

    private class RealTimeServiceConnection : BaseServiceConnection() {

        /**
         * Once bound, configures the service for the ZH language and the audio transcription kind.
         */
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            super.onServiceConnected(name, service)
            (service as RealTimeWebSocketService.LocalBinder).configure(
                "",
                Language.ZH.value,
                ServiceKind.AUDIO_TRANSCRIPTION.value
            )
        }
    }
}
