package com.obnevio.bindmobile.fragment

import androidx.lifecycle.Observer

/** Shows the message for the error code of a failed bind. */
internal class BindErrorObserver(private val fragment: BindMobileFragment) : Observer<String> {
    override fun onChanged(errorCode: String?) {
        BindMobileFragment.handleBindError(fragment, errorCode)
    }
}
