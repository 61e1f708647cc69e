package com.obnevio.supernote.outline.ui

import android.view.View
import com.obnevio.mindmap.MindMapMode
import tracking.EventTracker

internal class OutlineTabClickListener(private val fragment: MindMapBlockEditorFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Switches only away from the outline; in the mind map this button's mode is already shown.
        if (fragment.viewModel.modeLiveData.value != MindMapMode.OUTLINE) return
        // Passes false here, where the mind map tab passes the outline feature flag.
        MindMapBlockEditorFragment.getComposer(fragment)?.mindMapController?.apply {
            fragment.viewModel.toggleEditorMode(this, false)
        }
        // Mode is read right after the controller call; the event is tracked only if it is OUTLINE
        // then.
        if (fragment.viewModel.modeLiveData.value == MindMapMode.OUTLINE) {
            EventTracker.trackEvent(fragment, "note_editor_block", "tab_with_mindmap", MindMapBlockEditorFragment.getNoteId(fragment))
        }
    }
}
