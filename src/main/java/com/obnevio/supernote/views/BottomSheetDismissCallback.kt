/*
 * Dismisses the owning SmartTableFormatDialog once its bottom sheet reaches the hidden state;
 * slide progress is ignored.
 */
package com.obnevio.supernote.views

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetDismissCallback(private val dialog: SmartTableFormatDialog) :
    BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            dialog.dismiss()
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
}
