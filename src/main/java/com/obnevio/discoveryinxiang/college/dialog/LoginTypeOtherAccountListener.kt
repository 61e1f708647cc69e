/*
 * Other-account choice in the login-type dialog: calls the host's onStart if set, then dismisses.
 */
package com.obnevio.discoveryinxiang.college.dialog

import android.view.View

internal class LoginTypeOtherAccountListener(private val dialog: EverHubCollegeLoginTypeDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        EverHubCollegeLoginTypeDialog.getCallback(dialog)?.onStart()
        dialog.dismiss()
    }
}
