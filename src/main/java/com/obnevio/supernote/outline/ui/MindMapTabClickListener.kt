package com.obnevio.supernote.outline.ui

import android.view.View
import com.obnevio.mindmap.MindMapMode
import tracking.EventTracker
import app.util.AppUtils

internal class MindMapTabClickListener(private val fragment: MindMapBlockEditorFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.composer?.mindMapController?.apply {
            // The second argument is true only when the outline feature is available.
            fragment.viewModel.setEditorController(this, AppUtils.hasOutlineFeature())
        }
        // Tracked only if the mode read right after the controller call is MINDMAP.
        if (fragment.viewModel.mode.value == MindMapMode.MINDMAP) {
            EventTracker.trackEvent(fragment, "note_editor_block", "tab_with_outline", fragment.getNoteId())
        }
    }
}
