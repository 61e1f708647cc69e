/*
 * Drives the PDF AI chat. startResourceParse asks the service to parse a resource and yields the
 * clientId and a first summary. sendQuestion then streams an answer for that clientId over
 * server-sent events. Parse replies arrive on an IO scheduler and stream callbacks on OkHttp
 * threads, so every result leaves through postValue. The querying and streaming flags, the summary
 * buffer and the current item are shared between sendQuestion and its listener, and a local
 * question count is kept in step with the server's figure.
 */
package com.obnevio.ai

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.ai.bean.AiChatItem
import com.obnevio.ai.bean.AiParseResponse
import com.obnevio.ai.bean.AiRequestLimit
import com.obnevio.ai.bean.SseResponse
import com.obnevio.ai.model.AIParseInfoModel
import ai.AiApiProvider
import okhttp3.sse.EventSourceListener
import app.rx.RxSchedulers
import io.reactivex.internal.functions.Functions
import connectivity.UserAgentProvider
import logging.Logger2
import chat.ChatItemType
import chat.ResultStatus
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.net.URLEncoder
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.sse.RealEventSource
import okhttp3.sse.EventSource

/**
 * pdf uc ai chat activity view model
 *
 */
class PdfAiChatViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Set only after a successful parse with a non-empty clientId, even if the summary then proves
     * empty.
     */
    var clientId: String? = null
        private set
    /**
     * The answer being streamed. It is created in onOpen and mutated in place, so every post
     * carries this same instance.
     */
    private var currentChatItem: AiChatItem? = null

    /**
     * True from sendQuestion until the stream closes or fails. While it is set, further
     * sendQuestion calls return at once.
     */
    var querying = false
        private set
    /**
     * Collects streamed text fragments. It is cleared on each successful open so one answer never
     * mixes with the last.
     */
    private val summaryBuilder by lazy {
        StringBuilder()
    }
    /**
     * Set only after a successful onOpen. onEvent drops all events while it is false.
     */
    private var streaming = false
    private val gson by lazy {
        Gson()
    }
    /**
     * The captured generic type Gson uses to turn each event's data string into an SseResponse.
     */
    private val responseType by lazy {
        SseResponseType().type
    }
    /**
     * The current parse subscription. It is disposed before a new parse starts and in onCleared.
     */
    private var parseDisposable: Disposable? = null
    private var eventSource: EventSource? = null
    /**
     * Decrements made while validCount is still -1. They are subtracted from the server's figure
     * once it arrives.
     */
    private var pendingValidCount = 0
    /**
     * A value of -1 means no count has been loaded yet. Every value posted later is clamped to 0
     * or more.
     */
    val validCount = MutableLiveData(-1)
    /** Each remaining count that the service reports (never the not-loaded -1): the chat screen's quota check. */
    val validCountLiveData = MutableLiveData<Int>()
    /**
     * Posted true when each parse or question request ends, whether it succeeded or failed.
     */
    val loadingLiveData = MutableLiveData<Boolean>()
    val chatItemLiveData by lazy {
        MutableLiveData<AiChatItem>()
    }
    /**
     * Errors and empty results. Non-success service codes are mapped through
     * ResultStatus.fromCode.
     */
    val statusLiveData = MutableLiveData<ResultStatus>()

    @Suppress("DEPRECATION")
    private fun handleParseResponse(parseResp: AiParseResponse?) {
        if (parseResp == null) {
            statusLiveData.postValue(ResultStatus.UNKNOWN)
            return
        }
        val resultCode = parseResp.status?.code ?: ResultStatus.UNKNOWN.code
        if (ResultStatus.SUCCESS.code == resultCode) {
            reduceValidCount()
            val parseResult = parseResp.data
            if (parseResult == null) {
                statusLiveData.postValue(ResultStatus.SUMMARY_EMPTY)
                return
            }
            val clientId = parseResult.clientId ?: ""
            if (clientId.isEmpty()) {
                statusLiveData.postValue(ResultStatus.SUMMARY_EMPTY)
                return
            }
            this.clientId = clientId
            val summary = parseResult.summary ?: ""
            if (summary.isEmpty()) {
                statusLiveData.postValue(ResultStatus.SUMMARY_EMPTY)
                return
            }
            val chatItem = AiChatItem(
                    clientId, summary,
                    ChatItemType.QUESTION, true
            )
            chatItemLiveData.postValue(chatItem)
        } else {
            statusLiveData.postValue(ResultStatus.fromCode(resultCode))
        }
    }

    @Suppress("DEPRECATION")
    internal fun handleValidCountResponse(countResp: AiRequestLimit?) {
        val logger = Logger2.DEFAULT
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "$TAG: handleValidCountResp $countResp")
        }
        if (countResp != null) {
            val code = countResp.status?.code ?: ResultStatus.UNKNOWN.code
            if (code == ResultStatus.SUCCESS.code) {
                countResp.data?.let { data ->
                    notifyValidCount(data.limit - data.counter - pendingValidCount)
                    // Reset only once the pending decrements are folded into the server figure.
                    pendingValidCount = 0
                }
            }
        }
    }

    /**
     * Clamps to 0 before posting to both LiveData. For example, limit 5, counter 5 and 1 pending
     * give -1, which is posted as 0.
     */
    private fun notifyValidCount(validCount: Int) {
        val logger = Logger2.DEFAULT
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "$TAG: notifyValidCount count=$validCount")
        }
        this.validCount.postValue(if (validCount < 0) 0 else validCount)
        validCountLiveData.postValue(if (validCount < 0) 0 else validCount)
    }

    private fun reduceValidCount() {
        val curValidCount = validCount.value
        val logger = Logger2.DEFAULT
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "$TAG: reduceValidCount curValid=$curValidCount")
        }
        // While the count is still -1, the decrement is deferred into pendingValidCount. Otherwise
        // the count drops by one, for example 4 becomes 3.
        curValidCount?.let { valid ->
            if (valid < 0) {
                pendingValidCount++
            } else {
                notifyValidCount(valid - 1)
            }
        }
    }

    /**
     * Disposes any running parse and cancels any open stream.
     */
    override fun onCleared() {
        super.onCleared()
        parseDisposable?.dispose()
        eventSource?.cancel()
    }

    /**
     * Streams an answer to one question about the parsed file. Only one runs at a time, because
     * querying blocks new calls until onClosed or onFailure clears it.
     */
    fun sendQuestion(clientId: String, query: String) {
        if (querying) {
            val logger = Logger2.DEFAULT
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "$TAG: sendQuestion other question processing, abort")
            }
            return
        }
        querying = true

        @Suppress("DEPRECATION")
        val authStr = ServiceLocator.accountManager().account.info().authToken
        // A missing token becomes an empty auth header rather than an error.
        val authToken = authStr ?: ""
        val uaString = UserAgentProvider.getUserAgent()
        val info = ServiceLocator.accountManager().account.info()
        // Falls back to a fixed host when the account has no service URL.
        val endpoint = info.serviceUrl ?: "https://service.example"
        val requestUrl = "$endpoint/third/ai-gateway/chat-file-stream"
        val qs = "?clientId=$clientId"
        val async = "&scenarioName=ask-file"
        // The free-text query is URL-encoded so spaces or & cannot break the query string.
        val desStr = "&description=${URLEncoder.encode(query)}"
        // For example:
        // <endpoint>/third/ai-gateway/chat-file-stream?clientId=abc&scenarioName=ask-file&description=how%3F&appType=8.
        val url = "$requestUrl$qs$async$desStr&appType=8"
        val requestBuilder = Request.Builder()
                .url(url)
                .header("auth", authToken)
                .header("User-Agent", uaString)
                .method("GET", null)
        // The listener's callbacks run on OkHttp threads, so they only use postValue.
        val eventSource = RealEventSource(
                requestBuilder.build(),
                object : EventSourceListener() {
                    // The normal end of the stream clears both flags so another question can be
                    // sent.
                    override fun onClosed(eventSource: EventSource) {
                        val logger = Logger2.DEFAULT
                        if (logger.isLoggable(4, null)) {
                            logger.log(4, null, null, "$TAG: onClosed: eventSource = $eventSource")
                        }
                        streaming = false
                        querying = false
                        loadingLiveData.postValue(true)
                    }

                    override fun onEvent(
                            eventSource: EventSource,
                            id: String?,
                            type: String?,
                            data: String
                    ) {
                        val logger = Logger2.DEFAULT
                        if (logger.isLoggable(4, null)) {
                            logger.log(
                                    4, null, null,
                                    "$TAG: onEvent: eventSource = $eventSource, id = $id, type = $type, data = $data"
                            )
                        }
                        // Events before a successful open, or after a close or failure, are
                        // ignored.
                        if (streaming) {
                            val sseResponse = gson.fromJson<SseResponse>(data, responseType)
                            val resultCode = sseResponse.status?.code ?: ResultStatus.UNKNOWN.code
                            if (ResultStatus.SUCCESS.code == resultCode) {
                                val result = sseResponse.data?.text
                                // Each non-empty fragment is appended, and the whole text so far
                                // is posted rather than just the fragment.
                                if (!result.isNullOrEmpty()) {
                                    summaryBuilder.append(result)
                                    currentChatItem?.summary = summaryBuilder.toString()
                                    chatItemLiveData.postValue(currentChatItem)
                                }
                                // A DONE event posts the final text once more with canExport set.
                                if ("DONE" == sseResponse.event) {
                                    if (logger.isLoggable(4, null)) {
                                        logger.log(4, null, null, "$TAG: onEvent: sb = $summaryBuilder")
                                    }
                                    currentChatItem?.summary = summaryBuilder.toString()
                                    currentChatItem?.canExport = true
                                    chatItemLiveData.postValue(currentChatItem)
                                }
                            } else {
                                // A failed event posts its status but leaves streaming on, so
                                // later events are still read.
                                statusLiveData.postValue(ResultStatus.fromCode(resultCode))
                            }
                        }
                    }

                    override fun onFailure(
                            eventSource: EventSource,
                            t: Throwable?,
                            response: Response?
                    ) {
                        val logger = Logger2.DEFAULT
                        if (logger.isLoggable(4, null)) {
                            logger.log(
                                    4, null, null,
                                    "$TAG: onFailure: eventSource = $eventSource, t = $t, response = $response"
                            )
                        }
                        // Reports UNKNOWN and releases the querying guard.
                        streaming = false
                        statusLiveData.postValue(ResultStatus.UNKNOWN)
                        querying = false
                        loadingLiveData.postValue(true)
                    }

                    override fun onOpen(eventSource: EventSource, response: Response) {
                        val logger = Logger2.DEFAULT
                        if (logger.isLoggable(4, null)) {
                            logger.log(
                                    4, null, null,
                                    "$TAG: onOpen: eventSource = $eventSource, response = $response"
                            )
                        }
                        // A successful response starts a fresh answer and deducts one question.
                        if (response.isSuccessful) {
                            streaming = true
                            summaryBuilder.setLength(0)
                            currentChatItem = AiChatItem(clientId, "", ChatItemType.QUESTION)
                            reduceValidCount()
                        } else {
                            // A non-success response only reports UNKNOWN here.
                            streaming = false
                            statusLiveData.postValue(ResultStatus.UNKNOWN)
                        }
                    }
                }
        )
        // Uses a new client per question, with 60 s to connect and 10 minutes for reads and
        // writes.
        val httpClient = OkHttpClient.Builder().apply {
            connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
            readTimeout(10 * 60 * 1000, TimeUnit.MILLISECONDS)
            writeTimeout(10 * 60 * 1000, TimeUnit.MILLISECONDS)
        }.build()
        // Stored before connect so onCleared can cancel it even while connecting.
        this.eventSource = eventSource
        eventSource.connect(httpClient)
    }

    /**
     * Asks the service to parse a resource by guid, hash and size. Every outcome, including a
     * missing API service, posts loadingLiveData true.
     */
    fun startResourceParse(resInfo: AIParseInfoModel) {
        val logger = Logger2.DEFAULT
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "$TAG: startResourceParse response resInfo=$resInfo")
        }
        val paramsMap = HashMap<String, Any>()
        paramsMap["guid"] = resInfo.guid
        paramsMap["hash"] = resInfo.hashRes
        paramsMap["size"] = resInfo.sizeRes
        paramsMap["appType"] = 8
        val authStr = ServiceLocator.accountManager().account.info().authToken ?: ""
        val uaString = UserAgentProvider.getUserAgent()
        val apiService = AiApiProvider.getOrCreateApi()
        if (apiService == null) {
            statusLiveData.postValue(ResultStatus.UNKNOWN)
            loadingLiveData.postValue(true)
            return
        }
        // Drops any earlier parse so only the newest reply is handled.
        parseDisposable?.dispose()
        // Both subscribe and observe use the IO scheduler, so the handlers below run off the main
        // thread.
        parseDisposable = apiService.parseAiResource(authStr, uaString, paramsMap)
                .subscribeOn(RxSchedulers.ioScheduler())
                .observeOn(RxSchedulers.ioScheduler())
                .subscribe(Consumer<AiParseResponse> {
                    val responseLogger = Logger2.DEFAULT
                    if (responseLogger.isLoggable(4, null)) {
                        responseLogger.log(4, null, null, "$TAG: startResourceParse response $it")
                    }
                    handleParseResponse(it)
                    loadingLiveData.postValue(true)
                }, Consumer<Throwable> {
                    val errorLogger = Logger2.DEFAULT
                    if (errorLogger.isLoggable(4, null)) {
                        errorLogger.log(4, null, null, "$TAG: startResourceParse error $it")
                    }
                    statusLiveData.postValue(ResultStatus.UNKNOWN)
                    loadingLiveData.postValue(true)
                }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Subclassing lets TypeToken keep SseResponse as a runtime type for Gson.
     */
    private class SseResponseType : TypeToken<SseResponse>()

    companion object {
        private const val TAG = "EVER_AI"
    }
}
