/*
 * Turns the summary service's HTTP response into one SummaryGenerator.Callback outcome. A 200
 * status with a non-empty body is parsed as JSON. Only a commonResponse code of 200 leads to the
 * summary, which SummaryEmitter emits and SnippetUpdateSubscriber applies to the note. Other paths
 * call onFailure with a message string.
 */
package com.obnevio.clipper

import android.text.TextUtils
import app.download.ResponseCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.info
import org.json.JSONObject

class AbstractRequestCallback(
    private val callback: SummaryGenerator.Callback?,
    private val noteGuid: String
) : ResponseCallback() {
    override fun onSuccess(statusCode: Int, response: String?) {
        if (!TextUtils.isEmpty(response) && statusCode == 200) {
            try {
                val jsonResponse = JSONObject(response)
                val commonJson: JSONObject? = jsonResponse.optJSONObject("commonResponse")
                commonJson?.let {
                    // A missing code counts as failure. The message is msg when it is present,
                    // otherwise "unknown".
                    if (it.has("code") && it.optInt("code") == 200) {
                        val summary = jsonResponse.optString("summaryInfo")
                        // This work runs on the computation scheduler and its results come back on
                        // the main thread. A true value calls onSuccess, a false value calls
                        // neither method, and an error calls onFailure.
                        Observable.create(SummaryEmitter(summary)).flatMap {
                            Observable.create(SnippetUpdateSubscriber(noteGuid, it))
                        }.subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext {
                                SummaryGenerator.info { it.toString() }
                                if (it) callback?.onSuccess()
                            }
                            .doOnError {
                                callback?.onFailure(it.toString())
                            }
                            .subscribe({}, {})
                    } else {
                        if (it.has("msg")) {
                            val errorMsg = it.opt("msg").toString()
                            callback?.onFailure(errorMsg)
                        } else {
                            callback?.onFailure("unknown")
                        }
                    }
                } ?: callback?.onFailure("{note_abstract_generator_}json_parser_")

            } catch (ex: Exception) {
                // Failure messages are a fixed prefix plus detail; a JSON parse error appends the
                // exception text.
                callback?.onFailure("{note_abstract_generator_}json_parser_$ex")
            }
        } else {
            callback?.onFailure("{note_abstract_generator_}http_error_$statusCode")
        }
    }

    override fun onFailure(statusCode: Int, response: String?) {
        // Status and body are appended with no separator. Example: status 500 with body "oops"
        // gives the prefix followed by http_error_500oops.
        callback?.onFailure("{note_abstract_generator_}http_error_$statusCode$response")
    }
}
