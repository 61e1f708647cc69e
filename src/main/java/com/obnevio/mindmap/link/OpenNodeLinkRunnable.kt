/*
 * Wraps one openNodeLink call in a Runnable so it can be posted to the UI thread; an empty url
 * opens nothing.
 */
package com.obnevio.mindmap.link

import androidx.fragment.app.Fragment
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe

/**
 * Opens a node's link from the UI thread.
 */
class OpenNodeLinkRunnable(
    private val fragment: Fragment,
    private val composer: RichTextComposerCe?,
    private val event: OpenNodeLinkEvent
) : Runnable {
    override fun run() {
        MindMapLinkHelper.openNodeLink(fragment, event, composer)
    }
}
