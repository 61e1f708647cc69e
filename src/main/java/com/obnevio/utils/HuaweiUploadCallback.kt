/*
 * Logs the outcome of the attribution upload at log level 3: the HTTP status code when a response
 * arrives, or the exception message on failure. The response is closed after logging to release
 * its connection.
 */
package com.obnevio.utils

import logging.Logger2
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class HuaweiUploadCallback : Callback {
    override fun onResponse(call: Call, response: Response) {
        val logger = Logger2.instance
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "HuaWeiAttributionUtils uploadToServer onResponse : " + response.code())
        }
        response.close()
    }

    override fun onFailure(call: Call, e: IOException) {
        val logger = Logger2.instance
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "HuaWeiAttributionUtils uploadToServer onFailure : ${e.message}")
        }
    }
}
