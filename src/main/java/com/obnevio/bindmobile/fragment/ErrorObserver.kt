package com.obnevio.bindmobile.fragment

import androidx.lifecycle.Observer

/** Shows an error message given by its string resource. */
internal class ErrorObserver(private val fragment: BindMobileFragment) : Observer<Int> {
    override fun onChanged(messageRes: Int?) {
        if (messageRes != null && messageRes != 0) {
            BindMobileFragment.showErrorFor(fragment, fragment.getString(messageRes))
        }
    }
}
