/*
 * Maps a paywall event from the editor to a paywall screen: "outlineMode" shows the outline-mode
 * wall and "nodeLimit" shows the node-limit wall. Both use the fragment's parent fragment manager
 * and paywall source.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.MindMapPayWallEvent
import com.obnevio.mindmap.paywall.MindMapPayWall

internal class PayWallHandler(private val fragment: MindMapFragment) :
    (MindMapPayWallEvent) -> Unit {
    override operator fun invoke(event: MindMapPayWallEvent) {
        // The match is exact and case-sensitive, and any other type is ignored without showing
        // anything.
        when (event.type) {
            "outlineMode" -> {
                MindMapPayWall.show(
                    fragment.parentFragmentManager,
                    MindMapPayWall.Type.OUTLINE_MODE,
                    fragment.getPayWallSource(),
                    false,
                )
            }
            "nodeLimit" -> {
                MindMapPayWall.show(
                    fragment.parentFragmentManager,
                    MindMapPayWall.Type.NODE_OVER,
                    fragment.getPayWallSource(),
                    false,
                )
            }
        }
    }
}
