/*
 * For each mode change, refreshes the fragment's toolbar icons first, then passes the mode to the
 * bottom bar's setMode, which also hides the bar.
 */
package com.obnevio.supernote.outline.ui

import androidx.lifecycle.Observer
import com.obnevio.mindmap.MindMapMode

internal class ModeObserver<T>(private val fragment: MindMapBlockEditorFragment) : Observer<T> {
    override fun onChanged(t: T) {
        t as MindMapMode
        MindMapBlockEditorFragment.updateToolbarIcons(fragment)
        MindMapBlockEditorFragment.getMindMapBottomBar(fragment).setMode(t)
    }
}
