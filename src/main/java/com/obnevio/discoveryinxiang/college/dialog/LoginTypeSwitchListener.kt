/*
 * Sends the bound account type to the host's onProgress, then dismisses the login-type dialog.
 */
package com.obnevio.discoveryinxiang.college.dialog

import android.view.View

internal class LoginTypeSwitchListener(private val dialog: EverHubCollegeLoginTypeDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        val result = EverHubCollegeLoginTypeDialog.getLoginResult(dialog)
        // This is the same type that chose the WeChat or mobile labels, for example 1 for WeChat.
        EverHubCollegeLoginTypeDialog.getCallback(dialog)?.onProgress(result!!.getAvailableRelationAccountType())
        dialog.dismiss()
    }
}
