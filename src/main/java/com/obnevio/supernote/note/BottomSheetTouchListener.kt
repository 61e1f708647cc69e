/*
 * Any touch on the attached view hides the comment bottom sheet, and returning false leaves the
 * event unconsumed for normal handling.
 */
package com.obnevio.supernote.note

import android.view.MotionEvent
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class BottomSheetTouchListener(private val fragment: SuperNoteFragment) :
    View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent) =
        false.also {
            fragment.commentBottomSheetBehavior?.state =
                BottomSheetBehavior.STATE_HIDDEN
        }
}
