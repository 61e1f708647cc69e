/*
 * Reacts to a Boolean visibility signal by driving the fragment's comment bottom sheet and its
 * mask inside the fragment's lifecycle coroutine scope. Hiding closes both at once. Showing first
 * records whether the sheet helper was showing, then dismisses the keyboard and pauses, and only
 * then opens the sheet at half height and shows the mask.
 */
package com.obnevio.supernote.note

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.evernote.util.InputMethodHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.supernote.comment.viewmodel.CommentViewModel
import kotlinx.coroutines.launch
import text2.AppUtils2

internal class CommentVisibilityObserver(
        private val fragment: SuperNoteFragment,
        private val model: CommentViewModel
) : Observer<Boolean> {

    override fun onChanged(visible: Boolean) {
        fragment.lifecycleScope.launch {
            // Without a bottom sheet behavior nothing happens, not even the mask change.
            val commentBottomSheet = fragment.commentBottomSheetBehavior ?: return@launch
            if (!visible) {
                commentBottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
                fragment.commentBottomMask?.visibility = View.GONE
                return@launch
            }
            // Defaults to true when there is no sheet helper.
            fragment.pendingSelection = fragment.sheetHelper?.isShowing() ?: true
            fragment.formattingBar?.let { formattingBar ->
                fragment.sheetHelper?.also {
                    InputMethodHelper.hideKeyboardSuspend(it, formattingBar)
                }
                // The 200 pause runs whenever a formatting bar exists, even when no keyboard hide
                // was requested.
                AppUtils2.delay(200)
            }
            model.trackUnresolvedEvent("show_comment_win")
            // Only a hidden sheet is reopened; a sheet that is already open keeps its state, but
            // the mask is still shown below.
            if (commentBottomSheet.state == BottomSheetBehavior.STATE_HIDDEN) {
                // Half the screen height: for example, 2400 px gives a 1200 px peek height.
                commentBottomSheet.peekHeight = fragment.resources.displayMetrics.heightPixels / 2
                commentBottomSheet.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                fragment.getCeComposer()?.run {
                    BaseInputConnection(webView, true).sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN))
                }
            }
            fragment.commentBottomMask?.visibility = View.VISIBLE
        }

    }
}
