package com.obnevio.bindmobile.fragment

import androidx.lifecycle.Observer

/** Shows the progress bar while a bind request runs. */
internal class BindingProgressObserver(private val fragment: BindMobileFragment) : Observer<Boolean> {
    override fun onChanged(inProgress: Boolean?) {
        if (inProgress == true) {
            BindMobileFragment.showLoading(fragment)
        } else {
            BindMobileFragment.hideLoading(fragment)
        }
    }
}
