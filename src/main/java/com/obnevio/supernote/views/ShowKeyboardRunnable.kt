/*
 * Switches the LaTeX dialog to the system keyboard: it hides the keyboard container, selects the
 * keyboard icon, clears the tabs, focuses the web view and shows soft input.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

internal class ShowKeyboardRunnable(private val dialog: InsertLatexDialog) : Runnable {

    override fun run() {
        InsertLatexDialog.keyboardContainer(dialog).visibility = View.GONE
        InsertLatexDialog.keyboardIcon(dialog).isSelected = true
        val tabs = dialog.tabGroup
        // The listener is detached so clearCheck does not fire it, then restored.
        tabs.setOnCheckedChangeListener(null)
        tabs.clearCheck()
        tabs.setOnCheckedChangeListener(InsertLatexDialog.checkedChangeListener(dialog))
        dialog.latexWebView.requestFocus()
        val imm = dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE)
        (imm as? InputMethodManager)?.showSoftInput(dialog.latexWebView, 0)
    }
}
