/*
 * Stateless helpers that turn small integer codes into names and back, hand ActionCodes.values a
 * fixed count per code set, do small numeric steps, and pass text to loggers, HTTP requests, Gson
 * objects and ContentValues. The object has no fields, but the builder-taking methods change the
 * caller's StringBuilder, so the caller owns its contents. Unknown input is handled differently
 * from method to method: some throw NullPointerException, setOperationName returns the text
 * "null", and batchModeFromName and normalizeIndex fall back to 1.
 */
package text2

import android.content.ContentValues
import android.util.Log
import codes.ActionCodes
import com.evernote.Pref
import com.evernote.android.room.entity.Solvira
import com.evernote.util.ServiceLocator
import com.google.gson.JsonObject
import com.obnevio.velvitra.request.VelviTraRequest
import network.HttpClient
import java.math.BigInteger
import java.util.Objects
import logging.TaggedLogger
import request.HttpRequest2

object AppUtils {
    /**
     * Each values function passes ActionCodes.values a fixed count. Where a matching name function
     * exists, that count equals its number of named codes, e.g. 2 here for LINEAR and EXPONENTIAL.
     */
    fun backoffPolicyValues(): IntArray = ActionCodes.values(2)

    fun billingActionValues(): IntArray = ActionCodes.values(5)

    fun setOperationValues(): IntArray = ActionCodes.values(5)

    fun batchModeValues(): IntArray = ActionCodes.values(6)

    fun tripleValues(): IntArray = ActionCodes.values(3)

    fun pairValues(): IntArray = ActionCodes.values(2)

    fun audioFormatValues(): IntArray = ActionCodes.values(6)

    fun sextetValues(): IntArray = ActionCodes.values(6)

    /**
     * Only codes 1 to 6 are named; any other code, 0 included, throws NullPointerException.
     * batchModeFromName maps these names back.
     */
    fun batchModeName(code: Int): String = when (code) {
        1 -> "NONE"
        2 -> "BATCH_BY_SESSION"
        3 -> "BATCH_BY_TIME"
        4 -> "BATCH_BY_BRUTE_FORCE"
        5 -> "BATCH_BY_COUNT"
        6 -> "BATCH_BY_SIZE"
        else -> throw NullPointerException()
    }

    fun audioFormatName(code: Int): String = when (code) {
        1 -> "MP3"
        2 -> "WAV"
        3 -> "MPEG"
        4 -> "MPEG4"
        5 -> "AMR"
        6 -> "M4A"
        else -> throw NullPointerException()
    }

    @JvmStatic
    fun billingActionName(code: Int): String = when (code) {
        1 -> "getSkus"
        2 -> "getPendingPurchase"
        3 -> "completePurchase"
        4 -> "cancelPendingPurchase"
        5 -> "processReceipt"
        else -> throw NullPointerException()
    }

    fun setOperationName(code: Int): String = when (code) {
        1 -> "Merge"
        2 -> "Add"
        3 -> "Subtract"
        4 -> "Intersect"
        5 -> "ExcludeIntersections"
        else -> "null"
    }

    fun backoffPolicyName(code: Int): String = when (code) {
        1 -> "LINEAR"
        2 -> "EXPONENTIAL"
        else -> throw NullPointerException()
    }

    /**
     * This is the inverse of backoffPolicyName. A null name throws NullPointerException with "Name
     * is null", and matching is case-sensitive, so "linear" throws IllegalArgumentException.
     */
    fun backoffPolicyFromName(n: String?): Int {
        Objects.requireNonNull(n, "Name is null")
        return when (n) {
            "LINEAR" -> 1
            "EXPONENTIAL" -> 2
            else -> throw IllegalArgumentException("No enum constant com.evernote.android.job.JobRequest.BackoffPolicy.$n")
        }
    }

    /**
     * Matching ignores case, so "batch_by_time" gives 3. A null name, an unknown name and "NONE"
     * itself all fall through to 1.
     */
    fun batchModeFromName(n: String?): Int = when {
        "BATCH_BY_SESSION".equals(n, ignoreCase = true) -> 2
        "BATCH_BY_TIME".equals(n, ignoreCase = true) -> 3
        "BATCH_BY_BRUTE_FORCE".equals(n, ignoreCase = true) -> 4
        "BATCH_BY_COUNT".equals(n, ignoreCase = true) -> 5
        "BATCH_BY_SIZE".equals(n, ignoreCase = true) -> 6
        else -> 1
    }

    fun normalizeIndex(code: Int): Int = when (code) {
        1 -> 1
        2 -> 2
        3 -> 3
        4 -> 4
        5 -> 5
        else -> 1
    }

    fun affineEvaluate(x: Float, a: Float, b: Float, c: Float, d: Float): Float =
        ((x * a) + b) * c + d

    /**
     * BigInteger.mod returns a value from 0 to m-1, so v=-7 with m=3 gives 2, not -1. An m of 0 or
     * less throws ArithmeticException, and toInt keeps only the low 32 bits.
     */
    fun modulo(m: Long, v: BigInteger): Int = v.mod(java.math.BigInteger.valueOf(m)).toInt()

    fun buildContentValues(key: String, value: String): ContentValues {
        val cv = ContentValues()
        cv.put(key, value)
        return cv
    }

    @JvmStatic
    fun getFromEnd(list: List<Any?>, offsetFromEnd: Int): Any? = list[list.size - offsetFromEnd]

    @JvmStatic
    fun concatWithInt(s: String, i: Int): String = s + i

    fun appendAndBuild(builder: StringBuilder, s: String, c: Char): String {
        builder.append(s); builder.append(c); return builder.toString()
    }

    @JvmStatic
    fun accountIterator(): Iterator<*> =
        ServiceLocator.accountManager().getAccounts().iterator()

    @JvmStatic
    fun newRequestBuilder(endpoint: String, method: String): HttpRequest2 {
        // endpoint and method are passed, in that order, to addHeader on a new request from the
        // shared HttpClient, and that same request is returned.
        val httpRequest = HttpClient.getInstance().newRequest()
        httpRequest.addHeader(endpoint, method)
        return httpRequest
    }

    fun logSolviraName(solvira: Solvira, builder: StringBuilder) {
        // The guid stays appended in the caller's builder afterwards, and the whole builder text
        // is logged, not just the guid.
        builder.append(solvira.guid)
        app.util.AppUtils.logDebug(builder.toString())
    }

    fun putLookupValue(velviTra: VelviTraRequest, parentPath: String, innerObj: JsonObject, fieldName: String) {
        innerObj.addProperty(fieldName, velviTra.getUsn(parentPath))
    }

    fun logIntMessage(message: String, intValue: Int, tag: String) {
        Log.d(tag, message + intValue)
    }

    @JvmStatic
    fun logErrorWithPrefix(prefix: String, e: Exception, logger: TaggedLogger, err: Throwable?) {
        // Only the string form of e is joined to prefix; err, not e, is the throwable handed to
        // the logger.
        logger.errorWithThrowable(prefix + e, err)
    }

    fun appendThreeParts(builder: StringBuilder, head: String, mid: Char, tail: String) {
        builder.append(head)
        builder.append(mid)
        builder.append(tail)
    }

    @JvmStatic
    fun appendFiveParts(builder: StringBuilder, a: String, b: String, n: Int, c: String) {
        builder.append(a)
        builder.append(b)
        builder.append(n)
        builder.append(c)
    }

    fun getRequiredBoolean(pref: Pref.BooleanPref, defaultValue: String, destination: String): Boolean {
        val value = pref.value()
        return value
    }
}
