/*
 * Base bottom sheet for the college dialogs, which supply only their own layout and click
 * handling. When the dialog is shown, a listener clears the sheet background. In onStart the
 * content's parent is stretched to full height, and the sheet behavior is forced open with no peek
 * height.
 */
package com.obnevio.discoveryinxiang.college.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.eldaren.R
import logging.Logger2 as Logger

/**
 * 常青藤课堂底部弹窗基类
 */
open class EverHubCollegeBaseDialog : BottomSheetDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Styling waits for the show listener, which finds the sheet container by id at show time.
        dialog.setOnShowListener(SheetShowListener(dialog))
        return dialog
    }


    override fun onStart() {
        super.onStart()
        // requireView() throws unless onCreateView returned a view, and every subclass inflates
        // one there.
        requireView().parent.let {
            if (it is ViewGroup) {
                // Making the parent match its own parent lets the sheet cover the full window
                // height, not just the content's height.
                it.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                try {
                    val bottomSheet = (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
                    // A failed cast or a missing sheet view ends up in the catch below and is only
                    // logged; the height change above still applies.
                    BottomSheetBehavior.from(bottomSheet!!).apply {
                        state = BottomSheetBehavior.STATE_EXPANDED
                        // Opening expanded with a peek height of 0 leaves no partly visible
                        // collapsed height.
                        peekHeight = 0
                    }
                } catch (e: Exception) {
                    // The message is built only when the logger reports that this level is
                    // enabled.
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, e, "[EVER_PIN] - " + "error:${e.message}")
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
