/*
 * Supports phone-number sign-in and sign-up: it validates numbers, reads identity statuses from a
 * LoginInfo, checks passwords and builds signed POST requests that run only when the returned
 * Single is subscribed. sendOneTimePassword stores the server's sessionId per number in a shared
 * map, and bindMobileNumber reads it back. For a given number, the OTP request therefore has to
 * complete before binding, or the binding is sent with an empty sessionId. Both request builders
 * pick the base URL the same way and fall back to an empty JSONObject when the call throws.
 */
package com.evernote.util

import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import broadcast.Broadcaster
import com.evernote.Evernote
import com.evernote.android.edam.EDAMHashUtil
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsFormatterType
import com.evernote.client.tracker.Tracker
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.helper.ServiceHostProvider
import com.obnevio.eldaren.R
import component.ComponentRegistry
import userstore.LoginInfo
import userstore.IdentityStatus
import io.reactivex.internal.operators.single.SingleFromCallable
import logging.TaggedLogger
import okhttp3.FormBody
import org.json.JSONObject
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.Single
import java.util.concurrent.Callable

object PhoneAuthUtil {

    @JvmField
    val logger = TaggedLogger.forName(PhoneAuthUtil::class.java.simpleName)

    /**
     * Keyed by phone number and written only through putSessionId; a newer session for the same
     * number replaces the older one.
     */
    private val sessionIdsByPhone: HashMap<String, String> = HashMap()
    /**
     * Assigned in checkPasswordAndShowError just before it formats a message.
     */
    private lateinit var pluralFormatter: PluralFormatter
    /**
     * Sent as the "status" extra by sendPasswordResetResult.
     */
    const val STATUS_OK = 0

    @JvmStatic
    fun isValidPhoneNumber(phoneNumber: String?): Boolean {
        // Null or empty input returns false here, so the !! below is never reached with null.
        if (TextUtils.isEmpty(phoneNumber)) {
            return false
        }
        // Requires exactly 11 characters: a three-character prefix from the listed ranges followed
        // by 8 digits. For example, "13812345678" matches as 138 plus 12345678, while
        // "15412345678" fails because 15 may not be followed by 4.
        return phoneNumber!!.matches(Regex("^((13[0-9])|(14[5,7,9])|(15[^4])|16[6]|(18[0-9])|"
                + "(17[0,1,3,5,6,7,8]|19[189]))\\d{8}$"))
    }

    @JvmStatic
    fun isPhoneNotFound(response: LoginInfo): Boolean {
        // Each link is null-checked before the status compare, so a response without identity info
        // returns false instead of throwing.
        return response.getIdentityInfo() != null && response.getIdentityInfo().getIdentity() != null && response.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE
    }

    @JvmStatic
    fun isPhoneNotFoundTwoFactorInUse(response: LoginInfo): Boolean {
        // Same null-guarded chain as isPhoneNotFound, but it matches
        // NOT_FOUND_PHONE_TWO_FACTOR_IN_USE.
        return response.getIdentityInfo() != null
                && response.getIdentityInfo().getIdentity() != null
                && response.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE_TWO_FACTOR_IN_USE
    }

    @JvmStatic
    fun bindMobileNumber(
            phoneNumber: String,
            otp: String
            ): Single<JSONObject> {
        // The Callable runs only on subscription, so the network call happens on whatever
        // scheduler the subscriber chooses.
        val job = Callable<JSONObject> {
            var bindMobileResult = JSONObject()
            // A logged-in account posts to its own service URL; otherwise the URL prefix is joined
            // with the configured service host.
            val shard: String = if (ServiceLocator.accountManager().isLoggedIn())
                ServiceLocator.accountManager().account.info().serviceUrl
            else
                com.evernote.client.EvernoteService.getUrlPrefix() + ServiceHostProvider.getInstance().host
            val request = HttpUtil.newRequest("$shard/BindPhoneNumberJSON.action")
            val formBuild = FormBody.Builder()
            formBuild.add("phoneNumber", phoneNumber)
            formBuild.add("otp", otp)
            // Comes from an earlier sendOneTimePassword for this number, or is "" when none was
            // stored.
            val sessionId = getSessionId(phoneNumber)
            formBuild.add("sessionId", sessionId)
            // The pieces are joined with no separators before hashing, so phone "13812345678", otp
            // "1234" and session "s1" hash "138123456781234s1". The hex digest goes both into the
            // form and into addSignature.
            val stringForSig = phoneNumber + otp + sessionId
            val sig = EDAMHashUtil.bytesToHex(EDAMHashUtil.hash(stringForSig))
            formBuild.add("sig", sig)
            val authTok = ServiceLocator.accountManager().account.info().authToken
            // The auth cookie is added only when the account has a non-empty token.
            if (!TextUtils.isEmpty(authTok)) {
                request.addHeader("cookie", "auth=$authTok")
            }
            MobileNumberService.addSignature(request, sig)
            request.method("POST", formBuild.build())
            // Any exception is logged and the empty JSONObject from above is returned, so the
            // Single succeeds with {} instead of erroring.
            try {
                bindMobileResult = HttpUtil.executeForJson(request.build())
            } catch (e2: Exception) {
                e2.printStackTrace()
                logger.errorWithThrowable("bindMobile error", e2)
            }
            bindMobileResult
        }


        // onAssembly applies any registered RxJava assembly hook before the Single is returned.
        return RxJavaPlugins.onAssembly(SingleFromCallable(job))
    }

    @JvmStatic
    internal fun sendPasswordResetResult(error: Int) {
        val intent = Intent()
        intent.action = "com.obnevio.action.RESET_PASSWORD_RESULT"
        intent.putExtra("status", STATUS_OK)
        intent.putExtra("error", Evernote.getAppContext().getString(error))
        Broadcaster.send(Evernote.getAppContext(), intent)
    }

    @JvmStatic
    internal fun putSessionId(
            mobileNumber: String,
            sessionId: String
            ) {
        sessionIdsByPhone[mobileNumber] = sessionId
    }

    /**
     * Returns "" when the map is empty or has no entry for the number; the size check only
     * short-circuits the lookup.
     */
    @JvmStatic
    fun getSessionId(mobileNumber: String): String =
            if (sessionIdsByPhone.size == 0) ""
            else sessionIdsByPhone[mobileNumber] ?: ""

    @JvmStatic
    fun sendOneTimePassword(
            mobileNumber: String,
            useVoiceOtp: Boolean,
            isUsername: Boolean
            ): Single<JSONObject> {
        return RxJavaPlugins.onAssembly(SingleFromCallable<JSONObject>(Callable<JSONObject>
        {
            var jObj = JSONObject()
            val shard: String = if (ServiceLocator.accountManager().isLoggedIn())
                ServiceLocator.accountManager().account.info().serviceUrl
            else
                com.evernote.client.EvernoteService.getUrlPrefix() + ServiceHostProvider.getInstance().host
            val URL = HttpUtil.newRequest("$shard/SendOneTimePassword.action")
            val formBuild = FormBody.Builder()
            formBuild.add("recipient", mobileNumber)
            // isUsername decides whether the recipient is sent as a username or a phone number.
            formBuild.add("recipientType", if (isUsername) "username" else "phonenumber")
            // The delivery channel is encoded as a field name with an empty value.
            formBuild.add(if (useVoiceOtp) "voiceotp" else "textotp", "")
            // The signed text covers only the recipient and the channel field, not recipientType;
            // number "13812345678" with text delivery signs "recipient=13812345678textotp=".
            var text = "recipient=$mobileNumber"
            text += if (useVoiceOtp) "voiceotp=" else "textotp="
            val sig = EDAMHashUtil.bytesToHex(EDAMHashUtil.hash(text))
            MobileNumberService.addSignature(URL, sig)
            URL.method("POST", formBuild.build())
            // On failure, a reset-password broadcast carrying mobile_sent_sms_fail is sent and
            // jObj stays empty, so no sessionId is stored below.
            try {
                jObj = HttpUtil.executeForJson(URL.build())
            } catch (e: Exception) {
                e.printStackTrace()
                sendPasswordResetResult(R.string.mobile_sent_sms_fail)
            }
            // optString yields "" for a missing key, which the emptiness check then skips.
            val sessionId = jObj.optString("sessionId")
            if (!TextUtils.isEmpty(sessionId)) {
                putSessionId(mobileNumber, sessionId)
            }
            // Only dev builds log the full response and toast its "c" field.
            if (ServiceLocator.features().isDevBuild) {
                logger.infoWithThrowable("send otp get:" + jObj.toString(), null)
                ToastUtils.showText("\u9a8c\u8bc1\u7801\uff1a${jObj.optString("c")}", Toast.LENGTH_LONG)
            }

            jObj
        }))
    }

    @JvmStatic
    fun verifyOneTimePassword(mobileNumber: String, otp: String): Single<*> {
        // Deferred like the other requests: the task runs when the Single is subscribed.
        return RxJavaPlugins.onAssembly(SingleFromCallable(VerifyOneTimePasswordTask(mobileNumber, otp)))
    }

    @JvmStatic
    fun createAccountWithPhone(
            mobileNumber: String,
            otp: String?,
            password: String?,
            shouldResetOldAuth: Boolean,
            sessionId: String?
            ): Single<*> {
        // ResetPasswordTask takes its arguments in a different order from this method: number,
        // sessionId, otp, the reset flag, then password.
        return RxJavaPlugins.onAssembly(SingleFromCallable(ResetPasswordTask(mobileNumber, sessionId, otp, shouldResetOldAuth, password)))
    }

    /**
     * Returns true only when checkPassword reports 1. Otherwise the chosen message is left in
     * activity.msDialogMessage for display.
     */
    @JvmStatic
    fun checkPasswordAndShowError(password: String, activity: BetterFragmentActivity): Boolean {
        var msg: String = activity.getString(R.string.invalid_password)
        // checkPassword receives both the trimmed and the raw password and returns a status code.
        val enPassword = ScreenUtils.checkPassword(password.trim { it <= ' ' }, password)
        var result = false
        val registry = ComponentRegistry.INSTANCE
        val context = Evernote.getAppContext()
        // The formatter is looked up from the component registry on every call and cached in the
        // field.
        pluralFormatter = registry.getComponent(context, PluralsFormatterType::class.java).pluralFormatter()
        // status codes returned by checkPassword; any other code keeps the generic message
        when (enPassword) {
            2 -> msg = activity.getString(R.string.password_required)
            // The limits 64 and 6 are substituted for the "N" placeholder in the plural messages.
            4 -> msg = pluralFormatter.format(R.string.plural_password_too_long, "N", 64.toString())
            3 -> msg = pluralFormatter.format(R.string.plural_password_too_short, "N", 6.toString())
            5 -> {
                val title = activity.getString(R.string.mobile_create_password_invalid) + " " + activity.getString(R.string.please_try_again)
                msg = title
                // Only code 5 also records an analytics event besides setting the message.
                Tracker.trackEvent("account_signup", "show_yx_dialog", "invalid_password", null)
            }
            1 -> result = true
        }
        // On success msDialogMessage is left untouched, so any earlier message stays there.
        if (!result) {
            activity.msDialogMessage = msg
        }
        return result
    }
}
