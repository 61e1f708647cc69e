/*
 * Dismisses the already-bound dialog when its close icon is tapped, without touching the callback.
 */
package com.obnevio.discoveryinxiang.college.dialog

import android.view.View

internal class HadBindCloseListener(private val dialog: EverHubCollegeHadBindOtherAccountDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
