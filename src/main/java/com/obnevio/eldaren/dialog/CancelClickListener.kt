/*
 * Handles a cancel click on the clip editor dialog by logging a "cancel" tracking event and then
 * dismissing the dialog.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import com.obnevio.eldaren.util.EldarenTracker

/**
 * 取消
 */
internal class CancelClickListener(
        private val dialog: CollectionClipEditorController.InnerDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        EldarenTracker.trackClipperAppOut("cancel")
        dialog.dismiss()
    }

}
