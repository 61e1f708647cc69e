package com.evernote.util

import com.evernote.thrift.transport.TTransportException
import okhttp3.Request

/**
 * Calls of the account service about the user's mobile number. No service is reachable from this
 * build, so the checks fail with a transport failure, as they would offline; callers treat a
 * thrown failure as no result.
 */
object MineObserver {

    /** Adds the request signature, as the service checks it, to the request headers. */
    @JvmStatic
    fun addSignature(request: Request.Builder, sig: String) {
        request.addHeader("sig", sig)
    }

    /** The registration status code of [mobile] for the user [userId]. */
    @JvmStatic
    @Throws(TTransportException::class)
    fun getRegistrationStatus(userId: Long, mobile: String): Int =
        throw TTransportException(TTransportException.NOT_OPEN, "No connection to the account service")

    /** The service's result code for binding [mobile] to the account of [authToken]. */
    @JvmStatic
    @Throws(TTransportException::class)
    fun checkMobile(authToken: String?, mobile: String): Int =
        throw TTransportException(TTransportException.NOT_OPEN, "No connection to the account service")
}
