/*
 * Click listener that hands every click to the fragment's back-press handling and ignores the
 * clicked view.
 */
package com.obnevio.supernote.outline.ui

import android.view.View

internal class FinishClickListener(private val fragment: MindMapBlockEditorFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        MindMapBlockEditorFragment.handleBackPress(fragment)
    }
}
