package com.evernote.util

import com.evernote.android.edam.EDAMHashUtil
import com.evernote.thrift.transport.TTransportException
import okhttp3.FormBody
import okhttp3.Request
import java.io.IOException

/**
 * Calls of the account service about the user's mobile number. The checks ask the service whether an account
 * signs in with the number (CheckLoginStatus, as the phone sign-in asks): 200 when none does, so the number can be
 * bound, 409 when one does; a failed request throws, and callers treat it as no result.
 */
object MobileNumberService {

    /** Adds the request signature, as the service checks it, to the request headers. */
    @JvmStatic
    fun addSignature(request: Request.Builder, sig: String) {
        request.addHeader("sig", sig)
    }

    /** The registration status code of [mobile] for the user [userId]. */
    @JvmStatic
    @Throws(TTransportException::class, IOException::class)
    fun getRegistrationStatus(userId: Long, mobile: String): Int = registrationStatus(mobile)

    /** The service's result code for binding [mobile] to the account of [authToken]. */
    @JvmStatic
    @Throws(TTransportException::class, IOException::class)
    fun checkMobile(authToken: String?, mobile: String): Int = registrationStatus(mobile)

    private fun registrationStatus(mobile: String): Int {
        val request = HttpUtil.newRequest(ServiceLocator.accountManager().account.info().serviceUrl + "/CheckLoginStatus.action")
        addSignature(request, EDAMHashUtil.bytesToHex(EDAMHashUtil.hash("username=$mobile")))
        request.method("POST", FormBody.Builder().add("username", mobile).build())
        val status = HttpUtil.executeForJson(request.build()).optString("loginStatus")
        return if (status == "PASSWORD") 409 else 200
    }
}
