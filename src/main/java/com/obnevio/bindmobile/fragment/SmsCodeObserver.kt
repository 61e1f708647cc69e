package com.obnevio.bindmobile.fragment

import androidx.lifecycle.Observer

/** Fills in the SMS code when the service hands it back with the send result. */
internal class SmsCodeObserver(private val fragment: BindMobileFragment) : Observer<String> {
    override fun onChanged(code: String?) {
        if (!code.isNullOrEmpty()) {
            fragment.binding?.smsCode?.setText(code)
        }
    }
}
