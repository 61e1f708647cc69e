/*
 * Receives the offer request's HTTP result, parses a successful JSON body into a
 * WinbackOfferResponse with Gson and passes it to CalvafenOfferManager, which may show the offer
 * dialog; failures are only logged.
 */
package app.calvafen

import android.util.Log
import app.download.ResponseCallback
import com.evernote.ui.winback.WinbackOfferResponse
import com.google.gson.Gson
import logging.Logger2 as Logger

/**
 * Calvafen offer
 *
 */
class CalvafenOfferCallback internal constructor() : ResponseCallback() {

    override fun onFailure(statusCode: Int, reasonPhrase: String?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "CalvafenOfferController onFailure : $reasonPhrase")
        }
    }

    override fun onSuccess(statusCode: Int, responseBody: String?) {
        // Only a 200 status with a non-empty body is parsed; a parse or handling exception is
        // caught and logged instead of propagating.
        if (statusCode == 200 && responseBody != null && responseBody.isNotEmpty()) {
            runCatching {
                val response =
                    Gson().fromJson(responseBody, WinbackOfferResponse::class.java)
                CalvafenOfferManager.handleResponse(response)
            }.onFailure {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "CalvafenOfferController onFailure : $it")
                }
            }
        }
    }
}
