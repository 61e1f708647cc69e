/*
 * Dismisses the login-type dialog from its close icon; no callback is invoked.
 */
package com.obnevio.discoveryinxiang.college.dialog

import android.view.View

internal class LoginTypeCloseListener(private val dialog: EverHubCollegeLoginTypeDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
