/*
 * Bind button of the relation dialog: reports the relation account type through onProgress, then
 * dismisses.
 */
package com.obnevio.discoveryinxiang.college.dialog

import android.view.View

internal class RelationBindListener(private val dialog: EverHubCollegeRelationDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // With no stored result the tap does nothing, and the sheet stays open.
        EverHubCollegeRelationDialog.getLoginResult(dialog)?.let {
            EverHubCollegeRelationDialog.getCallback(dialog)?.onProgress(it.getAvailableRelationAccountType())
            dialog.dismiss()
        }
    }
}
