/*
 * Handles a node-link event from the editor. In edit mode, it posts OpenNodeLinkRunnable to the UI
 * thread. Otherwise, it opens the link straight away through MindMapLinkHelper on the calling
 * thread.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.obnevio.mindmap.link.MindMapLinkHelper
import com.obnevio.mindmap.link.OpenNodeLinkRunnable

internal class OpenNodeLinkHandler(private val fragment: MindMapFragment) :
    (OpenNodeLinkEvent) -> Unit {
    override fun invoke(event: OpenNodeLinkEvent) {
        if (fragment.isInEditMode()) {
            val composer = fragment.getRichTextComposer()
            fragment.requireActivity()
                .runOnUiThread(OpenNodeLinkRunnable(fragment, composer, event))
        } else
            MindMapLinkHelper.openNodeLink(fragment, event, fragment.getRichTextComposer())
    }
}
