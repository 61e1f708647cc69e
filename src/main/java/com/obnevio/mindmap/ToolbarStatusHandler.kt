/*
 * Reacts to a toolbar-status event from the editor. It closes the node menu and the link popup
 * when the toolbar is hidden, then runs the toolbar update on a background dispatcher.
 */
package com.obnevio.mindmap

import androidx.lifecycle.viewModelScope
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.obnevio.mindmap.link.MindMapLinkHelper
import com.obnevio.mindmap.nodemenu.NodeMenuHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ToolbarStatusHandler(private val fragment: MindMapFragment) :
    (MindMapToolbarStatusEvent) -> Unit {
    override fun invoke(event: MindMapToolbarStatusEvent) {
        // hidden is a nullable Boolean, so null and false both leave the popups open.
        if (event.hidden == true) {
            NodeMenuHelper.dismiss()
            MindMapLinkHelper.dismiss()
        }
        val model = fragment.viewModel
        // The update runs in the view model's scope on Dispatchers.Default, so it is cancelled
        // when the view model is cleared.
        model.viewModelScope.launch(Dispatchers.Default) {
            UpdateToolbarCoroutine(model, event).invokeSuspend()
        }
    }
}
