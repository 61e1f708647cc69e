/*
 * Runnable that hides the soft keyboard using the window token of the holder's view.
 */
package com.evernote.ui

import com.evernote.util.SystemServices

class HideKeyboardRunnable(private val holder: SplitTestPreferenceActivity.InputListener) : Runnable {
    override fun run() {
        val inputMethodBridge = SystemServices.getInputMethodBridge(holder.getActivity())
        inputMethodBridge.hideSoftInput(holder.view.windowToken, 0)
    }

}
