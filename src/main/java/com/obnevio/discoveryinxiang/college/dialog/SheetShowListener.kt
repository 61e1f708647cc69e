/*
 * Makes the bottom sheet container transparent once the dialog shows, so the default sheet
 * background is not drawn behind the content.
 */
package com.obnevio.discoveryinxiang.college.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import com.obnevio.eldaren.R

internal class SheetShowListener(private val dialog: Dialog) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        // The safe call skips the change when no view with that id is found.
        dialog.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
    }
}
