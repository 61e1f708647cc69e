package com.obnevio.bindmobile.fragment

import androidx.lifecycle.Observer

/**
 * On a successful bind, hands the bound number to the presenter (which goes on to what the bind
 * was for) and closes the dialog. A failed bind leaves the form open; its error comes separately.
 */
internal class BindSuccessObserver(private val fragment: BindMobileFragment) : Observer<Boolean> {
    override fun onChanged(success: Boolean?) {
        if (success == true) {
            val mobile = fragment.binding?.mobile?.text?.toString()?.trim()
            if (fragment.isDialogMode) {
                fragment.dismiss()
            }
            fragment.presenter?.cancelRequest(mobile ?: "")
        }
    }
}
