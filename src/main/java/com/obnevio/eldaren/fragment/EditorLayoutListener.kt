/*
 * Runs on each global layout of the quick-note editor: it records the screen height once, toggles
 * the editor toolbar by editability, and checks keyboard visibility only while the editor is
 * editable.
 */
package com.obnevio.eldaren.fragment

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.obnevio.eldaren.R
import com.obnevio.eldaren.editor.quicknote.EditorToolbar
import app.util.AppUtils

internal class EditorLayoutListener(
    private val fragment: QuickNoteDetailFragment,
    private val rootView: View
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        // -1 marks an unset height, so only the first layout's visible frame bottom is stored.
        if (fragment.screenHeight == -1) {
            fragment.screenHeight = rect.bottom
            AppUtils.logDebug("resetEditorHeight fullScreenBottom:${fragment.screenHeight} ")
        }
        fragment.requireView().findViewById<EditorToolbar>(R.id.editorToolBar).visibility =
            if (fragment.editableVm.isEditable()) View.VISIBLE else View.GONE
        if (!fragment.editableVm.isEditable()) {
            return
        }
        fragment.checkKeyboardVisibility(rootView)
    }
}
