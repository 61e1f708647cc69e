/*
 * Handles toolbar status events: when hidden is true, the node menu and link helper are dismissed
 * first; a null or false hidden skips that step, and the event always reaches the view model's
 * updateBottomBar.
 */
package com.obnevio.supernote.outline.ui

import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.obnevio.mindmap.link.MindMapLinkHelper
import com.obnevio.mindmap.nodemenu.NodeMenuHelper

internal class ToolbarStatusHandler(private val fragment: MindMapBlockEditorFragment) :
    (MindMapToolbarStatusEvent) -> Unit {

    override fun invoke(event: MindMapToolbarStatusEvent) {
        if (event.hidden == true) {
            NodeMenuHelper.dismiss()
            MindMapLinkHelper.dismiss()
        }
        fragment.viewModel.updateBottomBar(event)
    }
}
