/*
 * Turns an editor node-click event into a NodeClickRunnable carrying the node's position, width
 * and cut flag, and runs it on the UI thread so the popup menu is built there.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.NodeClickEvent

internal class NodeClickHandler(private val fragment: MindMapFragment) :
    (NodeClickEvent) -> Unit {
    override fun invoke(event: NodeClickEvent) {
        fragment.requireActivity()
            .runOnUiThread(
                NodeClickRunnable(
                    fragment,
                    event.x,
                    event.y,
                    event.width,
                    event.canCut
                )
            )
    }
}
