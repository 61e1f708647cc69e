/*
 * Switches account from the already-bound dialog: calls the host's onStart if a callback is set,
 * then dismisses.
 */
package com.obnevio.discoveryinxiang.college.dialog

import android.view.View

internal class HadBindOtherAccountListener(private val dialog: EverHubCollegeHadBindOtherAccountDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        EverHubCollegeHadBindOtherAccountDialog.getCallback(dialog)?.onStart()
        dialog.dismiss()
    }
}
