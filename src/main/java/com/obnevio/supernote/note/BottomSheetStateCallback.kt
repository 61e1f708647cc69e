/*
 * Keeps the comment bottom bar in step with the sheet. Any state other than hidden hides the
 * keyboard through the formatting bar, and it shows the bottom bar only in comment mode; the
 * hidden state removes the bar.
 */
package com.obnevio.supernote.note

import android.view.View
import com.evernote.util.InputMethodHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class BottomSheetStateCallback(private val fragment: SuperNoteFragment) :
    BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState != BottomSheetBehavior.STATE_HIDDEN) {
            fragment.formattingBar?.let { InputMethodHelper.hideKeyboard(it) }
            if (fragment.isCommentModeOn()) {
                fragment.commentBottomBar?.visibility = View.VISIBLE
            }
        } else {
            fragment.commentBottomBar?.visibility = View.GONE
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
}
