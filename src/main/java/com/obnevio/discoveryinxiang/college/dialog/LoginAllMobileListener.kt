/*
 * Mobile login choice: signals the host through onStop when a callback is set, then dismisses.
 */
package com.obnevio.discoveryinxiang.college.dialog

import android.view.View

internal class LoginAllMobileListener(private val dialog: EverHubCollegeLoginAllDialog) :
        View.OnClickListener {
    override fun onClick(v: View?) {
        EverHubCollegeLoginAllDialog.getCallback(dialog)?.onStop()
        dialog.dismiss()
    }
}
