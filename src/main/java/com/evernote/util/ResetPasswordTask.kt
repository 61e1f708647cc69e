package com.evernote.util

import android.text.TextUtils
import com.evernote.android.edam.EDAMHashUtil
import com.evernote.ui.helper.ServiceHostProvider
import okhttp3.FormBody
import org.json.JSONObject
import java.util.concurrent.Callable

/**
 * Creates the account of [mobileNumber] with [password] (or sets a new password on it when [shouldResetOldAuth]),
 * proved by the one-time password of session [sessionId]. Written like the other phone calls; a failed request gives
 * an empty JSONObject.
 */
class ResetPasswordTask(
    private val mobileNumber: String,
    private val sessionId: String?,
    private val otp: String?,
    private val shouldResetOldAuth: Boolean,
    private val password: String?
) : Callable<JSONObject> {

    override fun call(): JSONObject {
        val shard: String = if (ServiceLocator.accountManager().isLoggedIn())
            ServiceLocator.accountManager().account.info().serviceUrl
        else
            com.evernote.client.EvernoteService.getUrlPrefix() + ServiceHostProvider.getInstance().host
        val request = HttpUtil.newRequest("$shard/CreateAccountWithPhone.action")
        val session = if (TextUtils.isEmpty(sessionId)) PhoneAuthUtil.getSessionId(mobileNumber) else sessionId!!
        val form = FormBody.Builder()
            .add("phoneNumber", mobileNumber)
            .add("otp", otp ?: "")
            .add("password", password ?: "")
            .add("resetOldAuth", shouldResetOldAuth.toString())
            .add("sessionId", session)
        MobileNumberService.addSignature(request, EDAMHashUtil.bytesToHex(EDAMHashUtil.hash(mobileNumber + (otp ?: "") + session)))
        request.method("POST", form.build())
        return try {
            HttpUtil.executeForJson(request.build())
        } catch (e: Exception) {
            PhoneAuthUtil.logger.errorWithThrowable("createAccountWithPhone error", e)
            JSONObject()
        }
    }
}
