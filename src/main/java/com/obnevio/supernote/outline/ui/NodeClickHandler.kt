/*
 * Turns a node-click event into a NodeClickMenuRunnable that carries the click position, width and
 * cut flag, and posts it to the activity's UI thread.
 */
package com.obnevio.supernote.outline.ui

import com.evernote.android.ce.event.NodeClickEvent
import kotlin.jvm.internal.Lambda

internal class NodeClickHandler(private val fragment: MindMapBlockEditorFragment) : Lambda<Unit>(1), (NodeClickEvent) -> Unit {
    override fun invoke(event: NodeClickEvent) {
        fragment.requireActivity().runOnUiThread(
            NodeClickMenuRunnable(fragment, event.x, event.y, event.width, event.canCut)
        )
    }
}
