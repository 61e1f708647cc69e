/*
 * Reacts to the registration check started by the sendCode button. Status 200 moves on to
 * requesting the SMS code. Status 400, 409 and any other value show a matching error and re-enable
 * sendCode so the user can retry.
 */
package com.obnevio.bindmobile.fragment

import android.util.Log
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import logging.Logger2

internal class RegistrationStatusObserver(private val fragment: BindMobileFragment) :
    Observer<Int?> {
    override fun onChanged(status: Int?) {
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(
                Log.INFO, null, null,
                (
                    "Mobile_Bind: " + fragment.logTag + " initObserver mCheckRegistrationStatus status=" +
                        status
                    )
            )
        }
        when (status) {
            // On 200, sendCode stays disabled because the SMS request is still pending;
            // SmsStatusObserver or the countdown re-enables it. If the number reads null because
            // there is no binding, the return is skipped and control falls through to re-enable
            // the button.
            200 -> {
                val mobile = fragment.binding?.mobile?.text?.toString()?.trim()
                if (mobile != null) {
                    fragment.activity?.let { activity ->
                        BindMobileFragment.viewModelOf(
                            fragment
                        ).requestSMSVerifyCode(activity, mobile)
                    }
                    return
                }
            }
            400 -> {
                BindMobileFragment.showErrorFor(fragment, fragment.getString(R.string.txt_tip_error_invalid_mobile))
            }
            409 -> {
                BindMobileFragment.showErrorFor(fragment, fragment.getString(R.string.txt_tip_error_mobile_registed))
            }
            else -> {
                BindMobileFragment.showErrorFor(
                    fragment,
                    fragment.getString(R.string.txt_tip_error_universal)
                )
            }
        }
        // Reached for every error status, so the user can send again after reading the message.
        fragment.binding?.sendCode?.isEnabled = true
    }
}
