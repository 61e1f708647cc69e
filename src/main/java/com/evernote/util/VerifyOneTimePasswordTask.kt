package com.evernote.util

import com.evernote.android.edam.EDAMHashUtil
import com.evernote.ui.helper.ServiceHostProvider
import okhttp3.FormBody
import org.json.JSONObject
import java.util.concurrent.Callable

/**
 * Checks the one-time password sent to [mobileNumber] with the server, under the session id kept by
 * PhoneAuthUtil.sendOneTimePassword. Written like the other phone calls; a failed request gives an empty JSONObject.
 */
class VerifyOneTimePasswordTask(private val mobileNumber: String, private val otp: String) : Callable<JSONObject> {

    override fun call(): JSONObject {
        val shard: String = if (ServiceLocator.accountManager().isLoggedIn())
            ServiceLocator.accountManager().account.info().serviceUrl
        else
            com.evernote.client.EvernoteService.getUrlPrefix() + ServiceHostProvider.getInstance().host
        val request = HttpUtil.newRequest("$shard/VerifyOneTimePassword.action")
        val sessionId = PhoneAuthUtil.getSessionId(mobileNumber)
        val form = FormBody.Builder()
            .add("recipient", mobileNumber)
            .add("otp", otp)
            .add("sessionId", sessionId)
        MobileNumberService.addSignature(request, EDAMHashUtil.bytesToHex(EDAMHashUtil.hash(mobileNumber + otp + sessionId)))
        request.method("POST", form.build())
        return try {
            HttpUtil.executeForJson(request.build())
        } catch (e: Exception) {
            PhoneAuthUtil.logger.errorWithThrowable("verifyOneTimePassword error", e)
            JSONObject()
        }
    }
}
