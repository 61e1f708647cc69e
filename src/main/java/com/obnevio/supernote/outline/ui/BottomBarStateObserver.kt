/*
 * Casts each observed value to a pair of link event and flag map and hands it to the fragment's
 * bottom bar updateState.
 */
package com.obnevio.supernote.outline.ui

import androidx.lifecycle.Observer
import com.evernote.android.ce.event.OpenNodeLinkEvent

internal class BottomBarStateObserver<T>(private val fragment: MindMapBlockEditorFragment) : Observer<T> {

    override fun onChanged(t: T) {
        t as Pair<OpenNodeLinkEvent?, Map<String, Boolean>?>
        MindMapBlockEditorFragment.getMindMapBottomBar(fragment).updateState(t)
    }
}
