/*
 * Opens the keyboard on the smsCode field when SmsStatusObserver posts it after a code is sent.
 */
package com.obnevio.bindmobile.fragment

internal class FocusKeyboardRunnable(private val smsStatusObserver: SmsStatusObserver) :
    Runnable {
    override fun run() {
        BindMobileFragment.showKeyboardFor(
            smsStatusObserver.fragment,
            smsStatusObserver.fragment.binding?.smsCode
        )
    }
}
