/*
 * Runs on every global layout of the SmartTableFormatDialog's view tree to track the soft
 * keyboard. It stores the measured keyboard height on the dialog and toggles isShowKeyboard. When
 * the keyboard goes from shown to hidden while cellEditLayout has no children, it dismisses the
 * dialog.
 */
package com.obnevio.supernote.views

import android.graphics.Rect
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import java.util.Objects

internal class KeyboardVisibilityListener(private val dialog: SmartTableFormatDialog) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Posting to the decor view measures after the current layout pass has finished.
        dialog.window?.decorView?.post {
            val r = Rect()
            dialog.window?.decorView?.getWindowVisibleDisplayFrame(r)
            val screenHeight = dialog.context.resources.displayMetrics.heightPixels
            // Height covered below the visible frame, i.e. the soft keyboard
            dialog.keyboardHeight = screenHeight - r.bottom

            if (dialog.keyboardHeight < 0) {
                dialog.keyboardHeight
                Objects.requireNonNull(dialog)
            }

            // E.g. a 2400 px screen with the visible bottom at 1500 gives 900, so the keyboard
            // counts as shown. A later bottom of 2400 gives 0, clearing the flag. A null
            // cellEditLayout prevents the dismissal.
            if (dialog.keyboardHeight <= 0) {
                if (dialog.isShowKeyboard) {
                    dialog.isShowKeyboard = false
                    val layout: FrameLayout? = dialog.cellEditLayout
                    if (layout != null && layout.childCount <= 0) {
                        dialog.dismiss()
                    }
                }
            } else if (!dialog.isShowKeyboard) {
                dialog.isShowKeyboard = true
            }
        }
    }
}
