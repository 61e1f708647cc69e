/*
 * Handles the result of the SMS code request. On success it starts the resend countdown and moves
 * the keyboard to the code field. On failure it re-enables sendCode so the user can try again, and
 * a null value changes nothing.
 */
package com.obnevio.bindmobile.fragment

import android.util.Log
import androidx.lifecycle.Observer
import logging.Logger2

internal class SmsStatusObserver(val fragment: BindMobileFragment) :
    Observer<Boolean> {
    override fun onChanged(status: Boolean?) {
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(
                Log.INFO, null, null,
                (
                    "Mobile_Bind: " + fragment.logTag + " initObserver mGetSMSVerifyCodeStatus status=" +
                        status
                    )
            )
        }
        if (status == true) {
            BindMobileFragment.startCountDown(fragment)
            fragment.binding?.smsCode?.post(FocusKeyboardRunnable(this))
        } else if (status == false) {
            fragment.binding?.sendCode?.isEnabled = true
        }
    }
}
