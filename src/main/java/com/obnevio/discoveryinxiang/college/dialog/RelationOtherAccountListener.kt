/*
 * Other-account choice in the relation dialog: calls the host's onStart if set, then dismisses.
 */
package com.obnevio.discoveryinxiang.college.dialog

import android.view.View

internal class RelationOtherAccountListener(private val dialog: EverHubCollegeRelationDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        EverHubCollegeRelationDialog.getCallback(dialog)?.onStart()
        dialog.dismiss()
    }
}
