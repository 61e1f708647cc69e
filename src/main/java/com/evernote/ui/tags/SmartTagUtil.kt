/*
 * Asks a remote service for suggested tags for one note and stores the returned tag texts per note
 * in preferences, announcing outcomes as SmartTagEvent posts on the event bus. generateAutoTags
 * decides whether to proceed, with stricter checks when auto is set, and bumps a trial counter for
 * non-AI members. It then sends the note's title and ENML as JSON. The response callback passes
 * the body to handleResponse, which parses it with Gson; a success code leads to
 * saveAutoTagsAsync, while error codes raise toasts and error events only for requests made with
 * auto false. Each instance is bound to one guid and linked flag.
 */
package com.evernote.ui.tags

import android.text.TextUtils
import androidx.annotation.Keep
import clipper.ClipperNoteDetector
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.eldaren.R
import com.obnevio.utils.PreferenceUtils
import app.config.ConfigManager
import app.download.ResponseCallback
import bus.RxBus as EventBus
import io.reactivex.internal.functions.Functions
import logging.TaggedLogger
import network.HttpClient
import io.reactivex.Single
import app.rx.RxSchedulers
import com.google.gson.annotations.SerializedName
import tiers.ServiceLevel

/**
 * The auto flag selects the extra eligibility checks and suppresses error events and toasts on
 * failure; guid and linked go to every helperSet lookup and into each posted event.
 */
class SmartTagUtil(private val auto: Boolean, private val guid: String?, private val linked: Boolean) {

    private val logger = TaggedLogger.forClass(SmartTagUtil::class.java)
    /**
     * Captured once at construction and used for note lookups, the auth header and the service
     * URL; isFreeTrialExhausted reads the account through ServiceLocator again instead.
     */
    private val account = ServiceLocator.accountManager().account

    /**
     * handleResponse compares CommonResponse.code, a plain integer, against these codes rather
     * than using the deserialized commonCode field.
     */
    @Keep
    enum class CommonCode(var code: Int) {
        NONE(0),
        SUCCESS(200),
        DATA_REQUIRE(10001),
        INVALID_AUTH(10003),
        EXCEPTION(10010),
        TAG_EMPTY(10020),
        TAG_LAB_SERVICE_ERROR(10021),
        CONTENT_TOO_SHORT(10022),
        EXCEED_AST_LIMIT(10023)
    }

    @Keep
    enum class TagType(var code: Int) {
        UNKNONWN_TAG_TYPE(0),
        LABEL(1),
        KEYWORD(2)
    }

    @Keep
    class CommonResponse {
        @SerializedName("code")
        var code: Int = 0

        @SerializedName("commonCode")
        var commonCode: CommonCode? = null

        @SerializedName("message")
        var message: String? = null
    }

    @Keep
    class AutoTag : Comparable<AutoTag?> {

        @SerializedName("content")
        var content: String? = null

        @SerializedName("score")
        var score: Double = 0.0

        @SerializedName("type")
        var type: TagType? = null

        /**
         * Orders by descending score, so scores 0.9 and 0.4 sort as 0.9 first; a null other yields
         * -1, placing this tag ahead of it.
         */
        override fun compareTo(other: AutoTag?): Int {
            other ?: return -1
            return other.score.compareTo(this.score)
        }

    }

    @Keep
    class SmartTag {

        @SerializedName("commonResponse")
        var commonResponse: CommonResponse? = null

        @SerializedName("autoTags")
        var autoTags: MutableList<AutoTag>? = null
    }


    @Keep
    class SmartTagSource {
        var noteGuid: String? = null
        var title: String? = null
        var content: String? = null
        var sourceType: Int = 2
    }

    @Keep
    class SmartTagEvent {
        var guid: String? = null
        var reachLimit = false
        var error = false
        var auto: Boolean = false
    }

    /**
     * Every event carries this instance's auto flag and guid so subscribers can tell which note
     * and which kind of request it concerns; reachLimit is set only for EXCEED_AST_LIMIT.
     */
    private fun postEvent(reachLimit: Boolean, error: Boolean) {
        val event = SmartTagEvent()
        event.auto = auto
        event.guid = guid
        event.reachLimit = reachLimit
        event.error = error
        EventBus.getInstance().post(event)
    }

    /**
     * A null or empty tag list does nothing, so no event is posted. Saving runs on the computation
     * scheduler, and with no observeOn the success event is posted from that thread; any error
     * becomes false, which posts nothing.
     */
    private fun saveAutoTagsAsync(smartTag: SmartTag) {
        val autoTags = smartTag.autoTags
        if (autoTags.isNullOrEmpty()) {
        } else {
            Single.just(autoTags)
                .map { tags -> saveAutoTags(this@SmartTagUtil, tags) }
                .subscribeOn(RxSchedulers.computationScheduler())
                .onErrorReturnItem(false)
                .subscribe({ result ->
                    if (result) {
                        postEvent(false, false)
                    }
                }, Functions.ON_ERROR_MISSING)
        }
    }

    /**
     * Exhausted only when all three hold: not an AI member, an aiLevel at or below BASIC, and a
     * stored counter at or above the configured maximum (default 3). For example, counter 3 with
     * maximum 3 gives true. Only the auto path consults this.
     */
    fun isFreeTrialExhausted(): Boolean {
        return (!ServiceLocator.accountManager().account.accountInfo.isAiMember()
                && ServiceLocator.accountManager().account.accountInfo.aiLevel.value <= ServiceLevel.BASIC.value)
                && PreferenceUtils.getInt(Evernote.getAppContext(), "smart_tag_freetrial_count", 0) >= ConfigManager.getInstance()
                .getConfig("smart_tag_request_max_count", 3)
    }

    /**
     * generate auto tags
     * @return true is start generate smart tag, false means don't achieve the condition.
     */
    fun generateAutoTags(): Boolean {
        var meetCondition = false
        if (auto) {  //auto triggered do some extra checking.
            meetCondition = when {
                // Tags already stored for this note: posts a success event so listeners can use
                // them, and sends no request.
                PreferenceUtils.hasSavedTags(guid) -> {
                    postEvent(false, false)
                    false
                }
                isFreeTrialExhausted() -> {
                    false
                }
                else -> {
                    var noteEnml: String? = null
                    var summary: String? = null
                    // A failed lookup leaves the value null and is only logged.
                    try {
                        noteEnml = account.helperSet.getNoteEnml(guid, linked)
                        summary = account.helperSet.getNoteSummary(guid, linked)
                    } catch (e: Exception) {
                        logger.debugWithThrowable("SmartTagUtil isClipperNote():: got an exception $e", null)
                    }
                    // A clipper note or a non-empty summary qualifies regardless of length.
                    if (ClipperNoteDetector.Companion.isClipperNote(noteEnml) || !TextUtils.isEmpty(summary)) {
                        true
                    } else {
                        var contentLength = 0L
                        try {
                            contentLength = account.helperSet.getContentLength(guid, linked)
                        } catch (e: Exception) {
                            logger.debugWithThrowable("SmartTagUtil checkContentLength():: got an exception $e", null)
                        }
                        // Otherwise the content must be at least 500 long; 499 fails, and a failed
                        // lookup leaves 0, which also fails.
                        contentLength >= 500L
                    }
                }
            }
        } else {
            // Requests with auto false skip every check, including trial exhaustion.
            meetCondition = true
        }

        if (!meetCondition) {
            logger.debugWithThrowable("SmartTagUtil auto generate smart tag don't mean to the condition, abort.", null)
            return false //quick return
        }

        //if network is unavailable, show a message to user.
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ToastUtils.showLong(R.string.network_is_unreachable)
            return false
        }

        // Counted before sending, whatever the response turns out to be. A counter of 2 becomes 3,
        // which blocks later auto requests when the maximum is 3 and aiLevel is at most BASIC.
        if (!account.accountInfo.isAiMember()) {
            PreferenceUtils.putInt(Evernote.getAppContext(), "smart_tag_freetrial_count",
                PreferenceUtils.getInt(Evernote.getAppContext(), "smart_tag_freetrial_count", 0) + 1)
        }

        //http request.
        val request = HttpClient.getInstance().newRequest()
        request.addHeader("auth", account.authToken)

        val smartTagSource = SmartTagSource()
        smartTagSource.noteGuid = guid
        try {
            // A missing title stays null; Gson omits null fields by default.
            smartTagSource.title = account.helperSet.getNoteTitle(guid, linked)
        } catch (e: Exception) {
            logger.debugWithThrowable("SmartTagUtil getNoteTitleByGuid():: got an exception $e", null)
        }
        try {
            smartTagSource.content = account.helperSet.getNoteEnml(guid, linked)
        } catch (e: Exception) {
            logger.debugWithThrowable("SmartTagUtil generateEnmlContent():: got an exception $e", null)
        }
        smartTagSource.sourceType = 2

        request.setBody(Gson().toJson(smartTagSource, SmartTagSource::class.java))
        request.json(true)
        request.url("${account.accountInfo.serviceUrl}/third/ast/generic/tag/generateAutoTags")
        // The result arrives later through these callbacks, and the method returns true as soon as
        // the request is issued.
        request.execute(object : ResponseCallback() {
            override fun onFailure(resultCode: Int, msg: String?) {
                logger.debugWithThrowable(
                    "SmartTagUtil generate smart tag failed, statusCode=" + resultCode + ", msg=" + msg + ",guid=" + guid + ", isLinked=" + linked + ".",
                    null)
                // Auto-triggered failures are only logged.
                if (!auto) {
                    postEvent(false, true)
                }
            }

            override fun onSuccess(resultCode: Int, httpResponse: String?) {
                // An empty body is only logged and posts no event, so a listener waiting on a
                // request with auto false hears nothing.
                if (!httpResponse.isNullOrEmpty()) {
                    handleResponse(httpResponse)
                } else {
                    logger.debugWithThrowable(
                        "SmartTagUtil generate smart tag got empty result, statusCode=" + resultCode + ",guid=" + guid + ", isLinked=" + linked + ".",
                        null)
                }
            }
        })
        return true
    }

    private fun handleResponse(httpResponse: String?) {
        logger.debugWithThrowable(
            "SmartTagUtil generate smart tag result, response=" + httpResponse + ",guid=" + guid + ", isLinked=" + linked + ".",
            null)
        try {
            // A null parse result or a missing commonResponse does nothing; a parse exception is
            // caught below and only logged.
            val smartTag = Gson().fromJson(httpResponse, SmartTagUtil.SmartTag::class.java)
            smartTag?.let {
                smartTag.commonResponse?.let {
                    val commonResponse = smartTag.commonResponse
                    // Compares the code inside the body (200), which is separate from the HTTP
                    // result code passed to onSuccess.
                    if (commonResponse?.code == CommonCode.SUCCESS.code) {
                        saveAutoTagsAsync(smartTag)
                    } else if (!auto) {
                        // Reached only when auto is false; EXCEED_AST_LIMIT is the one case that
                        // sets reachLimit and shows no toast here.
                        when (commonResponse!!.code) {
                            CommonCode.EXCEED_AST_LIMIT.code -> {
                                postEvent(true, true)
                            }
                            CommonCode.TAG_EMPTY.code -> {
                                ToastUtils.showLong(R.string.smart_tag_empty_result)
                                postEvent(false, true)
                            }
                            CommonCode.CONTENT_TOO_SHORT.code -> {
                                ToastUtils.showLong(R.string.smart_tag_failed_short_length)
                                postEvent(false, true)
                            }
                            else -> {
                                ToastUtils.showLong(R.string.smart_tag_no_available_result)
                                postEvent(false, true)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            logger.debugWithThrowable("SmartTagUtil generate smart tag got an exception $e", null)
        }
    }

    /**
     * Static entry points that take the instance explicitly, callable from Java through JvmStatic.
     */
    companion object Static {
        @JvmStatic
        fun saveAutoTags(util: SmartTagUtil, autoTags: List<AutoTag?>): Boolean {
            // Null entries are skipped, but a tag whose content is null is still added.
            val autoTagStrings: MutableList<String?> = ArrayList<String?>()
            for (autoTag in autoTags) {
                autoTag?.let {
                    autoTagStrings.add(autoTag.content)
                }
            }
            PreferenceUtils.saveTags(Evernote.getAppContext(), util.guid, autoTagStrings)
            // Returns true unconditionally, so saveAutoTagsAsync posts its success event whenever
            // saveTags does not throw.
            return true
        }

        @JvmStatic
        fun onTagsSaved(util: SmartTagUtil, saved: Boolean) {
            // Posts the same success event as saveAutoTagsAsync, but only when saved is true.
            if (saved) {
                util.postEvent(false, false)
            }
        }
    }
}
