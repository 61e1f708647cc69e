/*
 * Forwards a node-link event, together with the fragment and its composer, to OpenNodeLinkRunnable
 * on the activity's UI thread.
 */
package com.obnevio.supernote.outline.ui

import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.obnevio.mindmap.link.OpenNodeLinkRunnable
import kotlin.jvm.internal.Lambda

internal class OpenNodeLinkHandler(private val fragment: MindMapBlockEditorFragment) : Lambda<Unit>(1), (OpenNodeLinkEvent) -> Unit {
    override fun invoke(event: OpenNodeLinkEvent) {
        // The composer is fetched on the calling thread and may be null.
        val composer = MindMapBlockEditorFragment.getComposer(fragment)
        fragment.requireActivity().runOnUiThread(OpenNodeLinkRunnable(fragment, composer, event))
    }
}
