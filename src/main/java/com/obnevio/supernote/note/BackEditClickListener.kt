/*
 * Records the click_backedit unresolved event, hides the comment bottom sheet, and brings the
 * formatting bar back only when a selection is still pending.
 */
package com.obnevio.supernote.note

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BackEditClickListener(
    private val fragment: SuperNoteFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        SuperNoteFragment.getCommentViewModelOf(fragment).trackUnresolvedEvent("click_backedit")
        fragment.commentBottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        if (fragment.pendingSelection) {
            fragment.restoreFormattingBar()
        }
    }
}
