package com.evernote.ui.landing

import android.os.Bundle
import android.view.View
import android.widget.TextView

/**
 * The registration page shown after a WeChat sign-in found no account: the same form, with the
 * email field reachable as [usernameView] for the landing screen to prefill and focus.
 */
class RegistrationFragmentFromWechat : RegistrationFragment<LandingActivityV7>() {

    /** The email field; null until the view exists. */
    @JvmField
    var usernameView: TextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        usernameView = emailEdit
    }
}
