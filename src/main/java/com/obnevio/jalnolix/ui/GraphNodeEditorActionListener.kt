/*
 * Starts the fragment's search when the keyboard's search action fires or Enter is pressed down.
 */
package com.obnevio.jalnolix.ui

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

internal class GraphNodeEditorActionListener(private val fragment: GraphNodeFragment) :
        TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Matching only ACTION_DOWN means the key-up of the same Enter press returns false and
        // does not search again; any other action also falls through with false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
            GraphNodeFragment.doSearch(fragment)
            return true
        }
        return false
    }
}
